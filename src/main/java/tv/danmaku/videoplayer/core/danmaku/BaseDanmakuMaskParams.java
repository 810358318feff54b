package tv.danmaku.videoplayer.core.danmaku;

/** The danmaku mask of a page, as the page's danmaku answer gives it ("mask": cid, fps, mask_url, plat). */
public class BaseDanmakuMaskParams {
    private int cid;
    private int fps;
    private String maskUrl;
    private int plat;

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setMaskUrl(String maskUrl) {
        this.maskUrl = maskUrl;
    }

    public void setPlat(int plat) {
        this.plat = plat;
    }
}
