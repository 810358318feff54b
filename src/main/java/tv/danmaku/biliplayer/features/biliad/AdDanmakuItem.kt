/*
 * Holds an optional ad danmaku bean and an Int from value, defaulting to null and 0.
 */
package tv.danmaku.biliplayer.features.biliad

import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean

class AdDanmakuItem(val adDanmaku: AdDanmakuBean? = null, val from: Int = 0)
