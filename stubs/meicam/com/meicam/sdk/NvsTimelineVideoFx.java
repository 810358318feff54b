package com.meicam.sdk;

/** Stand-in (see NvsObject): an effect over a span of the whole timeline. */
public class NvsTimelineVideoFx extends NvsFx {
    long inPoint;
    long outPoint;

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    public long changeInPoint(long newInPoint) {
        if (newInPoint < outPoint) inPoint = newInPoint;
        return inPoint;
    }

    public long changeOutPoint(long newOutPoint) {
        if (newOutPoint > inPoint) outPoint = newOutPoint;
        return outPoint;
    }
}
