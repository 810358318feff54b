/*
 * Mutable per-row state of the quality list: position, entry and selection.
 */
package tv.danmaku.biliplayer.features.quality

import com.bilibili.lib.media.resource.PlayIndex

class QualityState {
    var position: Int = 0
    var playIndex: PlayIndex? = null
    var selected: Boolean = false
}
