/*
 * Stand-in for the SVGA player (com.opensource.svgaplayer): a parsed animation. The stand-in
 * decodes no animation (the player is a renderer, not rebuilt here), so an entity has an empty
 * view box (getVideoSize()), no frames (getFrames()) and no images (getImages(), by key).
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;

public class SVGAVideoEntity {
    private final SVGARect box = new SVGARect(0, 0);
    private final HashMap<String, Bitmap> images = new HashMap<>();

    SVGAVideoEntity() {
    }

    public SVGARect getVideoSize() {
        return box;
    }

    public int getFrames() {
        return 0;
    }

    public HashMap<String, Bitmap> getImages() {
        return images;
    }
}
