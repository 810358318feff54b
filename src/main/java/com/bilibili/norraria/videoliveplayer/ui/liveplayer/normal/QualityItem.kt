/*
 * Immutable pair of a quality value, matched for selection, and its display text.
 */
package com.bilibili.norraria.videoliveplayer.ui.liveplayer.normal

class QualityItem(private val value: String, private val desc: String) {

    fun getValue(): String {
        return this.value
    }

    fun getDesc(): String {
        return this.desc
    }
}
