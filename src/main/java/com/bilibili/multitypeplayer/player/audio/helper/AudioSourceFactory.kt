/*
 * Maps a MultitypeMedia into a new AudioSource positionally, passing the upper's name in two
 * slots, two false flags, 0 when the upper or its mid is missing, and the quality type currently
 * chosen through RouterHelper.
 */
package com.bilibili.multitypeplayer.player.audio.helper

import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.player.audio.AudioSource
import com.bilibili.multitypeplayer.utils.RouterHelper

object AudioSourceFactory {
    fun toAudioSource(media: MultitypeMedia): AudioSource {
        return AudioSource(
            media.attr,
            media.id,
            media.title,
            media.upper?.name,
            media.link,
            media.cover,
            media.upper?.name,
            false,
            false,
            media.upper?.mid ?: 0L,
            RouterHelper.getAudioQuality().type,
            media.isLike
        )
    }
}
