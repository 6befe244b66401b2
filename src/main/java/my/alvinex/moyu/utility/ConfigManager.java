/*
 * Lazily created singleton that downloads a size map from md5MapUrl on a tracked DownloadTask
 * thread, decodes it with ConfigCodec into a JSONObject, then answers whether a file path and byte
 * size match that map. setMd5MapUrl must run before startDownload. Every download outcome clears
 * the updating flag and posts message 28 to HotUpdateMgr, so listeners hear back whether or not
 * the map arrived.
 */
package my.alvinex.moyu.utility;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import my.alvinex.moyu.codec.ConfigCodec;
import my.alvinex.moyu.update.HotUpdateMgr;
import my.alvinex.moyu.utility.download.DownloadListener;
import my.alvinex.moyu.utility.download.DownloadTask;
import my.alvinex.moyu.utility.download.ThreadTracker;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    private static ConfigManager instance;
    private String md5MapUrl;
    /**
     * Stops overlapping downloads: set before the thread starts and cleared in each listener
     * callback.
     */
    private boolean updating = false;

    /**
     * False when the decoded text was not valid JSON; checkFile then accepts every file.
     */
    private boolean valid;
    private JSONObject configJson;

    private void parseConfig(InputStream inputStream){
        String content = FileUtils.readAll(new BufferedReader(new InputStreamReader(inputStream)));
        String data =  ConfigCodec.decode(content);
        Logger.error(data+"");
        valid = true;
        try {
            configJson = new JSONObject(data);
        }catch (JSONException e){
            e.printStackTrace();
            valid = false;
        }
    }

    public static ConfigManager getInstance(){
        if(instance==null)
            instance = new ConfigManager();
        return instance;
    }

    public void startDownload(){
        if(updating)
            return;

        updating = true;

        DownloadTask downloadTask = new DownloadTask(md5MapUrl, new DownloadListener() {
            @Override
            public void onHttpError(int code) {
                updating = false;
                HotUpdateMgr.getInstance().SendMessage(28);
            }

            @Override
            public void onException(Exception e) {
                updating = false;
                HotUpdateMgr.getInstance().SendMessage(28);
            }

            @Override
            public void onDataReceived(InputStream inputStream) {
                // Parsing runs on the download thread before the flag clears, so configJson is
                // already set when message 28 is posted.
                parseConfig(inputStream);
                updating = false;
                HotUpdateMgr.getInstance().SendMessage(28);
            }
        });
        ThreadTracker.track(downloadTask);
        downloadTask.start();
    }

    /**
     * Without a valid map every file passes. Otherwise the name after the last slash is looked up:
     * for a/b/c.zip it is c.zip, which must exist with a value parsing to exactly size. Empty
     * paths, paths ending in a slash and sizes of zero or less fail, and SpecialRes.zip passes at
     * any positive size.
     */
    public boolean checkFile(String path, int size){
        Logger.error(path+"size :"+size);
        if(!valid || configJson==null)
            return true;
        if(path==null||path.isEmpty())
            return false;
        int index = path.lastIndexOf("/")+1;
        if(index>=path.length())
            return false;
        if(size<=0)
            return false;
        String fileName = path.substring(index);
        if(fileName.equals("SpecialRes.zip"))
            return true;

        if(configJson.has(fileName)){
            try {
                String checkSizeStr = configJson.getString(fileName).toLowerCase();
                return size==Integer.parseInt(checkSizeStr);
            }catch (JSONException e){
            }
        }
        return false;
    }

    public void setMd5MapUrl(Context context, String md5MapUrl){
        this.md5MapUrl = md5MapUrl;
    }
}
