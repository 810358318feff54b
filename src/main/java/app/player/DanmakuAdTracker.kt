/*
 * Reports ad tracking events for ad danmaku in a video player, layered on top of the
 * DanmakuAdPresenter hooks it overrides. Each AdReporter report builds an AdBundle from the same
 * three constructor values (epId, seasonId, seasonType), sometimes tagged with an event-from
 * label. It then sends a named event and, when the ad's extra is present, a URL list usually taken
 * from that extra. The optional icon drives the whole-set hooks, while the per-bean hooks resolve
 * their Dm through findDm. The last three hooks send UiEvents instead and build no bundle.
 */
package app.player

import com.bilibili.ad.adview.basic.DislikeRequest
import com.bilibili.ad.adview.videodetail.panel.model.Dm
import com.bilibili.ad.adview.videodetail.panel.model.Icon
import com.bilibili.adcommon.commercial.AdBundle
import com.bilibili.adcommon.commercial.AdReporter
import com.bilibili.adcommon.commercial.Motion
import com.bilibili.adcommon.event.UiEvents
import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount
import tv.danmaku.videoplayer.core.danmaku.biliad.AdDanmakuBean

/**
 * Only danmakuBeans and adsInfo go to the parent presenter; the other constructor values are kept
 * solely to fill report bundles.
 */
