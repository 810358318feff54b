package com.bilibili.upper.contribute.picker.bean;

import java.io.Serializable;

/**
 * A picture or video file on the device, as the media store lists it (a video with its duration,
 * in milliseconds); the picker hands picks on to its preview in a Bundle.
 */
public class ImageItem implements Serializable {
    public String name;
    public String path;
    public long size;
    public int width;
    public int height;
    public String mimeType;
    public long addTime;
    public String uri;
    public long duration;

    public ImageItem() {
    }

    public ImageItem(String name, String path, long size, int width, int height, String mimeType, long addTime) {
        this.name = name;
        this.path = path;
        this.size = size;
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        this.addTime = addTime;
    }
}
