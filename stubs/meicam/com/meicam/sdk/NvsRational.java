package com.meicam.sdk;

/** Stand-in (see NvsObject): a fraction, such as a frame rate or a pixel aspect ratio. */
public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
