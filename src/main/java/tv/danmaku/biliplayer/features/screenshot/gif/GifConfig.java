/*
 * Holds the settings of one GIF capture and share run, read by the capture manager and the share
 * handler. Only the frame count accessors are synchronized, so incrementFrameCount cannot
 * interleave with reads of the count from other threads; the other fields are plain. useLocalFile
 * picks which file path the share handler opens, and stopAtLimit with the frame count lets the
 * capture callbacks end early.
 */
package tv.danmaku.biliplayer.features.screenshot.gif;

public final class GifConfig {
    private boolean useLocalFile = false;
    private String localPath;
    private String downloadPath;
    private boolean stopAtLimit;
    private boolean showDanmaku;
    private boolean renderAll;
    private boolean preloadFrames = false;
    private boolean reverseOrder = false;
    private String watermarkText = "";
    private int frameCount;
    /**
     * Stays 0 until set.
     */
    private float playbackSpeed = 0.0F;
    private String outputDir;
    private String userAgent;

    /**
     * Read by the capture callbacks as the early-stop limit and by renderDanmaku as the progress
     * start.
     */
    public synchronized int getFrameCount() {
        return this.frameCount;
    }

    public synchronized void setFrameCount(int count) {
        this.frameCount = count;
    }

    /**
     * Synchronized so the read, add and write of the increment cannot interleave with the other
     * frame count accessors.
     */
    public synchronized void incrementFrameCount() {
        frameCount++;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * When true, the share handler shares the file at the download path; when false, the one at
     * the local path.
     */
    public void setUseLocalFile(boolean local) {
        useLocalFile = local;
    }

    public boolean isUseLocalFile() {
        return this.useLocalFile;
    }

    public void setLocalPath(String path) {
        this.localPath = path;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public void setDownloadPath(String path) {
        this.downloadPath = path;
    }

    public String getDownloadPath() {
        return this.downloadPath;
    }

    public String getOutputDir() {
        return this.outputDir;
    }

    /**
     * Both the retriever's frames and the encoder's output are written here, and clearCache
     * empties it.
     */
    public void setOutputDir(String dir) {
        this.outputDir = dir;
    }

    public boolean isStopAtLimit() {
        return this.stopAtLimit;
    }

    /**
     * When true, the frame and danmaku callbacks stop once their list reaches the frame count,
     * even without an end signal.
     */
    public void setStopAtLimit(boolean stop) {
        this.stopAtLimit = stop;
    }

    public boolean isShowDanmaku() {
        return this.showDanmaku;
    }

    public void setShowDanmaku(boolean showDanmaku) {
        this.showDanmaku = showDanmaku;
    }

    public boolean isRenderAll() {
        return this.renderAll;
    }

    public void setRenderAll(boolean renderAll) {
        this.renderAll = renderAll;
    }

    public boolean isPreloadFrames() {
        return preloadFrames;
    }

    public void setPreloadFrames(boolean preloadFrames) {
        this.preloadFrames = preloadFrames;
    }

    public boolean isReverseOrder() {
        return reverseOrder;
    }

    public void setReverseOrder(boolean reverseOrder) {
        this.reverseOrder = reverseOrder;
    }

    public void setPlaybackSpeed(float speed) {
        this.playbackSpeed = speed;
    }

    public float getPlaybackSpeed() {
        return this.playbackSpeed;
    }

    public String getWatermarkText() {
        return watermarkText;
    }

    public void setWatermarkText(String watermarkText) {
        this.watermarkText = watermarkText;
    }
}
