/*
 * Base for list items: a fixed abtest, plus mutable mode (starting at 1), position and checked.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.attention

open class AttentionItemBase(val abtest: Int) {
    var mode = 1
    var position = 0
    var checked: Boolean = false
}
