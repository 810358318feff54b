package tv.danmaku.videoplayer.core.danmaku.biliad;

import android.graphics.Bitmap;

/**
 * An ad danmaku: the ad that a danmaku line carries over the video, handed from the ad module to
 * the player's ad danmaku panel.
 */
public class AdDanmakuBean {
    /** The key that a danmaku carries its ad under ({@code DanmakuItem.getTag}). */
    public static final int AD_DANMAKU = 1081;

    private int cardType;
    private String cover;
    private String adTag;
    private String danmuTitle;
    private String desc;
    private long danmuBegin;
    private long danmuLife;
    private int danmuHeight;
    private String danmuColor;
    private String danmuPanelUrl;
    private Bitmap bitmapCover;
    private Bitmap bitmapAdverLogo;

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAdTag() {
        return adTag;
    }

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public String getDanmuTitle() {
        return danmuTitle;
    }

    public void setDanmuTitle(String danmuTitle) {
        this.danmuTitle = danmuTitle;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public long getDanmuBegin() {
        return danmuBegin;
    }

    public void setDanmuBegin(long danmuBegin) {
        this.danmuBegin = danmuBegin;
    }

    public long getDanmuLife() {
        return danmuLife;
    }

    public void setDanmuLife(long danmuLife) {
        this.danmuLife = danmuLife;
    }

    public int getDanmuHeight() {
        return danmuHeight;
    }

    public void setDanmuHeight(int danmuHeight) {
        this.danmuHeight = danmuHeight;
    }

    public String getDanmuColor() {
        return danmuColor;
    }

    /** The card's colour as Color.parseColor reads it: the server's hex digits with a leading '#'. */
    public String getConvertedDanmakuColor() {
        if (danmuColor == null || danmuColor.startsWith("#")) {
            return danmuColor;
        }
        return "#" + danmuColor;
    }

    public void setDanmuColor(String danmuColor) {
        this.danmuColor = danmuColor;
    }

    public String getDanmuPanelUrl() {
        return danmuPanelUrl;
    }

    public void setDanmuPanelUrl(String danmuPanelUrl) {
        this.danmuPanelUrl = danmuPanelUrl;
    }

    public Bitmap getBitmapCover() {
        return bitmapCover;
    }

    public void setBitmapCover(Bitmap bitmapCover) {
        this.bitmapCover = bitmapCover;
    }

    public Bitmap getBitmapAdverLogo() {
        return bitmapAdverLogo;
    }

    public void setBitmapAdverLogo(Bitmap bitmapAdverLogo) {
        this.bitmapAdverLogo = bitmapAdverLogo;
    }
}
