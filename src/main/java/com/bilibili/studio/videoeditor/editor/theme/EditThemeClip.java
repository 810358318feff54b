/*
 * Attaches an EditTheme and a volume setting to a clip, along with a flag for the theme's bgm that
 * starts true. clone gives the copy its own volume object but shares the theme.
 */
package com.bilibili.studio.videoeditor.editor.theme;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsClip;
import com.bilibili.studio.videoeditor.nvsstreaming.EditNvsVolume;

@Keep
public class EditThemeClip extends EditNvsClip {
    @Nullable
    private EditTheme mEditTheme;
    @Nullable
    private EditNvsVolume mEditNvsVolume;
    private boolean mUseThemeBgm;

    public EditThemeClip() {
        // Every new clip starts with the flag set; clone then copies the source's value over it.
        mUseThemeBgm = true;
    }

    @Nullable
    public EditTheme getEditTheme() {
        return mEditTheme;
    }

    public void setEditTheme(@Nullable EditTheme editTheme) {
        mEditTheme = editTheme;
    }

    @Nullable
    public EditNvsVolume getEditNvsVolume() {
        return mEditNvsVolume;
    }

    public void setEditNvsVolume(@Nullable EditNvsVolume editNvsVolume) {
        mEditNvsVolume = editNvsVolume;
    }

    public boolean getUseThemeBgm() {
        return mUseThemeBgm;
    }

    public void setUseThemeBgm(boolean useThemeBgm) {
        this.mUseThemeBgm = useThemeBgm;
    }

    @Override
    public EditThemeClip clone() {
        EditThemeClip editThemeClip = new EditThemeClip();
        // The theme is shared by reference rather than copied, so the clone and the original point
        // at the same EditTheme.
        editThemeClip.setEditTheme(this.mEditTheme);
        // The volume is always a fresh object: a copy when one is set, or a default EditNvsVolume
        // when it is null, so a clone never has a null volume.
        editThemeClip.setEditNvsVolume(mEditNvsVolume==null ? new EditNvsVolume() : new EditNvsVolume(mEditNvsVolume));
        editThemeClip.setUseThemeBgm(this.mUseThemeBgm);
        return editThemeClip;
    }
}
