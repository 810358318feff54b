/*
 * Callback contract for showing, hiding and clicking danmaku ads, addressed by item, bean, text or
 * motion. Every method has an empty default body, so an implementer overrides only the events it
 * handles.
 */
package app.player

import com.bilibili.adcommon.commercial.AdItem
import com.bilibili.adcommon.commercial.Motion
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean

interface DanmakuAdListener<T : AdItem> {

    /**
     * The two bulk calls, showAll and hideAll, take no item, so they apply to whatever the
     * implementer holds.
     */
    fun showAll() = Unit

    fun show(item: T?) = Unit

    fun showPair(singleDanmaku: String?, doubleDanmaku: String?) = Unit

    fun showBean(bean: AdDanmakuBean?) = Unit

    fun showWithText(t: T?, text: String?) = Unit

    fun showWithList(t: T?, textList: List<String>?, motion: Motion) = Unit

    fun showWithMotion(t: T?, motion: Motion) = Unit

    fun hideAll() = Unit

    fun hide(item: T?) = Unit

    fun hideBean(bean: AdDanmakuBean?) = Unit

    fun hideWithText(t: T?, text: String?) = Unit

    fun hideWithMotion(t: T?, motion: Motion) = Unit

    fun click(item: T?) = Unit

    fun clickBean(bean: AdDanmakuBean?) = Unit

    fun clickWithMotion(t: T?, motion: Motion) = Unit
}
