package com.bilibili.studio.videoeditor.editbase.filter.model;

/** The outcome of applying a filter: a code (0: applied) and the filter span it gave. */
public class EditFxFilterResult {
    public final int code;
    private EditFxFilterClip clip;

    public EditFxFilterResult(int code) {
        this.code = code;
    }

    public EditFxFilterResult(int code, EditFxFilterClip clip) {
        this.code = code;
        this.clip = clip;
    }

    /** Where the applied filter starts on the timeline (0 when none was applied). */
    public long getTime() { return clip == null ? 0 : clip.getInPoint(); }
}
