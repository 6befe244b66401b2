/*
 * Progress and result callbacks that ZipTask invokes on its worker thread.
 */
package my.alvinex.moyu.utility.download;

public interface ZipListener {
    void onProgress(int now, int total);
    void onSuccess();
    void onFailure();
}
