package com.meicam.sdk;

import android.graphics.PointF;

import java.util.List;

/**
 * Stand-in (see NvsObject): a caption over a span of the timeline: its text, style, font, colours
 * and its place (translation, scale, rotation around an anchor) in the timeline's canonical
 * coordinates, whose origin is the picture's centre.
 */
public class NvsTimelineCaption extends NvsFx {
    final NvsTimeline timeline;
    private String text;
    private long inPoint;
    private long outPoint;
    private String stylePackageId;
    private String fontFilePath = "";
    private float fontSize = 64f;
    private boolean bold;
    private int textAlignment;
    private NvsColor textColor = new NvsColor(1, 1, 1, 1);
    private NvsColor outlineColor = new NvsColor(0, 0, 0, 1);
    private float outlineWidth;
    private boolean drawOutline;
    private final PointF translation = new PointF();
    private final PointF anchor = new PointF();
    private float scaleX = 1f;
    private float scaleY = 1f;
    private float rotationZ;
    int roleInTheme;

    NvsTimelineCaption(NvsTimeline timeline, String text, long inPoint, long duration, String stylePackageId) {
        this.timeline = timeline;
        this.text = text;
        this.inPoint = inPoint;
        this.outPoint = inPoint + duration;
        this.stylePackageId = stylePackageId;
    }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public long getInPoint() { return inPoint; }
    public long getOutPoint() { return outPoint; }
    public long changeInPoint(long newInPoint) { if (newInPoint < outPoint) inPoint = newInPoint; return inPoint; }
    public long changeOutPoint(long newOutPoint) { if (newOutPoint > inPoint) outPoint = newOutPoint; return outPoint; }
    public boolean applyCaptionStyle(String packageId) { stylePackageId = packageId; return true; }
    public boolean applyCaptionStyle(String packageId, int subType) { return applyCaptionStyle(packageId); }
    public String getCaptionStylePackageId() { return stylePackageId; }
    public void setFontByFilePath(String path) { fontFilePath = path == null ? "" : path; }
    public String getFontFilePath() { return fontFilePath; }
    public void setFontSize(float size) { fontSize = size; }
    public float getFontSize() { return fontSize; }
    public void setBold(boolean bold) { this.bold = bold; }
    public void setTextAlignment(int alignment) { textAlignment = alignment; }
    public void setTextColor(NvsColor color) { textColor = color; }
    public NvsColor getTextColor() { return textColor; }
    public void setOutlineColor(NvsColor color) { outlineColor = color; }
    public NvsColor getOutlineColor() { return outlineColor; }
    public void setOutlineWidth(float width) { outlineWidth = width; }
    public float getOutlineWidth() { return outlineWidth; }
    public void setDrawOutline(boolean draw) { drawOutline = draw; }
    public boolean getDrawOutline() { return drawOutline; }
    public int getRoleInTheme() { return roleInTheme; }

    public void setCaptionTranslation(PointF point) { translation.set(point.x, point.y); }
    public PointF getCaptionTranslation() { return new PointF(translation.x, translation.y); }
    public void translateCaption(PointF offset) { translation.offset(offset.x, offset.y); }
    public void setAnchorPoint(PointF point) { anchor.set(point.x, point.y); }
    public PointF getAnchorPoint() { return new PointF(anchor.x, anchor.y); }
    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public void setScaleX(float scale) { scaleX = scale; }
    public void setScaleY(float scale) { scaleY = scale; }

    /** Scales around a pivot: the caption's centre moves away from (or toward) the pivot too. */
    public void scaleCaption(float factor, PointF pivot) {
        scaleX *= factor;
        scaleY *= factor;
        PointF centre = centre();
        translation.offset((centre.x - pivot.x) * (factor - 1), (centre.y - pivot.y) * (factor - 1));
    }

    public float getRotationZ() { return rotationZ; }
    public void setRotationZ(float degrees) { rotationZ = degrees; }
    public void rotateCaption(float degrees) { rotationZ = (rotationZ + degrees) % 360; }

    private PointF centre() {
        return new PointF(anchor.x + translation.x, anchor.y + translation.y);
    }

    /**
     * The four corners (top left, bottom left, bottom right, top right) of the text's box, its size
     * taken as half the font size per character by the font size, scaled and rotated.
     */
    public List<PointF> getBoundingRectangleVertices() {
        int length = text == null ? 0 : text.codePointCount(0, text.length());
        float halfWidth = Math.max(1, length) * fontSize * 0.5f * scaleX / 2;
        float halfHeight = fontSize * scaleY / 2;
        return NvsTimelineAnimatedSticker.corners(centre(), halfWidth, halfHeight, rotationZ);
    }
}
