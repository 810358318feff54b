package com.bilibili.studio.videoeditor.ms.caption;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * A caption of the edited video as the editor keeps it: text (textOrigin before the template's
 * format, at most txtMax characters), span [inPoint, outPoint) on the timeline in microseconds, the
 * clip it belongs to (bClipID, capTimeInVideo in the source, capTimeDuration), place (pos, anchor,
 * rotation, captionScale), look (template, style package, font, sizes, colours, outline: the ids
 * are the chosen list items) and whether a theme added it.
 */
@Keep
public class CaptionInfo implements Serializable, Cloneable {
    public long id;
    public String text;
    public String textOrigin;
    public int txtMax;
    public long inPoint;
    public long outPoint;
    public String bClipID;
    public long capTimeInVideo;
    public long capTimeDuration;
    public long tempDuration;
    public BPointF pos;
    public float anchorX;
    public float anchorY;
    public float rotation;
    public float captionScale = 1f;
    public String templatePath;
    public String style;
    public String font;
    public float fontSize;
    public Color color;
    public Color outLineColor;
    public float outLineWidth;
    public boolean drawOutLine;
    public int idTmp;
    public int idFont;
    public int idFontColor;
    public int idOutLineColor;
    public int tempType;
    public String tempFormat;
    public boolean isTemp;
    public boolean isInTheme;
    public String themeId;

    /** A copy that shares no changeable part with the original. */
    public static CaptionInfo duplicate(CaptionInfo info) {
        if (info == null) return null;
        CaptionInfo copy = new CaptionInfo();
        copy.id = info.id;
        copy.text = info.text;
        copy.textOrigin = info.textOrigin;
        copy.txtMax = info.txtMax;
        copy.inPoint = info.inPoint;
        copy.outPoint = info.outPoint;
        copy.bClipID = info.bClipID;
        copy.capTimeInVideo = info.capTimeInVideo;
        copy.capTimeDuration = info.capTimeDuration;
        copy.tempDuration = info.tempDuration;
        copy.pos = info.pos == null ? null : new BPointF(info.pos.x, info.pos.y);
        copy.anchorX = info.anchorX;
        copy.anchorY = info.anchorY;
        copy.rotation = info.rotation;
        copy.captionScale = info.captionScale;
        copy.templatePath = info.templatePath;
        copy.style = info.style;
        copy.font = info.font;
        copy.fontSize = info.fontSize;
        copy.color = info.color == null ? null : new Color(info.color.r, info.color.g, info.color.b, info.color.a);
        copy.outLineColor = info.outLineColor == null ? null
                : new Color(info.outLineColor.r, info.outLineColor.g, info.outLineColor.b, info.outLineColor.a);
        copy.outLineWidth = info.outLineWidth;
        copy.drawOutLine = info.drawOutLine;
        copy.idTmp = info.idTmp;
        copy.idFont = info.idFont;
        copy.idFontColor = info.idFontColor;
        copy.idOutLineColor = info.idOutLineColor;
        copy.tempType = info.tempType;
        copy.tempFormat = info.tempFormat;
        copy.isTemp = info.isTemp;
        copy.isInTheme = info.isInTheme;
        copy.themeId = info.themeId;
        return copy;
    }

    /** A colour as the engine gives it (channels as floats). */
    @Keep
    public static class Color implements Serializable {
        public float r;
        public float g;
        public float b;
        public float a;

        public Color() {
        }

        public Color(float r, float g, float b, float a) {
            this.r = r;
            this.g = g;
            this.b = b;
            this.a = a;
        }
    }

    @Override
    public CaptionInfo clone() {
        return duplicate(this);
    }
}
