/*
 * Mutable holder for the display options that FrescoImageLoader applies to a drawee hierarchy:
 * resource ids, autoplay and fade. Most setters return the instance so calls can be chained.
 */
package com.bilibili.lib.image;

public final class ImageOptions {
    private boolean autoPlay;
    /**
     * Resource ids default to 0, which loadImageWithOptions treats as "not set".
     */
    private int placeholderRes;
    private int failureRes;
    private int overlayRes;
    private boolean noFade;

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public ImageOptions setFailureRes(int res) {
        this.failureRes = res;
        return this;
    }

    public ImageOptions setPlaceholderRes(int res) {
        this.placeholderRes = res;
        return this;
    }

    public ImageOptions setOverlayRes(int res) {
        this.overlayRes = res;
        return this;
    }

    /**
     * One-way switch; no method turns the fade back on.
     */
    public ImageOptions setNoFade() {
        this.noFade = true;
        return this;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getFailureRes() {
        return failureRes;
    }

    public int getOverlayRes() {
        return overlayRes;
    }

    public boolean isNoFade() {
        return noFade;
    }


}
