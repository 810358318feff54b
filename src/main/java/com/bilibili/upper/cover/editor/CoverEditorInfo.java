package com.bilibili.upper.cover.editor;

import android.support.annotation.Keep;

import com.bilibili.upper.cover.entity.CoverEditorCaptionInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the cover editor keeps of a cover being made: the captions written on it, and the id of the
 * caption last applied (a new caption copies its style).
 */
@Keep
public class CoverEditorInfo implements Serializable {
    public List<CoverEditorCaptionInfo> captionEditorList = new ArrayList<>();
    private long currentApplyCaptionId;

    public ArrayList<CoverEditorCaptionInfo> getCaptionEditorList() {
        if (!(captionEditorList instanceof ArrayList)) {
            captionEditorList = new ArrayList<>(captionEditorList == null ? new ArrayList<>() : captionEditorList);
        }
        return (ArrayList<CoverEditorCaptionInfo>) captionEditorList;
    }

    /** A copy of the list whose captions are copies too, for editing apart from this one. */
    public ArrayList<CoverEditorCaptionInfo> getCaptionEditorListClone() {
        ArrayList<CoverEditorCaptionInfo> clone = new ArrayList<>();
        for (CoverEditorCaptionInfo info : getCaptionEditorList()) {
            clone.add(info.clone());
        }
        return clone;
    }

    public void setCaptionEditorEntity(ArrayList<CoverEditorCaptionInfo> captions) {
        captionEditorList = captions;
    }

    public long getCurrentApplyCaptionId() {
        return currentApplyCaptionId;
    }

    public void setCurrentApplyCaptionId(long currentApplyCaptionId) {
        this.currentApplyCaptionId = currentApplyCaptionId;
    }
}
