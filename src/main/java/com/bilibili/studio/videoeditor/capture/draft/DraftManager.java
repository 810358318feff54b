package com.bilibili.studio.videoeditor.capture.draft;

import android.content.Context;

import app.player.EditVideoDraftHelper;

import com.bilibili.upper.draft.DraftStore;

/**
 * The editor's auto-saved draft (the temp draft that EditVideoDraftHelper keeps while an edit is
 * open), by which an unfinished edit can be taken up again.
 */
public class DraftManager {
    private static final DraftManager INSTANCE = new DraftManager();

    public static DraftManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the temp draft once its edit has been exported.
     */
    public void clearDraft(Context context) {
        DraftStore.getInstance(context).deleteDraft(EditVideoDraftHelper.getTempDraftId());
    }
}
