/*
 * Stand-in for the SVGA player (com.opensource.svgaplayer): a parsed animation. The stand-in
 * decodes no animation (the player is a renderer, not rebuilt here), so an entity has an empty
 * view box (b()), no frames (d()) and no images (f(), by key).
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;

import java.util.HashMap;

public class SVGAVideoEntity {
    private final m box = new m(0, 0);
    private final HashMap<String, Bitmap> images = new HashMap<>();

    SVGAVideoEntity() {
    }

    public m b() {
        return box;
    }

    public int d() {
        return 0;
    }

    public HashMap<String, Bitmap> f() {
        return images;
    }
}
