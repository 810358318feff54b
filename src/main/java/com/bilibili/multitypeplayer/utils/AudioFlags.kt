/*
 * Tests bits in an integer flag word and compares media type codes against fixed values held in
 * this singleton. isAudioNotDisabled joins a flag test and a type test, so it needs both the
 * playlist flags and the media type.
 */
package com.bilibili.multitypeplayer.utils

object AudioFlags {
    /**
     * The type codes have private setters, so code outside this object can read them but never
     * change them.
     */
    var audioType = 2
        private set
    var videoType = 12
        private set
    var liveType = 11
        private set
    var unknownType = -1
        private set


    private val defaultMask  = 1
    private val nonDefaultMask = 2
    private val FLAG_BIT_4 = 4
    private val FLAG_BIT_8 = 8
    private val FLAG_BIT_16 = 16
    private val FLAG_BIT_32 = 32
    private val FLAG_BIT_64 = 64

    /**
     * These masks reuse bits 1 and 2 from defaultMask and nonDefaultMask, so one flag word answers
     * both the enabled/disabled and the default/non-default questions.
     */
    private val enabledMask = 1 shl 0
    private val disabledMask = 1 shl 1
    private val hiddenMask = 1 shl 2

    @JvmStatic
    fun hasEnabledFlag(flags: Int): Boolean {
        return (flags and enabledMask) != 0
    }

    @JvmStatic
    fun hasDisabledFlag(flags: Int): Boolean {
        return (flags and disabledMask) != 0
    }

    @JvmStatic
    fun hasHiddenFlag(flags: Int): Boolean {
        return (flags and hiddenMask) != 0
    }

    @JvmStatic
    fun isAudioNotDisabled(playlistFlags: Int, mediaType: Int): Boolean {
        return !hasDisabledFlag(playlistFlags) &&
                isAudioType(mediaType)
    }

    @JvmStatic
    fun isDefaultUnmasked(playlistFlags: Int): Boolean {
        return (playlistFlags and defaultMask) == 0
    }

    @JvmStatic
    fun isNonDefaultUnmasked(playlistFlags: Int): Boolean {
        return (playlistFlags and nonDefaultMask) == 0
    }

    @JvmStatic
    fun describeDefault(playlistFlags: Int): String {
        return if (isNonDefaultUnmasked(playlistFlags)) "default" else "non-default"
    }

    @JvmStatic
    fun isDefaultOnly(playlistFlags: Int): Boolean {
        return isDefaultUnmasked(playlistFlags) && !isNonDefaultUnmasked(playlistFlags)
    }

    @JvmStatic
    fun isAudioType(mediaType: Int): Boolean {
        return mediaType == audioType
    }

    @JvmStatic
    fun isVideoType(mediaType: Int): Boolean {
        return mediaType == videoType
    }


}
