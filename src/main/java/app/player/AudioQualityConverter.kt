/*
 * Converts audio quality objects between the API model and the media-player model by assigning the
 * same seven fields, bps through type, onto a new instance of the target type.
 */
package app.player

import com.bilibili.opd.app.bizcommon.mediaplayer.AudioQuality

object AudioQualityConverter {

    /**
     * Used to persist a quality received through routing as the player preference.
     */
    fun toPlayerQuality(quality: com.bilibili.multitypeplayer.api.audio.AudioQuality): AudioQuality {
        return AudioQuality().apply {
            bps = quality.bps
            desc = quality.desc
            require = quality.require
            requireDesc = quality.requireDesc
            size = quality.size
            tag = quality.tag
            type = quality.type
        }
    }

    /**
     * Used to hand the stored preference back to router callers in the API type.
     */
    fun toApiQuality(quality: AudioQuality): com.bilibili.multitypeplayer.api.audio.AudioQuality {
        return com.bilibili.multitypeplayer.api.audio.AudioQuality().apply {
            bps = quality.bps
            desc = quality.desc
            require = quality.require
            requireDesc = quality.requireDesc
            size = quality.size
            tag = quality.tag
            type = quality.type
        }
    }
}
