package my.alvinex.moyu.utility.download;

public interface DownloadListener2 {
   void onProgress(int progress, int size);

   void onComplete();

   void onHttpError(int errorCode);

   void onError(Exception exception);

   void onLengthMismatch(String unzipSize);
}
