package com.bilibili.studio.videoeditor.ms.transition;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * The transition between two clips (preBClipId, nextBClipId): the chosen list item (selectId, its
 * image), its package (transitionUUID, file and licence) and its role in a theme.
 */
@Keep
public class TransitionInfo implements Serializable, Cloneable {
    public String preBClipId;
    public String nextBClipId;
    public int selectId;
    public String imgUrl;
    public String transitionUUID;
    public String transitionFile;
    public String transitionFileLic;
    private int roleInTheme;

    public int getRoleInTheme() { return roleInTheme; }
    public void setRoleInTheme(int roleInTheme) { this.roleInTheme = roleInTheme; }

    @Override
    public TransitionInfo clone() {
        try {
            return (TransitionInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
