/*
 * Stand-in for the SVGA animation player's playback callback (com.opensource.svgaplayer, a
 * renderer served only by JitPack). SVGAImageView calls it: onStart() when a run starts,
 * onFinished() when it ends, onPause() when it is paused. No animation has frames here (nothing is
 * decoded), so the step and repeat calls never come.
 */
package com.opensource.svgaplayer;

public interface SVGACallback {
    /** The run was paused. */
    default void onPause() {
    }

    /** The run ended. */
    default void onFinished() {
    }

    /** A loop began again. */
    default void onRepeat() {
    }

    /** A run started. */
    default void onStart() {
    }

    /** One frame was shown. */
    default void onStep(int frame, double percentage) {
    }
}
