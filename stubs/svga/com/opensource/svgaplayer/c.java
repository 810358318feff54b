/*
 * Stand-in for the SVGA player (com.opensource.svgaplayer): the playback callback under the name
 * that its Kotlin callers import; it is SVGACallback.
 */
package com.opensource.svgaplayer;

public interface c extends SVGACallback {
}
