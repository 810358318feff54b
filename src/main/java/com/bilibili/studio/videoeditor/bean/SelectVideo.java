package com.bilibili.studio.videoeditor.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

/** A video (or picture) that the user picked for the editor, with where it was picked from. */
@Keep
public class SelectVideo implements Serializable, Cloneable {
    public String videoPath;
    public int bizFrom;
    public float playRate = 1f;
    private int roleInTheme;

    public SelectVideo() {
    }

    public SelectVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public SelectVideo(String videoPath, int bizFrom) {
        this.videoPath = videoPath;
        this.bizFrom = bizFrom;
    }

    public int getRoleInTheme() { return roleInTheme; }
    public void setRoleInTheme(int roleInTheme) { this.roleInTheme = roleInTheme; }

    @Override
    public SelectVideo clone() {
        try {
            return (SelectVideo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
