/*
 * Aspect-ratio modes that IVideoView sets and reports.
 */
package com.bilibili.norraria.playercore.videoview;

public enum AspectRatio {
    RATIO_ADJUST_CONTENT,
    RATIO_ADJUST_SCREEN,
    RATIO_4_3_INSIDE,
    RATIO_16_9_INSIDE,
    RATIO_CENTER_CROP,
    RATIO_FULL_SCREEN
}
