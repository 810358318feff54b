package com.bilibili.studio.videoeditor.editbase.filter.model;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.bean.BClip;

import java.io.Serializable;

/** A filter laid on a span [inPoint, outPoint) of the timeline, over the clip appendClipId. */
@Keep
public class EditFxFilterClip implements Serializable, Cloneable {
    private String appendClipId;
    private long inPoint;
    private long outPoint;
    private EditFxFilter editFilter;
    private float intensity = 1f;

    public String getAppendClipId() { return appendClipId; }
    public void setAppendClipId(String appendClipId) { this.appendClipId = appendClipId; }
    public long getInPoint() { return inPoint; }
    public void setInPoint(long inPoint) { this.inPoint = inPoint; }
    public long getOutPoint() { return outPoint; }
    public void setOutPoint(long outPoint) { this.outPoint = outPoint; }
    public EditFxFilter getEditFilter() { return editFilter; }
    public void setEditFilter(EditFxFilter editFilter) { this.editFilter = editFilter; }
    public float getIntensity() { return intensity; }
    public void setIntensity(float intensity) { this.intensity = intensity; }

    public EditFxFilter getEditFilterClone() {
        return editFilter == null ? null : editFilter.clone();
    }

    /** Follows the clip it lies on: its id and its place on the timeline. */
    public void update(BClip clip) {
        if (clip == null) return;
        appendClipId = clip.id;
        inPoint = clip.getInPoint();
        outPoint = clip.getOutPoint();
    }

    @Override
    public EditFxFilterClip clone() {
        try {
            EditFxFilterClip copy = (EditFxFilterClip) super.clone();
            copy.editFilter = getEditFilterClone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
