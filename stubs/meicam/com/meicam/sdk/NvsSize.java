package com.meicam.sdk;

/** Stand-in (see NvsObject): a video stream's size. */
public class NvsSize {
    public int width;
    public int height;

    public NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
