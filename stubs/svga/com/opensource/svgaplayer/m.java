/*
 * Stand-in for the SVGA player (com.opensource.svgaplayer): an animation's view box, a() its width
 * and b() its height. The stand-in decodes no animation, so the box is empty.
 */
package com.opensource.svgaplayer;

public class m {
    private final double width;
    private final double height;

    m(double width, double height) {
        this.width = width;
        this.height = height;
    }

    public double a() {
        return width;
    }

    public double b() {
        return height;
    }
}
