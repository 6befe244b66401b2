/*
 * Thread that fetches one URL with an HTTP GET and reports through a DownloadListener: a 200
 * response hands the live body stream to onDataReceived, any other code goes to onHttpError, and
 * I/O errors go to onException. The stream is only usable inside that callback, because it is
 * closed and the connection dropped right after it returns.
 */
package my.alvinex.moyu.utility.download;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import my.alvinex.moyu.utility.Logger;

public class DownloadTask extends Thread {
    public URL url;
    public DownloadListener listener;

    /**
     * A malformed URL is only logged here; url stays null and run then reports a
     * MalformedURLException through onException.
     */
    public DownloadTask(String urlPath, DownloadListener listener) {
        try {
            url = new URL(urlPath);
        } catch (MalformedURLException e) {
            Logger.exception("" + urlPath, e);
        }
        this.listener = listener;
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        InputStream inputStream = null;

        try {
            if (url == null) {
                throw new MalformedURLException("下载地址无效");
            }
            Logger.debug("" + url.getHost() + url.getPath() + "的文件数据读取");
            connection = (HttpURLConnection) url.openConnection();
            //设置请求方式
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Charset", "UTF-8");
            //设置请求超时时间 设置读取超时时间 设置可以使用缓存 设置保持长连接
            connection.setConnectTimeout(7000);
            connection.setReadTimeout(7000);
            connection.setUseCaches(true);
            connection.setRequestProperty("Connection", "Keep-Alive");
            //客户端发送请求
            connection.connect();
            //获取请求响应码
            int responseCode = connection.getResponseCode();
            if (responseCode == 200) {
                inputStream = connection.getInputStream();
                if (listener != null)
                    listener.onDataReceived(inputStream);
                inputStream.close();
                connection.disconnect();
            } else {
                listener.onHttpError(responseCode);
                Logger.debug("" + responseCode);
            }
        } catch (IOException e) {
            listener.onException(e);
            Logger.exception("下载文件异常" + url, e);
        } finally {
            // This cleanup runs on every path, including when a listener callback throws, so the
            // stream and connection are released either way.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }

            if(connection!=null){
                connection.disconnect();
            }
        }
    }
}
