/*
 * Stand-in for the SVGA animation player's playback callback (com.opensource.svgaplayer, a
 * renderer served only by JitPack). SVGAImageView calls it: d() when a run starts, b() when it
 * ends, a() when it is paused. No animation has frames here (nothing is decoded), so the step and
 * repeat calls never come.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {
    /** The run was paused. */
    default void a() {
    }

    /** The run ended. */
    default void b() {
    }

    /** A loop began again. */
    default void c() {
    }

    /** A run started. */
    default void d() {
    }

    /** One frame was shown: the name the callers give to onStep. */
    default void a(int frame, double percentage) {
        onStep(frame, percentage);
    }

    default void onStep(int frame, double percentage) {
    }
}
