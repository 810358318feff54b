/*
 * Serializable description of one storage volume: its mount state string, whether it is removable,
 * and its path.
 */
package com.bilibili.studio.videoeditor.picker.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class StorageBean implements Serializable{
    public String mounted;
    public boolean removable;
    public String path;
}
