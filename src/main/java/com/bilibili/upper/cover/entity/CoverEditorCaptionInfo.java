package com.bilibili.upper.cover.entity;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * One caption written on a cover, known by its id (the time it was added): its text, style package,
 * font, colours, outline and its place on the cover (anchor, scale, rotation, translation), and the
 * list items picked for it in the caption pages.
 */
@Keep
public class CoverEditorCaptionInfo implements Serializable, Cloneable {
    public long captionId;
    public String text;
    public boolean isTempCaption;
    public int textLimitLength;
    public String captionStylePackageId;
    public int templateType;
    public String templateFormat;
    public float fontSize;
    public String fontType;
    public int fontColor;
    public boolean drawOutLine;
    public float outlineWidth;
    public int outlineColor;
    public float anchorPointX;
    public float anchorPointY;
    public float captionScale = 1f;
    public float rotation;
    public float translationX;
    public float translationY;
    public int idFontTemplateIndex;
    public int idFontTypeIndex;
    public int idFontColorIndex;
    public int idFontOutlineIndex;

    @Override
    public CoverEditorCaptionInfo clone() {
        try {
            return (CoverEditorCaptionInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
