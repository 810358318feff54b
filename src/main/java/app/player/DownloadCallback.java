package app.player;

/**
 * The answer of an apk's size probe (HttpConnectionUtils.probeFileLength): its length, or onFinish
 * when none could be had.
 */
public interface DownloadCallback {
    void onProgress(long totalLength);

    void onFinish();
}
