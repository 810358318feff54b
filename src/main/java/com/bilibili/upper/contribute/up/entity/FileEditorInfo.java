package com.bilibili.upper.contribute.up.entity;

import android.support.annotation.Keep;

import java.io.Serializable;

/**
 * What the editor and the camera used on a manuscript's video, sent with it (the "editor" of a
 * video in the add and edit requests): the ids as comma-separated lists, the flags as 0/1.
 */
@Keep
public class FileEditorInfo implements Serializable {
    public String filters;
    public String fonts;
    public String subtitles;
    public String bgms;
    public String stickers;
    public String videoup_stickers;
    public String trans;
    public String makeups;
    public String cooperates;
    public String themes;
    public int audio_record;
    public int camera;
    public int speed;
    public int camera_rotate;
    public int picCount;
    public int videoCount;
}
