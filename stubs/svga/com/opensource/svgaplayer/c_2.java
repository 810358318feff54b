/*
 * Stand-in for the SVGA player (com.opensource.svgaplayer): the playback callback under the name
 * that its Java callers write; it is SVGACallback.
 */
package com.opensource.svgaplayer;

public interface c_2 extends SVGACallback {
}
