package app.player

import tv.danmaku.videoplayer.core.danmaku.comment.Danmaku
import tv.danmaku.videoplayer.core.danmaku.comment.DanmakuFactory

/**
 * Builds a danmaku from a live room's attribute key ("time,type,size,color,...", the legacy
 * layout of the danmaku parser) and its text; null when the key can't be read.
 */
object DanmakuFactory2 {

    @JvmStatic
    fun createDanmaku(danmuKey: String, text: String?): Danmaku? {
        val params = danmuKey.split(",")
        if (params.size < 4) return null
        return try {
            DanmakuFactory.createFromString(params[1].trim()).apply {
                setTimeSeconds(params[0].trim())
                setTextSizeFromString(params[2].trim())
                setTextColorFromString(params[3].trim())
                setText(text ?: "")
            }
        } catch (e: Exception) {
            null
        }
    }

    /** A danmaku of the given mode (1 scroll, 5 top...) with its text, time (ms), size and colour; null for an unknown mode. */
    @JvmStatic
    fun createDanmaku(mode: Int, text: String, time: Long, textSize: Int, color: Int): Danmaku? {
        return try {
            DanmakuFactory.createByType(mode)?.apply {
                setTime(time)
                setTextSize(textSize)
                setTextColor(color)
                setText(text)
            }
        } catch (e: Exception) {
            null
        }
    }
}
