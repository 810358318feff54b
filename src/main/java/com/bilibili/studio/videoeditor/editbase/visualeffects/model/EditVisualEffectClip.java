package com.bilibili.studio.videoeditor.editbase.visualeffects.model;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

import com.bilibili.studio.videoeditor.bean.BClip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The adjustments (apply, one per type) of the clip appendClipId, over [inPoint, outPoint) of the
 * timeline. Clips sort by their in point.
 */
@Keep
public class EditVisualEffectClip implements Serializable, Cloneable, Comparable<EditVisualEffectClip> {
    private String appendClipId;
    private long inPoint;
    private long outPoint;
    private List<EditVisualEffectUnit> apply = new ArrayList<>();

    public String getAppendClipId() { return appendClipId; }
    public void setAppendClipId(String appendClipId) { this.appendClipId = appendClipId; }
    public long getInPoint() { return inPoint; }
    public void setInPoint(long inPoint) { this.inPoint = inPoint; }
    public long getOutPoint() { return outPoint; }
    public void setOutPoint(long outPoint) { this.outPoint = outPoint; }
    public List<EditVisualEffectUnit> getApply() { return apply; }
    public void setApply(List<EditVisualEffectUnit> apply) { this.apply = apply == null ? new ArrayList<>() : apply; }

    /** The clip's unit of an adjustment's type, or null. */
    public EditVisualEffectUnit get(EditVisualEffect effect) {
        for (EditVisualEffectUnit unit : apply) {
            if (unit.getEditVisualEffect() != null && unit.getEditVisualEffect().type.equals(effect.type)) return unit;
        }
        return null;
    }

    /** Sets the intensity of an adjustment, adding it if the clip hasn't it yet. */
    public void update(EditVisualEffect effect, float intensity) {
        EditVisualEffectUnit unit = get(effect);
        if (unit == null) {
            unit = new EditVisualEffectUnit(effect);
            apply.add(unit);
        }
        unit.setIntensity(intensity);
    }

    /** Follows the clip it lies on: its id and its place on the timeline. */
    public void update(BClip clip) {
        if (clip == null) return;
        appendClipId = clip.id;
        inPoint = clip.getInPoint();
        outPoint = clip.getOutPoint();
    }

    /** Puts each adjustment back to the intensity that leaves the picture unchanged. */
    public void reset() {
        for (EditVisualEffectUnit unit : apply) {
            if (unit.getEditVisualEffect() != null) unit.setIntensity(unit.getEditVisualEffect().defaultIntensity);
        }
    }

    @Override
    public EditVisualEffectClip clone() {
        try {
            EditVisualEffectClip copy = (EditVisualEffectClip) super.clone();
            copy.apply = new ArrayList<>();
            for (EditVisualEffectUnit unit : apply) {
                EditVisualEffectUnit u = new EditVisualEffectUnit(unit.getEditVisualEffect());
                u.setIntensity(unit.getIntensity());
                copy.apply.add(u);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public int compareTo(@NonNull EditVisualEffectClip other) {
        return Long.compare(inPoint, other.inPoint);
    }
}
