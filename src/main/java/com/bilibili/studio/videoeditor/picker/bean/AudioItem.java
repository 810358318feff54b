/*
 * A serializable record of one audio file's path, add time, duration, tags, size, type and album;
 * two records are equal when their paths match ignoring case and their add times are equal.
 */
package com.bilibili.studio.videoeditor.picker.bean;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AudioItem implements Serializable{
    public String path;
    public long addTime;
    public long duration;
    public String name;
    public String artist;
    public long size;
    public String mimeType;
    public String albumPath;
    public int albumId;

    @Override
    public boolean equals(Object o) {
        if (o instanceof AudioItem) {
            AudioItem objItem = (AudioItem) o;
            return path.equalsIgnoreCase(objItem.path) && addTime == objItem.addTime;
        }
        // For any other type this falls back to identity comparison, which cannot match an
        // AudioItem.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Only addTime is used so that items whose paths differ only in case hash alike.
        return (int) (addTime ^ (addTime >>> 32));
    }
}
