/*
 * Callbacks through which Unzipper reports progress, completion, failure or a missing source.
 */
package my.alvinex.moyu.utility.download;

public interface ExtractListener {
    public void onProgress(int progress, int total);
    public void onFinish();
    public void onFailure(Exception e);
    public void onInvalidSource();
}
