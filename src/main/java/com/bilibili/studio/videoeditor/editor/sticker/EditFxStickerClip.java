package com.bilibili.studio.videoeditor.editor.sticker;

import android.graphics.PointF;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.bilibili.studio.videoeditor.editor.sticker.customize.EditCustomizeSticker;

/**
 * A sticker on the edited video: the sticker (a package or one the user made), its type, its span
 * (EditClip's times) on the clip appendBClipId, and its place, scale and rotation. Stickers sort by
 * their start on the timeline.
 */
@Keep
public class EditFxStickerClip extends EditClip implements Comparable<EditFxStickerClip> {
    private EditFxSticker editFxSticker;
    private EditCustomizeSticker editCustomizeSticker;
    private int stickerType;
    private String appendBClipId;
    private String appendBClipVideoPath;
    private float scaleFactor = 1f;
    private float rotationZ;
    private PointF translationPointF = new PointF();

    public EditFxStickerClip() {
    }

    public EditFxStickerClip(EditStickerItem item) {
        editFxSticker = item.getEditFxSticker();
        editCustomizeSticker = item.getEditCustomizeSticker();
        stickerType = item.getStickerType();
    }

    public EditFxSticker getEditFxSticker() { return editFxSticker; }
    public void setEditFxSticker(EditFxSticker sticker) { editFxSticker = sticker; }
    public EditCustomizeSticker getEditCustomizeSticker() { return editCustomizeSticker; }
    public void setEditCustomizeSticker(EditCustomizeSticker sticker) { editCustomizeSticker = sticker; }
    public int getStickerType() { return stickerType; }
    public void setStickerType(int stickerType) { this.stickerType = stickerType; }
    public String getAppendBClipId() { return appendBClipId; }
    public void setAppendBClipId(String id) { appendBClipId = id; }
    public String getAppendBClipVideoPath() { return appendBClipVideoPath; }
    public void setAppendBClipVideoPath(String path) { appendBClipVideoPath = path; }
    public float getScaleFactor() { return scaleFactor; }
    public void setScaleFactor(float scaleFactor) { this.scaleFactor = scaleFactor; }
    public float getRotationZ() { return rotationZ; }
    public void setRotationZ(float rotationZ) { this.rotationZ = rotationZ; }
    public PointF getTranslationPointF() { return translationPointF; }

    public void updateTranslationPointF(float x, float y) {
        translationPointF = new PointF(x, y);
    }

    @Override
    public EditFxStickerClip clone() {
        EditFxStickerClip copy = new EditFxStickerClip();
        copy.setClipId(getClipId());
        copy.setStandTimeStart(getStandTimeStart());
        copy.setStandTimeEnd(getStandTimeEnd());
        copy.setStandTimeTrimIn(getStandTimeTrimIn());
        copy.setStandTimeTrimOut(getStandTimeTrimOut());
        copy.setSpeedTimeTrimIn(getSpeedTimeTrimIn());
        copy.setSpeedTimeTrimOut(getSpeedTimeTrimOut());
        copy.setClipStandTimeTrimIn(getClipStandTimeTrimIn());
        copy.setClipSpeedTimeTrimIn(getClipSpeedTimeTrimIn());
        copy.setDuration(getDuration());
        copy.setPlayRate(getPlayRate());
        copy.editFxSticker = editFxSticker;
        copy.editCustomizeSticker = editCustomizeSticker;
        copy.stickerType = stickerType;
        copy.appendBClipId = appendBClipId;
        copy.appendBClipVideoPath = appendBClipVideoPath;
        copy.scaleFactor = scaleFactor;
        copy.rotationZ = rotationZ;
        copy.translationPointF = new PointF(translationPointF.x, translationPointF.y);
        return copy;
    }

    @Override
    public int compareTo(@NonNull EditFxStickerClip other) {
        return Long.compare(getSpeedTimeTrimIn(), other.getSpeedTimeTrimIn());
    }
}
