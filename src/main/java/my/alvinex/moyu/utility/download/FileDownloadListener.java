/*
 * Callbacks for a download's progress, completion, HTTP error code, exception and mismatched
 * content length.
 */
package my.alvinex.moyu.utility.download;

public interface FileDownloadListener {
   void onProgress(int progress, int size);

   void onComplete();

   void onHttpError(int errorCode);

   void onError(Exception exception);

   void onLengthMismatch(String contentLength);
}
