/*
 * Listens for danmaku ad events on Dm items and pairs each danmaku bean with the Dm at the same
 * index in a parallel list. Every event override only calls the interface default, which does
 * nothing, so an open subclass must supply the behaviour. findDm resolves a bean to its Dm through
 * indexOfBean.
 */
package app.player

import com.bilibili.ad.adview.videodetail.panel.model.Dm
import com.bilibili.adcommon.commercial.Motion
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean

open class DanmakuAdPresenter(private val mAdDanmakus: List<AdDanmakuBean>?, private val adsInfo: List<Dm>?) : DanmakuAdListener<Dm> {

    override fun showAll() {
        super.showAll()
    }

    override fun show(item: Dm?) {
        super.show(item)
    }

    override fun showPair(singleDanmaku: String?, doubleDanmaku: String?) {
        super.showPair(singleDanmaku, doubleDanmaku)
    }

    override fun showBean(bean: AdDanmakuBean?) {
        super.showBean(bean)
    }

    override fun showWithText(t: Dm?, text: String?) {
        super.showWithText(t, text)
    }

    override fun showWithList(t: Dm?, textList: List<String>?, motion: Motion) {
        super.showWithList(t, textList, motion)
    }

    override fun showWithMotion(t: Dm?, motion: Motion) {
        super.showWithMotion(t, motion)
    }

    override fun hideAll() {
        super.hideAll()
    }

    override fun hide(item: Dm?) {
        super.hide(item)
    }

    override fun hideBean(bean: AdDanmakuBean?) {
        super.hideBean(bean)
    }

    override fun hideWithText(t: Dm?, text: String?) {
        super.hideWithText(t, text)
    }

    override fun hideWithMotion(t: Dm?, motion: Motion) {
        super.hideWithMotion(t, motion)
    }

    override fun click(item: Dm?) {
        super.click(item)
    }

    override fun clickBean(bean: AdDanmakuBean?) {
        super.clickBean(bean)
    }

    override fun clickWithMotion(t: Dm?, motion: Motion) {
        super.clickWithMotion(t, motion)
    }

    /**
     * A bean missing from the list gives -1 and thus null. A null bean or empty bean list gives
     * index 0, so the first Dm is returned if adsInfo has one.
     */
    fun findDm(bean: AdDanmakuBean?): Dm? {
        val index = indexOfBean(bean)
        // The size check keeps an adsInfo list shorter than the bean list from throwing.
        if (index != -1 && adsInfo != null && adsInfo.size > index) {
            return adsInfo[index]
        }
        return null
    }

    // Falls back to 0 when there are no danmakus or no bean is given
    fun indexOfBean(bean: AdDanmakuBean?) =
            if (mAdDanmakus != null && mAdDanmakus.isNotEmpty() && bean != null)
                /**
                 * indexOf matches by equals, so with duplicate beans the first match decides the
                 * Dm.
                 */
                mAdDanmakus.indexOf(bean)
            else 0
}
