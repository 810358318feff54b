/*
 * Supplies bangumi season recommendations to the player's landscape sidebar. Recommendation data
 * arrives through the "PgcPlayerEventBangumiSideBarDataChanged" event, which is registered in
 * onAttached, and is kept in mRecommendData. The landscape controller asks mRecommendCallback
 * whether to show the recommend button and which cover to use. On a click, the callback opens the
 * sidebar. The sidebar's list adapter is built lazily with mRecommendClickListener and gets the
 * stored seasons only when it is first built. Tapping a row closes the sidebar, opens that
 * season's detail page and finishes the current activity.
 */
package com.bilibili.bangumi.player.sidebar

import android.os.Build
import android.view.View
import app.player.BangumiRouter
import app.player.EventHub
import app.player.PageKeys
import app.player.PlayerContext2
import app.player.PlayerSettings
import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend
import com.bilibili.bangumi.data.page.detail.entity.BangumiRecommendSeason
import com.bilibili.bangumi.logic.page.detail.PgcPlayEventReporter
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import tv.danmaku.biliplayer.basic.context.ParamsBundle
import tv.danmaku.biliplayer.context.controller.DemandLandscapeController
import tv.danmaku.biliplayer.features.sidebar.RecommendItemAdapter
import tv.danmaku.biliplayer.features.sidebar.SideBarRecommendAdapter

class BangumiSideBarRecommendAdapter(
    playerController: PlayerContext2
) : SideBarRecommendAdapter(playerController), EventHub.EventListener {

    /**
     * Starts at 1 and is replaced by readFromPlayParam from "bundle_key_season_type", which also
     * falls back to 1.
     */
    private var mSeasonType = 1
    private var mSeasonId: String? = null
    private var mSideBarRecommendRecycleViewAdapter: RecommendSeasonAdapter? = null
    private var mRecommendData: BangumiRelatedRecommend? = null

    /**
     * Reads the tapped season from the row's view tag, which RecommendSeasonAdapter sets. Any
     * other tag still hides the controllers and dismisses the sidebar, but nothing else happens.
     */
    private val mRecommendClickListener = View.OnClickListener { view ->
        hideMediaControllers()
        dismiss()
        val `object` = view?.tag
        if (`object` is BangumiRecommendSeason) {
            PgcPlayEventReporter.reportRecommendShow(`object`.seasonId.toString(), `object`.title)
            if (activity != null) {
                BangumiRouter.startDetailActivity(activity, `object`.seasonId.toString(), 14, PageKeys.pgcVideoDetail)
                // isDestroyed only exists from API 17, so older versions check isFinishing alone
                // before finishing the player page behind the new detail page.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    if (!activity!!.isFinishing && !activity!!.isDestroyed) {
                        activity!!.finish()
                    }
                } else {
                    if (!activity!!.isFinishing) {
                        activity!!.finish()
                    }
                }
            }
        }
    }

    private val mRecommendCallback = object : DemandLandscapeController.RecommendClickListener {
        // All four conditions must hold for the button to show. The last episode id must equal the
        // episode being resolved, and there must be no interactive episodes. There must also be
        // more than three related seasons, and the user's sidebar-recommend setting must be on.
        override fun isRecommendShown(): Boolean {
            val currentEpId = paramsAccessor.getValue<Long>("bundle_key_last_ep_id", 0L)
            val hasInteractionEps = paramsAccessor.getValue<Boolean>("bundle_key_bangumi_has_interaction_ep", false)
            //如果是互动视频，不在侧边栏展示推荐
            return currentEpId == playerParams?.videoParams?.resolveParams?.mEpisodeId
                    && !hasInteractionEps!!
                    && hasRelativeVideos()
                    && PlayerSettings.PlaybackSettings.isSidebarRecommend(context)
        }

        // The click is reported first, then the controllers are hidden so they do not overlap the
        // sidebar shown from recommendView.
        override fun onRecommendClick(recommendView: View) {
            postEvent(
                "BasePlayerEventFullInfoEyesV2", "000226",
                "vplayer_relatedvideo_button_click", "click", "", ""
            )
            hideMediaControllers()
            show(recommendView)
        }

        override fun getRecommendCoverUrl(): String? {
            var coverUrl: String? = null
            // A cover is returned only when there are at least two seasons, and it is always the
            // first season's cover. For example, one season gives null.
            val size = mRecommendData?.season?.size ?: 0
            if (size > 1) {
                val firstSeason = mRecommendData?.season?.get(0)
                if (firstSeason != null) {
                    coverUrl = BangumiSeasonHelper.getNewEpCover(mRecommendData!!.season[0])
                }
            }
            return coverUrl
        }
    }

    override fun onAttached() {
        super.onAttached()
        // Registering here is what lets onEvent fill mRecommendData. Until that event arrives,
        // hasRelativeVideos stays false and the button stays hidden.
        registerEvent(this, "PgcPlayerEventBangumiSideBarDataChanged")
    }

    /**
     * The count must be more than three. For example, exactly three seasons returns false.
     */
    private fun hasRelativeVideos(): Boolean {
        return mRecommendData?.season != null && mRecommendData!!.season.size > 3
    }

    override fun getRecommendCallback(): DemandLandscapeController.RecommendClickListener = mRecommendCallback

    override fun onEvent(eventType: String?, vararg datas: Any) {
        super.onEvent(eventType, *datas)
        // Only the first payload is read. A payload of another type sets mRecommendData to null
        // through the safe cast.
        if ("PgcPlayerEventBangumiSideBarDataChanged" == eventType && datas.isNotEmpty()) {
            mRecommendData = datas[0] as? BangumiRelatedRecommend
        }
    }

    override fun readFromPlayParam() {
        val params = playerParams
        // If the params or videoParams are missing, the earlier season id and type are kept.
        if (params != null && params.videoParams != null) {
            val resolveParams = params.videoParams.resolveParams
            mSeasonId = resolveParams.mSeasonId.toString()
            mSeasonType = ParamsBundle.fromParams(params).getValue<Int>("bundle_key_season_type", 1)!!
        }
    }

    /**
     * The adapter is created once and reused. Its season list comes from mRecommendData as it
     * stands at that first call.
     */
    override fun getOrCreateRecycleViewAdapter(): RecommendItemAdapter {
        if (mSideBarRecommendRecycleViewAdapter == null) {
            mSideBarRecommendRecycleViewAdapter = RecommendSeasonAdapter(mRecommendClickListener)
            mSideBarRecommendRecycleViewAdapter!!.setSeasonList(mRecommendData?.season)
        }
        return mSideBarRecommendRecycleViewAdapter!!
    }
}
