package com.bilibili.studio.videoeditor.ms.caption;

/**
 * An entry of the caption panels' lists (templates, fonts, colours): its package (asset path,
 * licence, installed id), preview image, template format and limits, and its list state.
 */
public class CaptionListItem {
    private int id;
    private int index;
    private String url;
    private String assetPath;
    private String assetLic;
    private String assetID;
    private String imageHttp;
    private int imageLocal;
    private String tmpName;
    private String fontName;
    private int fontColor;
    private long duration;
    private int max;
    private int tempType;
    private String tempFormat;
    private boolean local;
    private boolean downloaded;
    private boolean downloading;
    private boolean selected;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getAssetPath() { return assetPath; }
    public void setAssetPath(String assetPath) { this.assetPath = assetPath; }
    public String getAssetLic() { return assetLic; }
    public void setAssetLic(String assetLic) { this.assetLic = assetLic; }
    public String getAssetID() { return assetID; }
    public void setAssetID(String assetID) { this.assetID = assetID; }
    public String getImageHttp() { return imageHttp; }
    public void setImageHttp(String imageHttp) { this.imageHttp = imageHttp; }
    public int getImageLocal() { return imageLocal; }
    public void setImageLocal(int imageLocal) { this.imageLocal = imageLocal; }
    public String getTmpName() { return tmpName; }
    public void setTmpName(String tmpName) { this.tmpName = tmpName; }
    public String getFontName() { return fontName; }
    public void setFontName(String fontName) { this.fontName = fontName; }
    public int getFontColor() { return fontColor; }
    public void setFontColor(int fontColor) { this.fontColor = fontColor; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
    public int getMax() { return max; }
    public void setMax(int max) { this.max = max; }
    public int getTempType() { return tempType; }
    public void setTempType(int tempType) { this.tempType = tempType; }
    public String getTempFormat() { return tempFormat; }
    public void setTempFormat(String tempFormat) { this.tempFormat = tempFormat; }
    public boolean isLocal() { return local; }
    public void setLocal(boolean local) { this.local = local; }
    public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    public boolean isDownloading() { return downloading; }
    public void setDownloading(boolean downloading) { this.downloading = downloading; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
