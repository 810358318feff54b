/*
 * The three display modes of the audio player; VERTICAL_THUMB is its starting mode.
 */
package com.bilibili.multitypeplayer.player.audio

enum class AudioScreenMode {
    VERTICAL_THUMB,
    LANDSCAPE,
    VERTICAL_FULLSCREEN,
}
