/*
 * Builds a web panel view for the Dm at an index from its card's danmuPanelUrl, after AdReporter
 * fills in macros using the item and a fresh Motion. When useAdWebV2 is true, an AdWebLayout is
 * built with the download and open whitelists, the report info and a load-finish hook that calls
 * listener.showPair. Otherwise a plain MWebLayout loads the url. bindItem calls showWithText and
 * unbindItem calls hideWithText, the reverse of the pager adapter. attachTo hides the loading
 * state of the tagged AdWebLayout before it clears the group.
 */
package com.bilibili.ad.adview.videodetail.panel.ugc

import android.content.Context
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import app.player.AdLayoutAdapter
import app.player.WebPanel
import com.bilibili.ad.adview.videodetail.panel.model.Dm
import com.bilibili.ad.adview.web.AdWebReporter
import com.bilibili.ad.adview.web.layout.AdWebLayout
import com.bilibili.ad.adview.web.layout.BaseWebLayout
import com.bilibili.ad.adview.web.layout.MWebLayout
import com.bilibili.adcommon.commercial.AdReporter
import com.bilibili.adcommon.commercial.Motion

class DmWebPanelAdapter(items: List<Dm>?) : AdLayoutAdapter<Dm>(items) {

    /**
     * listener.click runs as soon as the item exists, even when the url is missing or rejected and
     * null comes back. The context must be an AppCompatActivity, or the cast throws.
     */
    override fun createView(tAbsWebViewPanel: WebPanel<Dm>, context: Context, index: Int): BaseWebLayout? {
        if (items?.get(index) == null) {
            return null
        }
        val dm = items!![index]
        listener?.click(dm)
        val feedExtra = dm.extra
        val card = feedExtra?.card
        var adWebLayout: BaseWebLayout? = null
        if (card != null && !card.danmuPanelUrl.isNullOrEmpty()) {
            // Reads danmuPanelUrl again as a non-null local, because a property read cannot be
            // smart-cast.
            var url = card.danmuPanelUrl ?: return null
            // Only web addresses are opened in the panel
            if (url.startsWith("http") || url.startsWith("https")) {
                val activity = context as AppCompatActivity
                url = AdReporter.replaceMacros(url, dm, Motion())
                if (feedExtra?.useAdWebV2 == true) {
                    val adWebLayoutInner = AdWebLayout(context)
                    adWebLayoutInner.setWebLayoutReportDelegate(object : AdWebReporter() {
                        override fun reportLoadFinish(adCb: String, url: String, success: Boolean) {
                            listener?.showPair(adCb, url)
                        }
                    })
                    // attachTo finds the layout through this tag. If one string changes, the other
                    // must change with it.
                    adWebLayoutInner.tag = "AdWebLayout"
                    adWebLayoutInner.setWhiteApkList(feedExtra.downloadWhitelist)
                    adWebLayoutInner.setWhiteOpenList(feedExtra.openWhitelist)
                    adWebLayoutInner.setAdReportInfo(dm)
                    adWebLayoutInner.loadAd(activity, url)
                    adWebLayout = adWebLayoutInner
                } else {
                    // This path sets no whitelists, no report info and no load-finish reporter.
                    adWebLayout = MWebLayout(context)
                    (adWebLayout as MWebLayout).loadAd(activity, url)
                }
            }
        }
        return adWebLayout
    }

    override fun bindItem(index: Int, url: String?) {
        if (!items.isNullOrEmpty()) {
            listener?.showWithText(items!![index], url)
        }
    }

    override fun unbindItem(index: Int, url: String?) {
        if (!items.isNullOrEmpty()) {
            listener?.hideWithText(items!![index], url)
        }
    }

    /**
     * Clears the group even when no tagged AdWebLayout is in it. A null group is ignored.
     */
    override fun attachTo(group: ViewGroup?) {
        if (group != null) {
            val view = group.findViewWithTag<View>("AdWebLayout")
            if (view != null && view is AdWebLayout) {
                (view as AdWebLayout).hideLoading()
            }
            group.removeAllViews()
        }
    }
}
