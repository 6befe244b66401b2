/*
 * Outcome callbacks a DownloadTask makes from its own thread.
 */
package my.alvinex.moyu.utility.download;

import java.io.InputStream;

public interface DownloadListener {
    void onHttpError(int result);
    void onException(Exception e);
    void onDataReceived(InputStream inputStream);
}
