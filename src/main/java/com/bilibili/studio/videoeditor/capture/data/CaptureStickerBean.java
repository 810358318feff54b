package com.bilibili.studio.videoeditor.capture.data;

import android.support.annotation.Keep;

/** A sticker the server offers to the camera and the editor: its package to download and how it shows. */
@Keep
public class CaptureStickerBean {
    public int id;
    public String name;
    public String cover;
    public String download;
    public int rank;
    public int subType;
    public String tip;
    public int fav;
    public int autoReplay;
    public String h5Desc;
}
