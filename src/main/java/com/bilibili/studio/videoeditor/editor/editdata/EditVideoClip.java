package com.bilibili.studio.videoeditor.editor.editdata;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.bean.BClipDraft;
import com.bilibili.studio.videoeditor.editor.theme.ThemeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The clips of an edit in timeline order, and the one being edited (currentBClipIndex). Splits
 * cut the current clip in its source time (microseconds).
 */
@Keep
public class EditVideoClip implements Serializable, Cloneable {
    private List<BClip> bClipList = new ArrayList<>();
    private int currentBClipIndex = -1;

    public List<BClip> getBClipList() { return bClipList; }

    public void setBClipList(List<BClip> bClipList) {
        this.bClipList = bClipList == null ? new ArrayList<>() : bClipList;
        if (currentBClipIndex >= this.bClipList.size()) currentBClipIndex = this.bClipList.size() - 1;
    }

    public int getCurrentBClipIndex() { return currentBClipIndex; }
    public void setCurrentBClipIndex(int index) { currentBClipIndex = index; }

    public BClip getBClipAtIndex(int index) {
        return index >= 0 && index < bClipList.size() ? bClipList.get(index) : null;
    }

    /** Puts the clip at index (at the end when index is past it). */
    public void insertBClipAtIndex(int index, BClip clip) {
        bClipList.add(Math.max(0, Math.min(index, bClipList.size())), clip);
    }

    public BClip currentBClip() {
        return getBClipAtIndex(currentBClipIndex);
    }

    public BClip getBClipBeforeCurrent() {
        return getBClipAtIndex(currentBClipIndex - 1);
    }

    public BClip getBClipBehindCurrent() {
        return getBClipAtIndex(currentBClipIndex + 1);
    }

    /** The index of the clip with this id, or -1. */
    public int indexOfClip(String clipId) {
        for (int i = 0; i < bClipList.size(); i++) {
            if (bClipList.get(i).id.equals(clipId)) return i;
        }
        return -1;
    }

    public boolean deleteCurrentBClip() {
        if (currentBClip() == null) return false;
        bClipList.remove(currentBClipIndex);
        if (currentBClipIndex >= bClipList.size()) currentBClipIndex = bClipList.size() - 1;
        return true;
    }

    /**
     * Cuts the current clip at an offset from its start: it keeps the first part and a new clip
     * after it takes the rest. False when the offset is not inside the clip.
     */
    public boolean splitBClip(long offset) {
        BClip clip = currentBClip();
        if (clip == null || offset <= 0 || offset >= clip.getEndTime() - clip.getStartTime()) return false;
        cut(currentBClipIndex, clip.getStartTime() + offset);
        return true;
    }

    /**
     * Cuts the current clip at two source times so that the span between them becomes a clip of
     * its own, which is then the current one. Answers which cuts were made: 1 at the left time, 2
     * at the right one (a time at or past the clip's edge makes none).
     */
    public int splitBClip(long left, long right) {
        BClip clip = currentBClip();
        if (clip == null) return 0;
        int changed = 0;
        if (right > clip.getStartTime() && right < clip.getEndTime()) {
            cut(currentBClipIndex, right);
            changed |= 2;
        }
        if (left > clip.getStartTime() && left < clip.getEndTime()) {
            cut(currentBClipIndex, left);
            currentBClipIndex++;
            changed |= 1;
        }
        return changed;
    }

    /** The clip at index ends at a source time; a copy with a new id starts there. */
    private void cut(int index, long time) {
        BClip clip = bClipList.get(index);
        BClip second = clip.clone();
        second.id = UUID.randomUUID().toString();
        second.setStartTime(time);
        clip.setEndTime(time);
        bClipList.add(index + 1, second);
    }

    /** The clips' length on the timeline (their spans at their speeds), in microseconds. */
    @JSONField(serialize = false)
    public long getVideoDuration() {
        long duration = 0;
        for (BClip clip : bClipList) duration += (long) ((clip.getEndTime() - clip.getStartTime()) / clip.playRate);
        return duration;
    }

    @JSONField(serialize = false)
    public List<BClip> getBClipListClone() {
        List<BClip> list = new ArrayList<>();
        for (BClip clip : bClipList) list.add(clip.clone());
        return list;
    }

    /** The clips that the user put in (a theme's opening and closing clips left out). */
    @JSONField(serialize = false)
    public List<BClip> getBClipListExcludeRoleTheme() {
        List<BClip> list = new ArrayList<>();
        for (BClip clip : bClipList) {
            if (!ThemeUtils.isValidThemeRole(clip.getRoleInTheme())) list.add(clip);
        }
        return list;
    }

    @JSONField(serialize = false)
    public List<BClipDraft> getBClipDraftList() {
        List<BClipDraft> list = new ArrayList<>();
        for (BClip clip : bClipList) list.add(new BClipDraft(clip));
        return list;
    }

    @Override
    public EditVideoClip clone() {
        EditVideoClip copy = new EditVideoClip();
        copy.bClipList = getBClipListClone();
        copy.currentBClipIndex = currentBClipIndex;
        return copy;
    }
}
