/*
 * Binds one search result card for a series or season: cover, corner badge, title, year/type/area
 * line, rating, a play or watch button, a follow toggle and an optional episode picker. bind()
 * fills every view from data and picks one of two episode layouts, each with its own lazily made
 * item decoration that resetEpisodeList() strips before the next layout is applied. All clicks on
 * the card, the play button, the follow area and the footer go through onClick(), which switches
 * on the view id. onClick() opens links, calls the follow APIs and sends click reports. Most
 * outgoing links pass through buildUriWithFrom() to gain the tracking query parameters.
 */
package com.bilibili.search.result.bangumi

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.player.CountFormatter4
import app.player.R
import app.player.SearchTextUtils
import app.player.SearchUiUtils
import app.player.ThemePreferences
import app.player.DateFormatter
import app.player.ToastHelper
import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.router.Router
import com.bilibili.okretro.ApiCallback
import com.bilibili.search.SearchReporter
import com.bilibili.search.SearchRouter
import com.bilibili.search.SpmUri
import com.bilibili.search.api.Episode
import com.bilibili.search.api.EpisodeSelectStyle
import com.bilibili.search.api.SearchApi
import com.bilibili.search.api.SearchBangumiItem
import com.bilibili.search.api.SearchResultAll
import com.bilibili.search.result.holder.base.BaseFeedHolder
import tv.danmaku.bili.widget.VectorTextView

/**
 * Rebinds every view on each bind() call, setting both the visible and the hidden state of each
 * one, so a recycled holder keeps nothing from the item it showed before.
 */
