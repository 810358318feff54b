/*
 * Top-level lyric layout ratios, readable anywhere but only settable within this file.
 */
@file:JvmName("LyricsMetrics")

package com.bilibili.music.app.ui.lyrics

var widthRatio = 0.48f
    private set

var heightRatio = 0.6158f
    private set

var spacingRatio = 0.2879f
    private set
