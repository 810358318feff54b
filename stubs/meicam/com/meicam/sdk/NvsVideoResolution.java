package com.meicam.sdk;

/** Stand-in (see NvsObject): a timeline's picture size. */
public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
