/*
 * Stand-in for the SVGA player (com.opensource.svgaplayer): a range of an animation's frames,
 * from location, length frames long, that SVGAImageView plays.
 */
package com.opensource.svgaplayer;

public class SVGARange {
    final int location;
    final int length;

    public SVGARange(int location, int length) {
        this.location = location;
        this.length = length;
    }
}
