/*
 * Collects AdDanmakuBean items and returns them; the list may be null.
 */
package tv.danmaku.videoplayer.core.danmaku.biliad

interface AdDanmakuProvider {
  fun addDanmaku(danmakuBean: AdDanmakuBean)
  fun getDanmakus(): List<AdDanmakuBean>?
}
