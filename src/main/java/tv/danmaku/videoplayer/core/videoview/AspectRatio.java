/*
 * Scaling and aspect modes that VideoViewController accepts through setAspectRatio and
 * layoutVideo.
 */
package tv.danmaku.videoplayer.core.videoview;

public enum AspectRatio {
    RATIO_ADJUST_CONTENT,

    RATIO_ADJUST_SCREEN,

    RATIO_4_3_INSIDE,

    RATIO_16_9_INSIDE,

    RATIO_CENTER_CROP,

    RATIO_FULL_SCREEN,
}
