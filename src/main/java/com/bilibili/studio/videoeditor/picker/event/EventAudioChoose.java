/*
 * Serializable event carrying a chosen audio file's path, display name and a seek time.
 */
package com.bilibili.studio.videoeditor.picker.event;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class EventAudioChoose implements Serializable {
    public String path;
    public String name;
    public long seekTime;

    public EventAudioChoose(String path, String name, long seekTime){
        super();
        this.path = path;
        this.name = name;
        this.seekTime = seekTime;
    }
    /**
     * The no-argument form leaves every field at its default: null strings and a zero seek time.
     */
    public EventAudioChoose(){
    }
}