open class DanmakuAdTracker(
    private val icon: Icon?,
    private val seasonId: String,
    private val epId: String,
    private val seasonType: String,
    danmakuBeans: List<AdDanmakuBean>?,
    adsInfo: List<Dm>?
) :
    DanmakuAdPresenter(danmakuBeans, adsInfo) {

    override fun showAll() {
        // The parent's display work runs before any reporting, and nothing is reported when no
        // icon was given.
        super.showAll()
        if (icon != null) {
            val bundle = AdBundle.Builder()
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            // The show event goes through the Once variant, whereas every click event in this
            // class uses reportUrlWithExtras.
            AdReporter.reportUrlOnceWithExtras("show", icon, bundle)
            // The list report needs extra; without it only the event above is sent.
            if (icon.extra != null) {
                val extra = icon.extra
                AdReporter.reportShowUrlList(
                    icon.isAdLoc,
                    "",
                    icon.srcId,
                    icon.ip,
                    icon.requestId,
                    icon.creativeId,
                    extra!!.showUrls
                )
            }
        }
    }

    override fun hideAll() {
        // Although this is the hide hook, it reports a click tagged danmu_icon for the icon, after
        // the parent's hide work.
        super.hideAll()
        if (icon != null) {
            val bundle = AdBundle.Builder()
                .setEventFrom("danmu_icon")
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            AdReporter.reportUrlWithExtras("click", icon, bundle)
            if (icon.extra != null) {
                val extra = icon.extra
                // The icon passes an empty string for the single click URL and a fresh Motion
                // alongside the click URLs from extra.
                AdReporter.reportClickUrlList(
                    icon.isAdLoc,
                    "",
                    icon.srcId,
                    icon.ip,
                    icon.requestId,
                    extra!!.clickUrls,
                    Motion()
                )
            }
        }
    }

    override fun showBean(bean: AdDanmakuBean?) {
        super.showBean(bean)
        // findDm is inherited; when it returns null for a bean, nothing is reported.
        val adDm = findDm(bean)
        if (adDm != null) {
            val bundle = AdBundle.Builder()
                .setEventFrom("danmu")
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            // On this show hook the event sent is a click tagged danmu, with the Dm's own clickUrl
            // in the single URL slot.
            AdReporter.reportUrlWithExtras("click", adDm, bundle)
            if (adDm.extra != null) {
                val extra = adDm.extra
                AdReporter.reportClickUrlList(
                    adDm.isAdLoc,
                    adDm.clickUrl,
                    adDm.srcId,
                    adDm.ip,
                    adDm.requestId,
                    extra!!.clickUrls,
                    Motion()
                )
            }
        }
    }

    override fun hideBean(bean: AdDanmakuBean?) {
        super.hideBean(bean)
        val adDm = findDm(bean)
        // Both the Dm and its card are required, since the card's button decides buttonShow.
        if (adDm != null && adDm.card != null) {
            // Writes buttonShow onto the Dm before reporting, so later readers of this Dm see
            // whether the card button has text.
            adDm.buttonShow = FeedItemValidator.hasButtonText(adDm.card!!.button)
            val bundle = AdBundle.Builder()
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            // Sends the show event through the Once variant with the Dm's showUrl and creativeId.
            AdReporter.reportUrlOnceWithExtras("show", adDm, bundle)
            if (adDm.extra != null) {
                val extra = adDm.extra
                AdReporter.reportShowUrlList(
                    adDm.isAdLoc,
                    adDm.showUrl,
                    adDm.srcId,
                    adDm.ip,
                    adDm.requestId,
                    adDm.creativeId,
                    extra!!.showUrls
                )
            }
        }
    }

    override fun clickBean(bean: AdDanmakuBean?) {
        super.clickBean(bean)
        // The application context is used only for the account lookups below.
        val mContext = BiliContext.getApplication()
        val adDm = findDm(bean)
        if (adDm != null) {
            val bundle = AdBundle.Builder()
                .setEventFrom("danmu")
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            // Sends a close event tagged danmu, then may file a dislike for the same Dm.
            AdReporter.reportUrlWithExtras("close", adDm, bundle)
            // The dislike goes out only for a logged-in account, using its accessKey; logged-out
            // users produce only the close event.
            if (BiliAccount.get(mContext).isLoggedIn()) {
                DislikeRequest.panelDislike(
                    BiliAccount.get(
                        mContext
                    ).accessKey, adDm
                )
            }
        }
    }

    /**
     * Unlike the other motion hooks, this one takes the URL list and Motion from the caller and
     * sends them with no extra check, tagged danmu_detail_button_click.
     */
    override fun showWithList(adDm: Dm?, showUrl: List<String>?, motion: Motion) {
        if (adDm != null) {
            val bundle = AdBundle.Builder()
                .setEventFrom("danmu_detail_button_click")
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            AdReporter.reportUrlWithExtras("click", adDm, bundle)
            AdReporter.reportClickUrlList(
                adDm.isAdLoc,
                adDm.clickUrl,
                adDm.srcId,
                adDm.ip,
                adDm.requestId,
                showUrl,
                motion
            )
        }
    }

    override fun showWithMotion(adDm: Dm?, motion: Motion) {
        if (adDm != null) {
            val bundle = AdBundle.Builder()
                .setEventFrom("danmu_trolley_add")
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            // Tagged danmu_trolley_add; the URL list comes from extra.dmTrolleyAddUrls.
            AdReporter.reportUrlWithExtras("click", adDm, bundle)
            if (adDm.extra != null) {
                val extra = adDm.extra
                AdReporter.reportClickUrlList(
                    adDm.isAdLoc,
                    adDm.clickUrl,
                    adDm.srcId,
                    adDm.ip,
                    adDm.requestId,
                    extra!!.dmTrolleyAddUrls,
                    Motion()
                )
            }
        }
    }

    override fun hideWithMotion(adDm: Dm?, motion: Motion) {
        if (adDm != null) {
            val bundle = AdBundle.Builder()
                .setEventFrom("danmu_list_button_click")
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            AdReporter.reportUrlWithExtras("click", adDm, bundle)
            // Here extra only decides whether the call is made; the URL list comes from
            // buttonReportUrls on the Dm itself, and showUrl fills the single URL slot.
            if (adDm.extra != null) {
                AdReporter.reportClickUrlList(
                    adDm.isAdLoc,
                    adDm.showUrl,
                    adDm.srcId,
                    adDm.ip,
                    adDm.requestId,
                    adDm.buttonReportUrls,
                    Motion()
                )
            }
        }
    }

    override fun clickWithMotion(adDm: Dm?, motion: Motion) {
        if (adDm != null) {
            val bundle = AdBundle.Builder()
                .setEventFrom("danmu_list_click")
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            // Tagged danmu_list_click, with the list from extra.dmListClickUrls and showUrl in the
            // single URL slot.
            AdReporter.reportUrlWithExtras("click", adDm, bundle)
            if (adDm.extra != null) {
                val extra = adDm.extra
                AdReporter.reportClickUrlList(
                    adDm.isAdLoc,
                    adDm.showUrl,
                    adDm.srcId,
                    adDm.ip,
                    adDm.requestId,
                    extra!!.dmListClickUrls,
                    Motion()
                )
            }
        }
    }

    override fun show(adDm: Dm?) {
        if (adDm != null) {
            val bundle = AdBundle.Builder()
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            // Both detail_show here and detail_show_h5 in click send extra.dmDetailShowUrls; only
            // the event name tells the two apart.
            AdReporter.reportUrlOnceWithExtras("detail_show", adDm, bundle)
            if (adDm.extra != null) {
                val extra = adDm.extra
                AdReporter.reportShowUrlList(
                    adDm.isAdLoc,
                    adDm.showUrl,
                    adDm.srcId,
                    adDm.ip,
                    adDm.requestId,
                    adDm.creativeId,
                    extra!!.dmDetailShowUrls
                )
            }
        }
    }

    override fun hide(adDm: Dm?) {
        if (adDm != null) {
            val bundle = AdBundle.Builder()
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            // Reports list_show with extra.dmListShowUrls, using the Once variant like the other
            // show events.
            AdReporter.reportUrlOnceWithExtras("list_show", adDm, bundle)
            if (adDm.extra != null) {
                val extra = adDm.extra
                AdReporter.reportShowUrlList(
                    adDm.isAdLoc,
                    adDm.showUrl,
                    adDm.srcId,
                    adDm.ip,
                    adDm.requestId,
                    adDm.creativeId,
                    extra!!.dmListShowUrls
                )
            }
        }
    }

    override fun click(adDm: Dm?) {
        if (adDm != null) {
            val bundle = AdBundle.Builder()
                .setEpId(epId)
                .setSeasonId(seasonId)
                .setSeasonType(seasonType)
                .build()
            // Same URL list and arguments as show, under the event name detail_show_h5.
            AdReporter.reportUrlOnceWithExtras("detail_show_h5", adDm, bundle)
            if (adDm.extra != null) {
                val extra = adDm.extra
                AdReporter.reportShowUrlList(
                    adDm.isAdLoc,
                    adDm.showUrl,
                    adDm.srcId,
                    adDm.ip,
                    adDm.requestId,
                    adDm.creativeId,
                    extra!!.dmDetailShowUrls
                )
            }
        }
    }

    override fun showPair(url: String?, param: String?) {
        // Forwards the caller's url and param unchanged under detail_h5_load_finish.
        UiEvents.reportEventWithUrl("detail_h5_load_finish", url, param)
    }

    override fun showWithText(adDm: Dm?, v: String?) {
        // The v argument is not used; when adDm is null the URL passed is null, and the param is
        // always an empty string.
        UiEvents.reportEventWithUrl("dm_panel_back", adDm?.adCb, "")
    }

    override fun hideWithText(adDm: Dm?, v: String?) {
        // Same shape as showWithText, under the event name dm_panel_close.
        UiEvents.reportEventWithUrl("dm_panel_close", adDm?.adCb, "")
    }
}
