/*
 * Holds the theme applied to an edit as a list of EditThemeClip entries, and every getter here
 * except getEditThemeClipList reads only the first entry. A theme counts as in use while the list
 * is non-empty. setEditThemeClip replaces the whole list with one clip, and clear empties it. The
 * derived getters are excluded from fastjson serialization, so only the list itself is written
 * out. clone builds an independent list of cloned clips.
 */
package com.bilibili.studio.videoeditor.editor.theme;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import app.player.EditUtils;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Keep
public class EditInfoTheme implements Serializable {
    private List<EditThemeClip> mEditThemeClipList;

    public EditInfoTheme() {
        mEditThemeClipList = new ArrayList<>();
    }

    public boolean useTheme() {
        return !EditUtils.isListEmpty(mEditThemeClipList);
    }

    @JSONField(serialize = false)
    @Nullable
    public EditThemeClip getEditThemeClip() {
        return EditUtils.isListEmpty(mEditThemeClipList) ? null : mEditThemeClipList.get(0);
    }

    public void setEditThemeClip(EditThemeClip editThemeClip) {
        // Clearing first leaves exactly one clip after this call, so index 0 is always the clip
        // just set.
        mEditThemeClipList.clear();
        mEditThemeClipList.add(editThemeClip);
    }

    public void clear() {
        mEditThemeClipList.clear();
    }

    @JSONField(serialize = false)
    @Nullable
    public EditTheme getCurrentEditTheme() {
        // Null when no clip is set; otherwise the first clip's theme, which can itself be null.
        return EditUtils.isListEmpty(mEditThemeClipList) ? null : mEditThemeClipList.get(0).getEditTheme();
    }

    @JSONField(serialize = false)
    @Nullable
    public EditThemeClip getCurrentEditThemeClip() {
        return EditUtils.isListEmpty(mEditThemeClipList) ? null : mEditThemeClipList.get(0);
    }

    public List<EditThemeClip> getEditThemeClipList() {
        return mEditThemeClipList;
    }

    /**
     * Private setter that clone uses to install the copied list in place of the empty one made by
     * the constructor.
     */
    private void setEditThemeClipList(List<EditThemeClip> editThemeClipList) {
        mEditThemeClipList = editThemeClipList;
    }

    @JSONField(serialize = false)
    private List<EditThemeClip> getEditThemeClipClone() {
        List<EditThemeClip> themeClips = new ArrayList<>();
        for (EditThemeClip editThemeClip : this.mEditThemeClipList) {
            // Each clip is cloned, so the copy gets its own clip and volume objects, while the
            // EditTheme inside each clip is still shared.
            themeClips.add(editThemeClip.clone());
        }
        return themeClips;
    }

    @Override
    public EditInfoTheme clone() {
        EditInfoTheme infoTheme = new EditInfoTheme();
        infoTheme.setEditThemeClipList(this.getEditThemeClipClone());
        return infoTheme;
    }
}
