package com.bilibili.studio.videoeditor.editbase.filter.model;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.bean.BClip;
import com.bilibili.studio.videoeditor.ms.filter.FilterInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The filters of an edit, one per span (filterClips). A draft of the older form kept one filter for
 * the whole video (a FilterInfo): checkUpgrade takes it while there are no filter clips, and it is
 * applied to every clip until refresh gives the clips that the track built from it.
 */
@Keep
public class EditFxFilterInfo implements Serializable {
    private List<EditFxFilterClip> filterClips = new ArrayList<>();
    private FilterInfo filterInfo;

    public List<EditFxFilterClip> getFilterClips() { return filterClips; }

    public void setFilterClips(List<EditFxFilterClip> filterClips) {
        this.filterClips = filterClips == null ? new ArrayList<>() : filterClips;
    }

    public FilterInfo getFilterInfo() { return filterInfo; }

    /** A copy with copies of the clips, so a task's edit can change without touching this one. */
    @Override
    public EditFxFilterInfo clone() {
        EditFxFilterInfo copy = new EditFxFilterInfo();
        for (EditFxFilterClip clip : filterClips) {
            copy.filterClips.add(clip.clone());
        }
        copy.filterInfo = filterInfo;
        return copy;
    }

    public void checkUpgrade(FilterInfo legacy) {
        if (legacy != null && filterClips.isEmpty()) filterInfo = legacy;
    }

    /** True while a whole-video filter waits to be turned into filter clips. */
    public boolean checkRefreshInfo() {
        return filterInfo != null;
    }

    public void refresh(List<EditFxFilterClip> clips) {
        setFilterClips(clips);
        filterInfo = null;
    }

    /**
     * Cuts the filter span that covers a timeline position in two there; the second part lies on
     * the clip that now starts at that position.
     */
    public void split(BClip clip, long position) {
        for (int i = 0; i < filterClips.size(); i++) {
            EditFxFilterClip filterClip = filterClips.get(i);
            if (position > filterClip.getInPoint() && position < filterClip.getOutPoint()) {
                EditFxFilterClip second = filterClip.clone();
                second.setAppendClipId(clip.id);
                second.setInPoint(position);
                filterClip.setOutPoint(position);
                filterClips.add(i + 1, second);
                return;
            }
        }
    }
}
