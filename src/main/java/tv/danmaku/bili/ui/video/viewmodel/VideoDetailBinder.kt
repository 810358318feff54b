/*
 * Copies fields of a video detail response into activity-scoped player and ad view models. Every
 * method returns early unless the activity is a FragmentActivity. Every method except the two
 * ad-panel methods and bindShareStyle also needs a non-null detail. Each bind method reads the
 * stored state or builds a new one, fills it from the detail, and writes it back through the
 * matching setter. bindAll runs six binders in a fixed order, and that order matters:
 * bindPlayerStats reads the video info that bindPayInfo writes.
 */
package tv.danmaku.bili.ui.video.viewmodel

import android.app.Activity
import android.support.v4.app.FragmentActivity
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.biliplayer.features.biliad.AdCmInfo
import tv.danmaku.biliplayer.features.biliad.AdDanmakuItem
import tv.danmaku.biliplayer.features.biliad.BiliAdDanmakuViewModel
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

object VideoDetailBinder
{
    @JvmStatic
    fun bindAll(activity: Activity?, detail: BiliVideoDetail?)
    {
        // Because this runs before bindPayInfo, on a first bind with no video info stored yet the
        // stats go into a fresh Chapter instead of the existing pending item.
        bindPlayerStats(activity, detail)
        bindPayInfo(activity, detail)
        bindChargeRank(activity, detail)
        bindCmConfig(activity, detail)
        bindUgcSeason(activity, detail)
        bindShareStyle(activity, detail)
    }

    @JvmStatic
    fun bindPlayerStatsPreview(activity: Activity?, detail: BiliVideoDetail?)
    {
        if (activity !is FragmentActivity || detail == null)
            return
        val stat = detail.mStat ?: return
        // Unlike bindPlayerStats, this updates the current play item, not the pending one, and it
        // does not depend on video info.
        val playItem = PlayerUgcVideoViewModel.getCurrentPlayItem(activity) ?: PlayerUgcVideo.Chapter()
        // Stat values are stored in Chapter fields as they stand: likes in index, plays in title
        // (empty when null), author in description, danmakus in thumbnail.
        playItem.index = stat.mLikes
        playItem.title = stat.mPlays ?: ""
        playItem.description = detail.getAuthor()
        playItem.thumbnail = stat.mDanmakus
        PlayerUgcVideoViewModel.setCurrentPlayItem(activity, playItem)
    }

    @JvmStatic
    fun bindPlayerStats(activity: Activity?, detail: BiliVideoDetail?)
    {
        if (activity !is FragmentActivity || detail == null)
            return
        val stat = detail.mStat ?: return
        // A fresh Chapter is used while no video info or no pending play item is set; otherwise the
        // pending play item is updated in place.
        val playItem =
            if (PlayerUgcVideoViewModel.getVideoInfo(activity) == null)
                PlayerUgcVideo.Chapter() else PlayerUgcVideoViewModel.getPendingPlayItem(activity) ?: PlayerUgcVideo.Chapter()
        playItem.index = stat.mLikes
        playItem.title = stat.mPlays ?: ""
        playItem.description = detail.getAuthor()
        playItem.thumbnail = stat.mDanmakus
        PlayerUgcVideoViewModel.setPendingPlayItem(activity, playItem)
    }

    @JvmStatic
    fun bindPayInfo(activity: Activity?, detail: BiliVideoDetail?)
    {
        if (activity !is FragmentActivity || detail == null)
            return
        val payInfo = detail.ugcPayInfo ?: return
        // A new state gets a Caption and a Badge2 so the safe-call assignments below take effect.
        // A stored state whose caption or badge is null silently skips those updates.
        val state = PlayerUgcVideoViewModel.getVideoInfo(activity) ?: PlayerUgcVideo.ViewState().apply {
            caption = PlayerUgcVideo.ViewState.Caption()
            badge = PlayerUgcVideo.ViewState.Badge2()
        }
        state.visible = payInfo.paid
        state.position = payInfo.price

        // Only non-null desc fields overwrite, so earlier caption and badge values survive when
        // this message or one of its parts is absent.
        payInfo.msg?.apply {
            desc1?.let {
                state.caption?.text = it
            }
            desc2?.let {
                state.caption?.link = it
            }
        }

        payInfo.previewMsg?.apply {
            desc1?.let {
                state.badge?.label = it
            }
            desc2?.let {
                state.badge?.color = it
            }
        }

        // muted falls back to false when the rights block is missing.
        state.muted = detail.mRights?.isPreview ?: false
        PlayerUgcVideoViewModel.setVideoInfo(activity, state)
    }

