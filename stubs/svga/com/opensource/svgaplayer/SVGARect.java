/*
 * Stand-in for the SVGA player (com.opensource.svgaplayer): an animation's view box, getWidth() its
 * width and getHeight() its height. The stand-in decodes no animation, so the box is empty.
 */
package com.opensource.svgaplayer;

public class SVGARect {
    private final double width;
    private final double height;

    SVGARect(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }
}
