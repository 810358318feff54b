package com.bilibili.upper.contribute.picker.bean;

/** A picture or video file on the device, as the media store lists it. */
public class ImageItem {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
    public String uri;
}
