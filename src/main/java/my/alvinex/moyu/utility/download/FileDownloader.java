/*
 * Downloads a ZIP archive by HTTP GET on its own thread and extracts it entry by entry straight
 * from the response stream into targetDir. run connects, stores the response length in totalSize,
 * has ConfigManager.checkFile accept the path and length, then passes the stream to unzip. unzip
 * adds each entry's compressed size to downloadedSize through updateProgress, which reports to the
 * listener. Entries named in skipEntries or resolving outside targetDir are counted but not
 * written.
 */
package my.alvinex.moyu.utility.download;

import my.alvinex.moyu.utility.ConfigManager;
import my.alvinex.moyu.utility.FileUtils;
import my.alvinex.moyu.utility.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileDownloader extends Thread {
    public URL url;
    public File targetDir;
    public FileDownloadListener listener;
    /**
     * Compared by exact equality with each entry's stored name, such as "dir/a.txt"; unzip reads
     * it on the download thread, so fill it before start.
     */
    public List<String> skipEntries = new ArrayList<>();
    ZipInputStream zipStream;
    /**
     * Set in run from the response Content-Length; getContentLength gives -1 when the server sends
     * none.
     */
    int totalSize = 0;
    int downloadedSize = 0;


    /**
     * If the string is malformed, the error is only logged and url stays null, so run fails at its
     * first use of url and reports through onError.
     */
    public FileDownloader(String httpUrl, String savePath, FileDownloadListener listener) {
        try {
            this.url = new URL(httpUrl);
        } catch (MalformedURLException e) {
            Logger.exception("url格式异常" + httpUrl, e);
        }
        this.listener = listener;
        this.targetDir = new File(savePath);
    }

    private void updateProgress(int increment) { //更新下载进度，并通过监听器回调
        downloadedSize += increment;
        // Example: with totalSize 1000, downloadedSize 990 and increment 20, the sum 1010 is
        // clamped to 999, so only onComplete marks the end.
        if (downloadedSize >= totalSize)
            downloadedSize = totalSize - 1;      //确保未完成时进度小于100%
        Logger.debug("alreadySize" + downloadedSize + "size"
                + totalSize);
        if (listener != null)
            listener.onProgress(downloadedSize, totalSize);
    }

    /**
     * 从输入流读取ZIP压缩包内容并解压到目标目录
     */
    private void unzip(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            Logger.error("输入流为空");
            return;
        }
        zipStream = new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        String szName;
        // getNextEntry positions the stream at that entry's data, so a skipped entry is passed
        // over by the next call without being read.
        while ((zipEntry = zipStream.getNextEntry()) != null) {
            szName = zipEntry.getName();
            // Compressed size, to match totalSize, which counts the compressed bytes on the wire.
            int entrySize = (int) zipEntry.getCompressedSize();
            if (skipEntries.contains(szName)) {
                Logger.debug("跳过屏蔽文件:" + szName);
                updateProgress(entrySize);
                continue;
            }
            if (!zipEntry.isDirectory()) {         //跳过(不创建)空文件夹和只包含文件夹的路径（如a/b.txt会自动创建a文件夹，不必单独创建）
                // Entry names are appended raw, so the canonical check below guards traversal:
                // under /data/out, an entry ../x.txt becomes /data/x.txt and is rejected, and the
                // trailing separator keeps /data/out2/x from matching.
                File file = new File(targetDir + File.separator + szName);
                //拒绝解压到目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(targetDir.getCanonicalPath() + File.separator)) {
                    Logger.error("跳过非法路径文件:" + szName);
                    updateProgress(entrySize);
                    continue;
                }
                File fileDir = file.getParentFile();
                if (!fileDir.exists()) {
                    fileDir.mkdirs();
                }
                if (file.exists()) {
                    FileUtils.delete(file, false);    //存在同名文件，直接删除原文件
                }
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.exception(targetDir + File.separator + szName + "    ", e);
                }
                byte[] buffer = new byte[2048];
                int bytesRead;
                // Try-with-resources closes only this file's stream; zipStream must stay open for
                // the following entries.
                try (OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file))) {
                    // read returns -1 at the end of the current entry, not the archive, so this
                    // loop copies exactly one entry.
                    while ((bytesRead = zipStream.read(buffer, 0, 1024)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                    }
                }
                // Read to its end, the entry knows its size even when the archive keeps it after
                // the data.
                updateProgress((int) zipEntry.getCompressedSize());
            }
        }
    }


    @Override
    public void run() {
        HttpURLConnection conn = null;
        InputStream inputStream = null;
        try {
            Logger.debug("准备进行：" + url.getHost() + url.getPath() + "的文件数据读取");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setConnectTimeout(60 * 1000);
            conn.setReadTimeout(60 * 1000);
            conn.setUseCaches(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any status other than 200 goes to onHttpError, and nothing is extracted.
            if (responseCode == 200) {
                totalSize = conn.getContentLength();
                Logger.debug("UnZip httpUrl：" + url.getPath() + "文件大小：" + totalSize);
                inputStream = conn.getInputStream();


                // A false result ends the download before any entry is written and reports the
                // length as text; the finally block still closes the stream and the connection.
                if (!ConfigManager.getInstance().checkFile(url.getPath(), totalSize)) {
                    listener.onLengthMismatch(totalSize + "");
                    return;
                }

                unzip(inputStream);
                inputStream.close();
                conn.disconnect();
                if (listener != null) {
                    listener.onComplete();
                }
            } else {
                if (listener != null) {
                    listener.onHttpError(responseCode);
                }
                Logger.debug("请求失败,Code为:" + responseCode);
            }

        } catch (SocketException e) {
            if (listener != null) {
                listener.onError(e);
            }
            Logger.exception("下载文件异常" + url.getPath(), e);
        } catch (ProtocolException e) {
            if (listener != null) {
                listener.onError(e);
            }
            Logger.exception("下载文件异常" + url.getPath(), e);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(e);
            }
        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger.exception("关闭输入流异常" + url.getPath(), e);
                }
            }
            if (conn != null) {
                conn.disconnect();
            }


        }
    }
}
