/*
 * Base for ad adapters: a nullable item list and an optional listener.
 */
package app.player

import com.bilibili.adcommon.commercial.AdItem

abstract class AdListHolder<T : AdItem>(val items: List<T>?) {

    var listener: DanmakuAdListener<T>? = null
}
