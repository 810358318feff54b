/*
 * Serializable music state for the editor: the clip list, kept ordered by inPoint when filled
 * through MusicInfoUtils.insertMusicSorted, a mode value that starts at 16, and a role value
 * reached only through its accessors and left out of toString.
 */
package com.bilibili.studio.videoeditor.ms.music;

import android.support.annotation.Keep;

import com.bilibili.studio.videoeditor.bean.BMusic;

import java.io.Serializable;
import java.util.ArrayList;

@Keep
public class EditorMusicInfo implements Serializable {
    public int currentMode = 16;
    public ArrayList<BMusic> bMusicList;

    private int mRoleInTheme = 0;

    public void setRoleInTheme(int mRoleInTheme) {
        this.mRoleInTheme = mRoleInTheme;
    }

    public int getRoleInTheme() {
        return mRoleInTheme;
    }

    @Override
    public String toString() {
        return "EditorMusicInfo{" +
                "currentMode=" + currentMode +
                ", bMusicList=" + bMusicList +
                '}';
    }
}