    @JvmStatic
    fun bindChargeRank(activity: Activity?, detail: BiliVideoDetail?)
    {
        if (activity !is FragmentActivity || detail == null)
            return
        val result = detail.mChargeResult ?: return
        PlayerUgcVideoViewModel.setChargeRank(activity, result)
    }

    @JvmStatic
    fun bindCmConfig(activity: Activity?, detail: BiliVideoDetail?)
    {
        if (activity !is FragmentActivity || detail == null)
            return
        val config = detail.cmConfig ?: return
        // A stored cm info is kept as is, so this detail's config is used only when none exists
        // yet.
        var cmInfo = BiliAdDanmakuViewModel.getCmInfo(activity)
        if (cmInfo == null) {
            cmInfo = AdCmInfo(config, detail.mOwner?.face ?: "")
        }

        BiliAdDanmakuViewModel.setCmConfig(activity, cmInfo)
    }

    @JvmStatic
    fun bindUgcSeason(activity: Activity?, detail: BiliVideoDetail?)
    {
        if (activity !is FragmentActivity || detail == null)
            return

        // position of the episode across all sections
        var index = 0
        val firstPage = detail.mPageList?.firstOrNull()
        var pos = -1
        val seasonId = detail.ugcSeason?.id ?: 0L
        val parts = ArrayList<PlayerUgcVideo.VideoPart>()
        detail.ugcSeason?.sections?.forEach {
            // A section with null episodes is skipped, and the loop moves on to the next section.
            for (episode in it.episodes ?: return@forEach) {
                // pos takes the flat index of the episode that matches both the first page's cid
                // and the video's avid. With sections of 2 and 3 episodes and a match at the
                // second section's first episode, pos is 2. If several episodes match, the last
                // one wins; if none do, pos stays -1.
                if (firstPage != null && firstPage.mCid == episode.cid) {
                    if (detail.mAvid == episode.aid) {
                        pos = index
                    }
                }
                index++

                val part = PlayerUgcVideo.VideoPart()
                part.startTime = episode.aid
                part.endTime = episode.cid
                part.title = episode.title ?: ""
                part.cover = episode.coverUrl ?: ""
                part.url = episode.stat?.mPlays ?: ""
                part.quality = episode.stat?.mDanmakus ?: ""
                part.format = episode.srcFrom ?: ""
                parts.add(part)
            }
        }

        // Each call replaces the whole playlist state. Without a season, parts is empty,
        // lastUpdated is 0 and both indices are -1.
        val state = PlayerUgcVideo.PlaylistState()
        state.parts = parts
        state.lastUpdated = seasonId
        state.currentIndex = pos
        state.pendingIndex = pos
        PlayerUgcVideoViewModel.setUgcSeason(activity, state)
    }

    @JvmStatic
    fun showAdDanmakuPanel(activity: Activity?, adDanmakuPanelInfo: AdDanmakuItem)
    {
        // Showing posts the item itself, while updateAdDanmakuPanel posts it as an event.
        if (activity !is FragmentActivity)
            return
        BiliAdDanmakuViewModel.postDanmakuItem(activity, adDanmakuPanelInfo)
    }

    @JvmStatic
    fun updateAdDanmakuPanel(activity: Activity?, adDanmakuPanelInfo: AdDanmakuItem)
    {
        if (activity !is FragmentActivity)
            return
        BiliAdDanmakuViewModel.postDanmakuEvent(activity, adDanmakuPanelInfo)
    }

    @JvmStatic
    fun bindShareStyle(activity: Activity?, detail: BiliVideoDetail?)
    {
        // detail may be null here; shareStyle then defaults to false.
        if (activity !is FragmentActivity)
            return
        val viewModel = PlayerUgcVideoViewModel.getViewModel(activity)
        var shareStyle = detail?.mConfig?.shareStyle ?: false
        viewModel?.let {
            val vaule = it.visible
            // Nothing is written unless both the view model and its visible holder exist.
            vaule?.let {
                vaule.value = shareStyle
            }
        }
    }
}
