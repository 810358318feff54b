/*
 * Names the three play-order modes: list loop, single-track loop, random.
 */
package com.bilibili.opd.app.bizcommon.mediaplayer;

public enum PlayMode {
    LIST_LOOP,
    SINGLE_LOOP,
    RANDOM;
}