class BangumiResultHolder(itemView: View,
                          private val typeInfoMap: HashMap<Int, SearchResultAll.NavInfo>)
    : BaseFeedHolder<SearchBangumiItem>(itemView) {

    override fun bind() {
        itemView.tag = data

        ImageLoader.getInstance().loadImage(data.cover, cover)
        val badges = data.badges
        // Only the first badge is shown; a null or empty list gives no badge.
        val badgeInfo = if (badges?.isNotEmpty() == true) {
            badges.getOrNull(0)
        } else {
            null
        }
        // A badge whose text is blank is hidden, just like a missing badge.
        if (badgeInfo == null || badgeInfo.text.isNullOrBlank()) {
            coverBadge.visibility = View.GONE
        } else {
            // Day and night colours are passed as separate fill and tint values, and bgStyle is
            // used as the stroke width.
            coverBadge.createTagParams()
                    .setText(badgeInfo.text)
                    .setTextFillColor(badgeInfo.textColor)
                    .setTextTintColor(badgeInfo.textColorNight)
                    .setBackgroundFillColor(badgeInfo.bgColor)
                    .setBackgroundTintColor(badgeInfo.bgColorNight)
                    .setBorderFillColor(badgeInfo.borderColor)
                    .setBorderTintColor(badgeInfo.borderColorNight)
                    .setStrokeWidth(badgeInfo.bgStyle)
                    .show()
            coverBadge.visibility = View.VISIBLE
        }

        // 标题
        title.text = SearchTextUtils.applyKeywordHighlight(itemView.context, data.title ?: "")

        // 类型
        val type = data.seasonTypeName
        // A ptime of zero or below counts as no date, so the year view is hidden.
        val hasPtime = data.ptime > 0
        val hasType = !type.isNullOrBlank()
        val hasArea = !data.area.isNullOrBlank()
        if (hasPtime) {
            timeView.text = DateFormatter.formatYear(data.ptime)
            timeView.visibility = View.VISIBLE
        } else {
            timeView.visibility = View.GONE
        }
        if (hasType) {
            typeView.text = type
            typeView.visibility = View.VISIBLE
        } else {
            typeView.visibility = View.GONE
        }
        if (hasArea) {
            areaView.text = data.area
            areaView.visibility = View.VISIBLE
        } else {
            areaView.visibility = View.GONE
        }
        // Dividers only sit between two shown fields. For example, with a date and an area but no
        // type, the first divider is gone and the second shows between year and area.
        firstDivider.visibility = if (hasPtime && hasType) {
            View.VISIBLE
        } else {
            View.GONE
        }
        secondDivider.visibility = if (hasArea && (hasPtime || hasType)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Results from outside sources show a one-line title and their source icon and name, and
        // hide the label. Inside results do the reverse.
        if (data.isOutSearch) {
            // 外部结果搜索使用一行标题
            title.maxLines = 1
            ImageLoader.getInstance().loadImage(data.outIcon, outIconView)
            // The source icon is drawn at 0.7 alpha in the light theme and fully opaque otherwise.
            if (ThemePreferences.isLightTheme(outIconView.context)) {
                outIconView.alpha = 0.7f
            } else {
                outIconView.alpha = 1.0f
            }
            outNameView.text = data.outName
            outIconView.visibility = View.VISIBLE
            outNameView.visibility = View.VISIBLE
            labelView.visibility = View.GONE
        } else {
            // 内部结果搜索使用两行标题
            title.maxLines = 2
            // 隐藏外部结果导航
            outIconView.visibility = View.GONE
            outNameView.visibility = View.GONE
            // 显示搜索标签
            val label = data.label
            if (label.isNullOrBlank()) {
                labelView.visibility = View.GONE
            } else {
                labelView.text = SearchTextUtils.applyKeywordHighlight(itemView.context, label ?: "")
                labelView.visibility = View.VISIBLE
            }
        }

        // 播放 按钮
        if (data.isOutSearch) {
            // 外部搜索使用 播放 按钮
            playButton.text = itemView.resources.getText(R.string.search_bangumi_result_button_play)
            playButton.visibility = View.VISIBLE
        } else {
            val watchButton = data.watchButton
            // The watch button only shows when it has both a title and a link. onClick() uses that
            // link first when it is present.
            if (watchButton == null || watchButton.title.isNullOrBlank() || watchButton.link.isNullOrBlank()) {
                playButton.visibility = View.GONE
            } else {
                playButton.text = watchButton.title
                playButton.visibility = View.VISIBLE
            }
        }

        // 关注按钮
        if (isPlayable) {
            updateFollowButton()
        } else {
            followButtonLayout.visibility = View.GONE
        }

        // 评分
        if (data.rating > 0) {
            scoreView.visibility = View.VISIBLE
            scoreTextView.visibility = View.VISIBLE
            countView.visibility = View.VISIBLE
            scoreView.text = "${data.rating}"
            countView.text = itemView.resources.getString(R.string.search_bangumi_result_rating_count ,CountFormatter4.formatCount(data.vote))
        } else {
            scoreView.visibility = View.INVISIBLE
            scoreTextView.visibility = View.INVISIBLE
            countView.visibility = View.INVISIBLE
        }

        // 选集列表
        if (data.isShowEpisodesSelectLayout) {
            // Clears the previous layout manager, adapter and decorations before either episode
            // layout is bound, because this holder may last have shown the other style.
            resetEpisodeList()
            val style = data.selectionStyle
            if (style == EpisodeSelectStyle.Grid.value) {
                bindGridEpisodes()
                // The grid style never shows the footer. The horizontal style decides it through
                // showFooterMore().
                footerLayout.visibility = View.GONE
            } else if (style == EpisodeSelectStyle.Horizontal.value) {
                bindHorizontalEpisodes()
            } else {
                episodeRecyclerView.visibility = View.GONE
                footerLayout.visibility = View.GONE
            }
        } else {
            episodeRecyclerView.visibility = View.GONE
            footerLayout.visibility = View.GONE
        }

    }


    private fun resetEpisodeList() {
        // Both decorations are removed because addItemDecoration() would otherwise stack a second
        // copy on every rebind and double the offsets.
        episodeRecyclerView.layoutManager = null
        episodeRecyclerView.adapter = null
        if (gridDecoration != null) {
            episodeRecyclerView.removeItemDecoration(gridDecoration!!)
        }
        if (horizontalDecoration != null) {
            episodeRecyclerView.removeItemDecoration(horizontalDecoration!!)
        }
    }

    private fun bindHorizontalEpisodes() {
        // Lays the items out in a vertical list, putting verticalSpacing above each row except the
        // first.
        val layoutManager = LinearLayoutManager(itemView.context)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        episodeRecyclerView.layoutManager = layoutManager
        // The decoration is made once per holder and reused across rebinds.
        if (horizontalDecoration == null) {
            horizontalDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    if (parent.getChildAdapterPosition(view) != 0) {
                        outRect.top = verticalSpacing
                    }
                }
            }
        }
        episodeRecyclerView.addItemDecoration(horizontalDecoration!!)
        adapter = HorizontalEpisodeAdapter()
        // Opens the tapped episode with tracking parameters and reports its 1-based position.
        // Episodes with a blank uri do nothing.
        adapter?.setItemClickListener { _, item2, _ ->
            val uri = item2?.uri
            if (!uri.isNullOrBlank()) {
                val fromUri = buildUriWithFrom(uri)
                SearchRouter.openUri(itemView.context, fromUri)
                SearchReporter.reportCardClick(
                        data.keyword, data.trackId, data.linkType, data.param,
                        "ep,${item2?.param}", "new_ep", "",
                        (item2!!.position + 1).toString())
            }
        }
        episodeRecyclerView.adapter = adapter

        val episodeNews = data.episodesNew
        if (episodeNews?.isNotEmpty() == true) {
            episodeRecyclerView.visibility = View.VISIBLE
            // Positions are written into the episode objects before handing them to the adapter,
            // so the click listener can report them.
            episodeNews.forEachIndexed { index, episodeNew -> episodeNew.position = index }
            adapter?.setHorizontalEpisodes(data.episodesNew)
        } else {
            episodeRecyclerView.visibility = View.GONE
        }

        if (data.showFooterMore()) {
            moreView.text = data.checkMore?.content
            footerLayout.visibility = View.VISIBLE
        } else {
            footerLayout.visibility = View.GONE
        }
    }

    private fun bindGridEpisodes() {
        // Lays the cells out in a single horizontal row. horizontalSpacing is worked out in init
        // so that six cells fill the width.
        val layoutManager = LinearLayoutManager(itemView.context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        episodeRecyclerView.layoutManager = layoutManager
        if (gridDecoration == null) {
            gridDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Every cell except the last gets the right spacing, so six cells share
                    // five gaps.
                    if (parent.getChildAdapterPosition(view) != state.itemCount - 1) {
                        outRect.right = horizontalSpacing
                    }
                }
            }
        }
        episodeRecyclerView.addItemDecoration(gridDecoration!!)
        adapter = GridEpisodeAdapter()
        // A tap does nothing if the item is null. A tap with type 2 when there are more than six
        // episodes opens the full episode grid page. Any other tap opens the episode uri and
        // returns early when the uri is blank. The report at the end is only sent when no early
        // return happened.
        adapter?.setItemClickListener { item1, _, type ->
            if (item1 == null) {
                return@setItemClickListener
            }
            // Kotlin binds ?: tighter than >, so this reads as (size ?: 0) > 6 && type == 2. With
            // nine episodes and type 2 it is true.
            val hasMore = data.episodes?.size ?: 0 > 6 && type == 2
            if (hasMore) {
                // The route is resolved to an Intent through the global Router. The activity is
                // only started when the route resolves.
                val intent = Router.getGlobal().withContext(itemView.context)
                        .withExtra("title", SearchTextUtils.stripKeywordTags(data.title ?: ""))
                        .withExtra("keyword", data.keyword)
                        .withExtra("trackid", data.trackId)
                        .withExtra("linktype", data.linkType)
                        .withExtra("season_id", data.seasonId)
                        .withExtra("param", data.param)
                        .get("bilibili://search/bangumi-episodes/grid/:id") as Intent?
                if (intent != null) {
                    itemView.context.startActivity(intent)
                }
            } else {
                val uri = item1.uri
                if (uri.isNullOrBlank()) {
                    return@setItemClickListener
                }
                val fromUri = buildUriWithFrom(uri)
                SearchRouter.openUri(itemView.context, fromUri)
            }
            SearchReporter.reportCardClick(data.keyword, data.trackId, data.linkType, data.param,
                    "ep,${item1.param}", "", "",
                    if (hasMore) "0" else (item1.position + 1).toString())
        }
        episodeRecyclerView.adapter = adapter
        val mEpisodes = data.episodes
        if (mEpisodes?.isNotEmpty() == true) {
            episodeRecyclerView.visibility = View.VISIBLE
            val list = ArrayList<Episode>()
            mEpisodes.forEachIndexed { index, episode -> episode.position = index }
            // With ten episodes (indices 0 to 9), indices 0, 1, 7, 8 and 9 are kept and the "..."
            // item is placed at list index 2. That gives six cells: 0, 1, ..., 7, 8, 9.
            if (mEpisodes.count() > 6) {
                // 保留前两集和后三集，中间插入省略项
                list.addAll(mEpisodes.filterIndexed { index, _ -> index < 2 || index >= mEpisodes.count() - 3 })
                // The placeholder has no uri, so it only leads anywhere through the hasMore path
                // in the click listener.
                val episode = Episode().apply {
                    index = "..."
                    param = "0"
                }
                list.add(2, episode)
            } else {
                list.addAll(mEpisodes)
            }
            adapter?.setGridEpisodes(list)
        } else {
            episodeRecyclerView.visibility = View.GONE
        }
    }

    /**
     * Hides the follow area for outside results. Otherwise it draws the button and its icon from
     * isAtten, where 1 means followed.
     */
    private fun updateFollowButton() {
        if (data.isOutSearch) {
            followButtonLayout.visibility = View.GONE
        } else {
            val isFollowed = data.isAtten == 1
            BangumiFollowBinder.bind(followButtonLayout, followButton, isFollowed, data)
            BangumiFollowBinder.bindBadgeIcon(followButton, isFollowed, data.followButton?.icon)
        }
    }

    private val isPlayable: Boolean
        get() = data.playState == 0

    private fun onClick(view: View) {
        when (view.id) {
            R.id.follow_button_layout -> {
                // Logged-out users are sent to login, and no API call or report is made.
                val biliAccount = BiliAccount.get(itemView.context)
                if (!biliAccount.isLoggedIn) {
                    SearchRouter.openLogin(itemView.context)
                    return
                }
                // isFollowed is read before the request, so the report event describes the action
                // asked for, not its result.
                val isFollowed = data.isAtten == 1
                // Keeps the clicked item so the async callback can update it, even if data has
                // moved on by the time the request returns.
                val item = data
                if (isFollowed) {
                    SearchApi.unfavorite2(data.seasonId, object : ApiCallback<SearchPgcFavoriteResult>() {
                        override fun onSuccess(result: SearchPgcFavoriteResult?) {
                            item.isAtten = 0
                            // isAtten is always written to the original item. The view is only
                            // refreshed if data still refers to that same object.
                            if (data === item) updateFollowButton()
                            ToastHelper.showShort(view.context, result?.toast)
                        }

                        // On failure, isAtten is left unchanged and only a toast is shown.
                        override fun onError(e: Throwable?) {
                            ToastHelper.showShort(view.context, R.string.search_bangumi_api_error)
                        }
                    })
                } else {
                    SearchApi.favorite2(data.seasonId, object : ApiCallback<SearchPgcFavoriteResult>() {
                        override fun onSuccess(result: SearchPgcFavoriteResult?) {
                            item.isAtten = 1
                            if (data === item) updateFollowButton()
                            ToastHelper.showShort(view.context, result?.toast)
                        }

                        override fun onError(e: Throwable?) {
                            ToastHelper.showShort(view.context, R.string.search_bangumi_api_error)
                        }
                    })
                }
                val event = if (isFollowed) {
                    "unfollow"
                } else {
                    "follow"
                }
                // A missing statusReport is sent as an empty string, so the report is always sent.
                data.followButton?.statusReport.orEmpty().let {
                    SearchReporter.reportCardClick(
                            data.keyword,
                            data.trackId,
                            data.linkType,
                            data.param,
                            event,
                            it,
                            "",
                            data.position.toString())
                }
            }
            // Opens the full episode page with the card's search context as extras. It uses
            // checkMore.uri when present and the horizontal episode route otherwise.
            R.id.footer_root_layout -> {
                val builder =  Router.getGlobal().withContext(itemView.context)
                        .withExtra("title", SearchTextUtils.stripKeywordTags(data.title ?: ""))
                        .withExtra("keyword", data.keyword)
                        .withExtra("trackid", data.trackId)
                        .withExtra("linktype", data.linkType)
                        .withExtra("season_id", data.seasonId)
                        .withExtra("param", data.param)
                val uri = data.checkMore?.uri ?: "bilibili://search/bangumi-episodes/horizontal/:id"
                val intent = builder.get(uri) as Intent?
                if (intent != null) {
                    itemView.context.startActivity(intent)
                }
                SearchReporter.reportCardClick(data.keyword, data.trackId, data.linkType, data.param,
                        "ep,", "new_ep", "", "")

            }
            else -> {
                // Empty strings are turned into null, which lets the ?: below fall through. For
                // example, when watchButton.link is "" and outUrl is set, outUrl is used. This
                // changes the bound item itself.
                if (data.watchButton?.link == "") {
                    data.watchButton?.link = null;
                }
                if (data.outUrl == "") {
                    data.outUrl = null;
                }
                if (data.uri == "") {
                    data.uri = null
                }
                // Only taps on the play button report "info". A tap on the card itself reports an
                // empty event.
                val event = if (view.id == R.id.play_button) {
                    "info"
                } else {
                    ""
                }
                // Order of preference: the watch button link, then outUrl, then the item uri. When
                // none is set, the tap does nothing.
                val link = data.watchButton?.link ?: data.outUrl
                val uri = data.uri
                if (!link.isNullOrEmpty()) {
                    // Outside results get only the fixed spmid through SpmUri. Inside results get
                    // the intentFrom and from_spmid parameters.
                    val targetUri = if (data.isOutSearch) {
                        SpmUri.appendSpmid(Uri.parse(link), "666.28.0.0")
                    } else {
                        buildUriWithFrom(link)
                    }
                    SearchRouter.openUri(view.context, targetUri)
                    SearchReporter.reportCardClick(data.keyword, data.trackId, data.linkType, data.param,
                            event, link, "", data.position.toString())
                } else if (!uri.isNullOrEmpty()) {
                    val fromUri = buildUriWithFrom(uri)
                    SearchRouter.openUri(view.context, fromUri)
                    SearchReporter.reportCardClick(data.keyword, data.trackId, data.linkType, data.param,
                            event, uri, "", data.position.toString())
                }
            }
        }

    }

    private val cornerRadius = SearchUiUtils.dpToPx(16f)
    private val cover = itemView.findViewById<StaticImageView>(R.id.cover)
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val timeView = itemView.findViewById<TextView>(R.id.year)
    private val typeView = itemView.findViewById<TextView>(R.id.type)
    private val firstDivider = itemView.findViewById<View>(R.id.divider_1)
    private val secondDivider = itemView.findViewById<View>(R.id.divider_2)
    private val areaView = itemView.findViewById<TextView>(R.id.area)
    private val labelView = itemView.findViewById<TextView>(R.id.tag)
    private val playButton = itemView.findViewById<TextView>(R.id.play_button)
    private val scoreView = itemView.findViewById<TextView>(R.id.score)
    private val scoreTextView = itemView.findViewById<View>(R.id.score_text)
    private val countView = itemView.findViewById<TextView>(R.id.count)
    private val followButton = itemView.findViewById<VectorTextView>(R.id.follow_button)
    private val followButtonLayout = itemView.findViewById<FrameLayout>(R.id.follow_button_layout)
    private val footerLayout = itemView.findViewById<ViewGroup>(R.id.footer_root_layout)
    private val moreView = itemView.findViewById<TextView>(R.id.more)
    private val outIconView = itemView.findViewById<StaticImageView>(R.id.out_icon)
    private val outNameView = itemView.findViewById<TextView>(R.id.out_name)
    private val episodeRecyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_view_select_episode)
    private val coverBadge = itemView.findViewById<TagView>(R.id.cover_badge)
    /**
     * Created lazily by the two bind methods and kept for the life of the holder so they can be
     * removed again by reference.
     */
    private var gridDecoration: RecyclerView.ItemDecoration? = null
    private var horizontalDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Replaced with a new instance each time episodes are bound.
     */
    private var adapter: EpisodeSelectAdapter? = null
    /**
     * Stays 0 until init runs the calculation.
     */
    private var horizontalSpacing: Int = 0
    private val verticalSpacing: Int = SearchUiUtils.dpToPx(6f)

    init {
        // Space left after six 50dp cells and 12dp of padding on each side, split into five gaps.
        // For example, with widthPixels 1080 and dpToPx scaling by 3: (1080 - 900 - 72) / 5 = 21
        // px.
        horizontalSpacing =
                (itemView.resources.displayMetrics.widthPixels - SearchUiUtils.dpToPx(50f) * 6 - SearchUiUtils.dpToPx(12f) * 2) / 5
        // Every clickable view shares onClick(). The card itself and the play button both fall
        // into its else branch.
        itemView.setOnClickListener(this::onClick)
        followButtonLayout.setOnClickListener(this::onClick)
        footerLayout.setOnClickListener(this::onClick)
        playButton.setOnClickListener(this::onClick)
    }

    /**
     * The two adapters differ only in the style passed to EpisodeSelectAdapter and in the item
     * layout they inflate.
     */
    private class HorizontalEpisodeAdapter : EpisodeSelectAdapter(EpisodeSelectStyle.Horizontal) {
        override fun getLayoutRes(): Int {
            return R.layout.bili_app_item_search_result_pgc_child_episode_horizontal
        }
    }

    private class GridEpisodeAdapter : EpisodeSelectAdapter(EpisodeSelectStyle.Grid) {

        override fun getLayoutRes(): Int {
            return R.layout.bili_app_item_search_result_pgc_child_episode_grid
        }

    }


    companion object Factory {
        fun create(parent: ViewGroup,
                   typeInfoMap: HashMap<Int, SearchResultAll.NavInfo>): BangumiResultHolder {
            val inflater = LayoutInflater.from(parent.context)
            // attachToRoot is false because the RecyclerView attaches the item view itself.
            return BangumiResultHolder(inflater.inflate(R.layout.bili_app_item_search_result_pgc, parent, false), typeInfoMap)
        }

        /**
         * 添加打点参数
         *
         * @param >intentFrom      5
         * @param >intentFromSpmid from_spmid	String	默认值：`search.search-result.0.0`
         */
        fun buildUriWithFrom(uri: String, from: String = "5", fromSpmid: String = "search.search-result.0.0"): Uri {
            return Uri.parse(uri)
                    .buildUpon()
                    .appendQueryParameter("intentFrom", from)
                    .appendQueryParameter("from_spmid", fromSpmid)
                    .build()
        }
    }
}
