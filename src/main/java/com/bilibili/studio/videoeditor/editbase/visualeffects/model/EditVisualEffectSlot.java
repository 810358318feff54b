/*
 * Pairs a position, held in the index field inherited from SelectedIndex, with an optional
 * visual-effect clip that is null unless one is passed.
 */
package com.bilibili.studio.videoeditor.editbase.visualeffects.model;

import android.support.annotation.Nullable;

import app.player.SelectedIndex;

public class EditVisualEffectSlot extends SelectedIndex {
    @Nullable
    private EditVisualEffectClip clip;

    private EditVisualEffectSlot(){
        this.clip = null;
    }

    public EditVisualEffectSlot(int index) {
        this(index , null);
    }

    public EditVisualEffectSlot(int index, @Nullable EditVisualEffectClip clip) {
        // The private no-arg constructor runs first and clears the clip, then the index and clip
        // are assigned.
        this();
        this.index = index;
        this.clip = clip;
    }

}
