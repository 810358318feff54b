/*
 * Binds one show or film search-result card to its views and turns taps on it into navigation,
 * follow requests and tracking events. bind fills the cover, badge, title, the year/type/area
 * line, the source row, the play button, the follow button and the rating. It then hands the
 * episode strip to bindGridEpisodes or bindHorizontalEpisodes, depending on the item's selection
 * style. The bound item is kept in bangumiItem and its adapter position in itemPosition, and the
 * click handlers, referer lookup and follow code all read that state, so bind must run before any
 * tap is handled. onClick sorts taps by view id into the footer's more page, a follow toggle, or
 * opening the item's link. The footer and link paths always report the tap as a SearchTrackEvent;
 * the follow path does so only when the item has a season id.
 */
package com.bilibili.bangumi.ui.page.search

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.BangumiRouter
import app.player.CallbackViewHolder
import app.player.CountFormatter2
import app.player.DateFormatter
import app.player.DensityUtils
import app.player.InfoEyesReporter
import app.player.ItemAdapter
import app.player.PageKeys
import app.player.R
import app.player.SearchTrackEvent
import app.player.SpannedTextUtils
import app.player.ThemePreferences
import app.player.ThemeUtils
import app.player.ToastHelper
import app.player.isSeries

import com.bilibili.app.comm.list.widget.tag.TagView
import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.search.BangumiSearchItem
import com.bilibili.bangumi.data.page.search.EpisodeSelectStyle
import com.bilibili.bangumi.data.page.search.SeasonFollowApi
import com.bilibili.bangumi.data.page.search.SearchEpisode
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.router.Router
import com.bilibili.magicasakura.widgets.TintTextView

import java.lang.ref.WeakReference

import rx.android.schedulers.AndroidSchedulers

/**
 * One holder is reused for many items as the list scrolls. Every view is looked up once here, and
 * bind must reset each view's visibility on every pass so that state from an earlier item never
 * shows through.
 */
class BangumiSearchViewHolder(itemView: View, adapter: ItemAdapter, fragment: SearchFragment) : CallbackViewHolder(itemView, adapter) {
    private val coverImage = itemView.findViewById<StaticImageView>(R.id.cover)
    private val titleView = itemView.findViewById<TextView>(R.id.title)
    private val yearView = itemView.findViewById<TextView>(R.id.year)
    private val typeView = itemView.findViewById<TextView>(R.id.type)
    private val divider1 = itemView.findViewById<View>(R.id.divider_1)
    private val divider2 = itemView.findViewById<View>(R.id.divider_2)
    private val areaView = itemView.findViewById<TextView>(R.id.area)
    private val tagView = itemView.findViewById<TextView>(R.id.tag)
    private val playButton = itemView.findViewById<TextView>(R.id.play_button)
    private val scoreView = itemView.findViewById<TextView>(R.id.score)
    private val scoreTextView = itemView.findViewById<View>(R.id.score_text)
    private val countView = itemView.findViewById<TextView>(R.id.count)
    private val followButton = itemView.findViewById<TintTextView>(R.id.follow_button)
    private val followIcon = itemView.findViewById<ScalableImageView>(R.id.iv_follow)
    private val followButtonLayout = itemView.findViewById<LinearLayout>(R.id.follow_button_layout)
    private val footerRootLayout = itemView.findViewById<ViewGroup>(R.id.footer_root_layout)
    private val moreView = itemView.findViewById<TextView>(R.id.more)
    private val outIcon = itemView.findViewById<StaticImageView>(R.id.out_icon)
    private val outNameView = itemView.findViewById<TextView>(R.id.out_name)
    private val episodeRecyclerView =
        itemView.findViewById<RecyclerView>(R.id.recycler_view_select_episode)
    private val coverBadge = itemView.findViewById<TagView>(R.id.cover_badge)
    /**
     * Held weakly so the holder does not keep the fragment alive; when it is gone, the track
     * source in events falls back to an empty string.
     */
    private val fragmentRef = WeakReference<SearchFragment>(fragment)
    private val sixteenDpPx = DensityUtils.dpToPx(16f)
    /**
     * Set on every bind. Until the first bind, any method that reads it throws because the
     * lateinit property is uninitialized.
     */
    private lateinit var bangumiItem: BangumiSearchItem
    private var episodeAdapter: EpisodeAdapter? = null
    /**
     * Raw adapter position from bind; follow and link events report it unchanged, not shifted to
     * start at 1.
     */
    private var itemPosition = 0
    /**
     * Both decorations are built lazily and cached for this holder, then removed and re-added on
     * each bind so they never stack on the episode list.
     */
    private var gridDecoration: RecyclerView.ItemDecoration? =
        null
    private var horizontalDecoration: RecyclerView.ItemDecoration? =
        null

    /**
     * Gap between grid cells, computed once in init from the screen width.
     */
    private var gridSpacing = 0
    private var verticalSpacing = 0

    init {
        itemView.setOnClickListener(::onClick)
        followButtonLayout.setOnClickListener(::onClick)
        footerRootLayout.setOnClickListener(::onClick)
        playButton.setOnClickListener(::onClick)

        val metrics = itemView.resources.displayMetrics
        // Fits six 50dp cells with 12dp margins on each side and spreads the leftover width over
        // the five gaps. For example, at 1080px wide and 3px per dp: (1080 - 900 - 72) / 5 = 21px,
        // with integer division dropping the remainder.
        gridSpacing =
            (metrics.widthPixels - DensityUtils.dpToPx(50f) * 6 - DensityUtils.dpToPx(12f) * 2) / 5
        verticalSpacing = DensityUtils.dpToPx(6f)
    }

    companion object {
        fun create(parent: ViewGroup, adapter: ItemAdapter, fragment: SearchFragment): BangumiSearchViewHolder {
            // attachToRoot is false because the RecyclerView attaches the item view itself; parent
            // is only used for layout params.
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.bangumi_item_search_result, parent, false
            )
            return BangumiSearchViewHolder(view, adapter, fragment)
        }
    }

    /**
     * A null item gives the default key. A bangumi media type picks the bangumi search key and any
     * other type the cinema key. If the chosen getter yields null, the elvis also falls back to
     * the default key.
     */
    private fun resolveReferer(item: BangumiSearchItem?): String =
        (if (item != null) {
            if (BangumiSearchItem.isBangumi(item.mediaType)) {
                PageKeys.getBANGUMI_SEARCH()
            } else PageKeys.getCINEMA_SEARCH()
        } else {
            null
        }) ?: PageKeys.getDEFAULT_VALUE()

    fun bind(data: BangumiSearchItem?, position: Int) {
        // A null argument fails this check too, so nothing is rebound and the views keep the
        // previous item's content.
        if (data !is BangumiSearchItem) return

        bangumiItem = data

        itemPosition = position
        // Storing the item on the view lets code holding only the view find the bound data.
        itemView.tag = bangumiItem

        ImageLoader.getInstance().loadImageWithListener(
            bangumiItem.cover,
            coverImage,
            ImageLoadMonitor
        )

        val badges = bangumiItem.badges
        if (!badges.isNullOrEmpty()) {
            // Only the first badge is shown; any further badges are ignored.
            val badge = bangumiItem.badges?.getOrNull(0);
            //处理后端返回的badge 为空[]或者badgeConfig.text为空["",...]的情况
            if (badge == null || badge.text.isNullOrBlank()) {
                coverBadge.visibility = View.GONE
            } else {
                coverBadge.createTagParams()
                    .setText(badge.text)
                    .setTextFillColor(badge.textColor)
                    .setTextTintColor(badge.textColorNight)
                    .setBackgroundFillColor(badge.bgColor)
                    .setBackgroundTintColor(badge.bgColorNight)
                    .setBorderFillColor(badge.borderColor)
                    .setBorderTintColor(badge.borderColorNight)
                    .setStrokeWidth(badge.bgStyle)
                    .applyToView()

                coverBadge.visibility = View.VISIBLE
            }
        } else {
            coverBadge.visibility = View.GONE
        }


        titleView.text = SpannedTextUtils.toSpanned(itemView.context, bangumiItem.title)

        //构建第二行的"年份 分类名称 地区名称"
        val typeStr = bangumiItem.seasonTypeName
        // A ptime of zero or less means no year, so the year view is hidden instead of showing a
        // formatted zero.
        val hasYear = bangumiItem.ptime > 0
        val hasSeasonType = !typeStr.isNullOrBlank()
        val hasArea = !bangumiItem.area.isNullOrBlank()

        if (hasYear) {
            yearView.text = DateFormatter.formatYear(bangumiItem.ptime)
            yearView.visibility = View.VISIBLE
        } else {
            yearView.visibility = View.GONE
        }


        if (hasSeasonType) {
            typeView.text = typeStr
            typeView.visibility = View.VISIBLE
        } else {
            typeView.visibility = View.GONE
        }


        if (hasArea) {
            areaView.text = bangumiItem.area
            areaView.visibility = View.VISIBLE
        } else {
            areaView.visibility = View.GONE
        }

        // The first divider sits between year and type, so it needs both. For example, year and
        // area without a type hides it, while the second divider still shows.
        divider1.visibility = if (hasYear && hasSeasonType) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The second divider goes before the area, so it needs the area plus at least one of year
        // or type to its left.
        divider2.visibility = if (hasArea && (hasYear || hasSeasonType)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // Results from outside sources get a one-line title and show the source icon and name in
        // place of the label tag; other results allow two title lines.
        if (bangumiItem.isOutSearch) {
            titleView.maxLines = 1
            ImageLoader.getInstance().loadImageWithListener(
                bangumiItem.outIcon,
                outIcon,
                ImageLoadMonitor
            )
            // In the light theme the source icon is drawn at 70% opacity; in any other theme it is
            // fully opaque.
            outIcon.alpha = when {
                ThemePreferences.isLightTheme(outIcon.context) -> {
                    0.7f
                }
                else -> {
                    1f
                }
            }
            outNameView.text = bangumiItem.outName
            outIcon.visibility = View.VISIBLE
            outNameView.visibility = View.VISIBLE
            tagView.visibility = View.GONE
        } else {
            titleView.maxLines = 2

            outIcon.visibility = View.GONE
            outNameView.visibility = View.GONE

            if (!bangumiItem.label.isNullOrBlank()) {
                tagView.text = SpannedTextUtils.toSpanned(itemView.context, bangumiItem.label)
                tagView.visibility = View.VISIBLE
            } else {
                tagView.visibility = View.GONE
            }
        }

        // Outside results always show a generic play text. Other results show the watch button's
        // own title, but only when both that title and its link are non-blank.
        if (bangumiItem.isOutSearch) {
            playButton.text =
                itemView.resources.getText(R.string.bangumi_search_result_button_play)
            playButton.visibility = View.VISIBLE
        } else {
            val watchButton = bangumiItem.watchButton
            if (watchButton != null && !watchButton.title.isNullOrBlank()) {
                if (!watchButton.link.isNullOrBlank()) { //没有链接地址时不显示按钮
                    playButton.text = watchButton.title
                    playButton.visibility = View.VISIBLE
                } else {
                    playButton.visibility = View.GONE
                }
            } else {
                playButton.visibility = View.GONE
            }
        }

        // Any play state other than zero hides the follow control entirely.
        if (isNotPlaying()) {
            bindFollowButton()
        } else {
            followButtonLayout.visibility = View.GONE
        }

        if (bangumiItem.rating > 0) {
            scoreView.visibility = View.VISIBLE
            scoreTextView.visibility = View.VISIBLE
            countView.visibility = View.VISIBLE
            scoreView.text = bangumiItem.rating.toString()
            countView.text =
                itemView.resources.getString(
                    R.string.bangumi_search_result_rating_count,
                    CountFormatter2.formatCount(bangumiItem.vote)
                )
        } else {
            // INVISIBLE rather than GONE keeps the rating block's space, so the card layout does
            // not shift between rated and unrated items.
            scoreView.visibility = View.INVISIBLE
            scoreTextView.visibility = View.INVISIBLE
            countView.visibility = View.INVISIBLE
        }


        if (bangumiItem.isShowEpisodesSelectLayout) {
            // Resetting the layout manager, adapter and both decorations first ensures a recycled
            // holder does not keep the other style's setup.
            clearEpisodeDecorations()
            // A selection style that matches neither known value hides both the episode list and
            // the footer, as if the layout were switched off.
            when (bangumiItem.selectionStyle) {
                EpisodeSelectStyle.Grid.value -> {
                    bindGridEpisodes()
                }
                EpisodeSelectStyle.Horizontal.value -> {
                    bindHorizontalEpisodes()
                }
                else -> {
                    episodeRecyclerView.visibility = View.GONE
                    footerRootLayout.visibility = View.GONE
                }
            }
        } else {
            episodeRecyclerView.visibility = View.GONE
            footerRootLayout.visibility = View.GONE
        }
    }

    /**
     * Removing an item decoration that was never added is harmless, so both cached decorations can
     * be removed whichever style was bound last.
     */
    private fun clearEpisodeDecorations() {
        episodeRecyclerView.layoutManager = null
        episodeRecyclerView.adapter = null
        gridDecoration?.let { episodeRecyclerView.removeItemDecoration(it) }
        horizontalDecoration?.let { episodeRecyclerView.removeItemDecoration(it) }
    }

    /**
     * The two style classes differ only in the item layout they inflate and the style passed to
     * EpisodeAdapter.
     */
    private class HorizontalEpisodeStyle : EpisodeAdapter(EpisodeSelectStyle.Horizontal) {
        override fun getLayoutRes(): Int {
            return R.layout.bangumi_widget_search_result_pgc_child_episode_horizontal
        }
    }

    private class GridEpisodeStyle : EpisodeAdapter(EpisodeSelectStyle.Grid) {
        override fun getLayoutRes(): Int {
            return R.layout.bangumi_widget_search_result_pgc_child_episode_grid
        }
    }

    private fun bindHorizontalEpisodes() {
        // The horizontal style stacks its episode rows with a vertical layout manager, one row
        // under another.
        episodeRecyclerView.layoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)

        if (horizontalDecoration == null) {
            horizontalDecoration =
                object :
                    RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(
                        outRect: Rect,
                        view: View, parent: RecyclerView,
                        state: RecyclerView.State
                    ) {
                        super.getItemOffsets(outRect, view, parent, state)
                        // Every row except the first gets verticalSpacing above it, so there is no
                        // gap before the first row.
                        if (parent.getChildAdapterPosition(view) != 0) {
                            outRect.top = verticalSpacing
                        }
                    }
                }
        }
        episodeRecyclerView.addItemDecoration(horizontalDecoration!!)

        // A new adapter is built on every bind, so the click listener always captures this holder
        // and reads the currently bound item.
        episodeAdapter = HorizontalEpisodeStyle()
            .also {
                // This style acts on the epNew argument only. A null epNew or a blank uri does
                // nothing and sends no event.
                it.setOnEpisodeClickListener { searchEpisode, epNew, _ ->
                    val link = epNew?.uri
                    if (!link.isNullOrBlank()) {
                        // intentFrom=5 is appended to the link and also passed as the from value,
                        // so both the link and the router call carry the same source code.
                        val builder = Uri.parse(link).buildUpon()
                            .appendQueryParameter(
                                "intentFrom",
                                5.toString()
                            )
                            .build()
                        BangumiRouter.openUriWithFrom(
                            itemView.context,
                            builder.toString(),
                            5,
                            resolveReferer(bangumiItem)
                        )

                        // The sixth field is the new_ep marker and the eighth is the episode's
                        // 1-based position, taken from the indexes assigned below.
                        val eventBuilder = SearchTrackEvent(
                            bangumiItem.keyword ?: "",
                            bangumiItem.trackId ?: "",
                            fragmentRef.get()?.getTrackSource() ?: "",
                            bangumiItem.param ?: "",
                            "ep,${epNew.param}",
                            "new_ep", // 剧集标识
                            "",
                            (epNew.position + 1).toString(),// 从1开始
                            "flow.search-list-result.card-field.0.click"
                        )
                        InfoEyesReporter.send(eventBuilder)
                    }
                }
            }
        episodeRecyclerView.adapter = episodeAdapter

        val newEpisodes = bangumiItem.episodesNew
        if (!newEpisodes.isNullOrEmpty()) {
            episodeRecyclerView.visibility = View.VISIBLE
            // Positions are written into the episode objects before they reach the adapter, so a
            // click can report where the episode sits in the list.
            var index = 0
            newEpisodes.forEach { it.position = index++ }
            episodeAdapter?.setHorizontalEpisodes(bangumiItem.episodesNew)
        } else {
            episodeRecyclerView.visibility = View.GONE
        }

        // The footer text comes from checkMore's content; a null checkMore leaves the text empty
        // while the footer is still shown.
        if (bangumiItem.showFooterMore()) {
            moreView.text = bangumiItem.checkMore?.content
            footerRootLayout.visibility = View.VISIBLE
        } else {
            footerRootLayout.visibility = View.GONE
        }
    }

    private fun bindGridEpisodes() {
        // The grid style never shows the footer; its collapsed "..." cell opens the full episode
        // list instead.
        footerRootLayout.visibility = View.GONE

        episodeRecyclerView.layoutManager =
            LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)

        if (gridDecoration == null) {
            gridDecoration = object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(
                    outRect: Rect,
                    view: View, parent: RecyclerView,
                    state: RecyclerView.State
                ) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each cell except the one whose adapter position equals the value from
                    // state.f() gets gridSpacing on its right.
                    if (parent.getChildAdapterPosition(view) != state.f()) {
                        outRect.right = gridSpacing
                    }
                }
            }
        }

        episodeRecyclerView.addItemDecoration(gridDecoration!!)

        episodeAdapter = GridEpisodeStyle().also {
            it.setOnEpisodeClickListener { searchEpisode, _, position ->
                searchEpisode ?: return@setOnEpisodeClickListener

                //剧集超过6个时, 位置2为折叠后的"..."项
                val isMoreClick = (bangumiItem.episodes?.size ?: 0) > 6 && position == 2

                // The more cell is recognised only by position 2 when the full list has more than
                // six episodes, matching the collapsed layout built below.
                if (isMoreClick) {
                    // Series media types report bgm_media as the link type and all others report
                    // pgc_media, the same rule the footer click uses.
                    val linkType = if (bangumiItem.mediaType.isSeries()) {
                        "bgm_media"
                    } else {
                        "pgc_media"
                    }

                    // The router may not resolve the route, in which case it returns null and no
                    // activity is started, though the tap is still reported below.
                    val intent: Intent? =
                        Router.global().withContext(itemView.context)
                            .withExtra("title", SpannedTextUtils.toPlainText(itemView.context, bangumiItem.title))
                            .withExtra("keyword", bangumiItem.keyword)
                            .withExtra("trackid", bangumiItem.trackId)
                            .withExtra("linktype", linkType)
                            .withExtra("season_id", bangumiItem.seasonId)
                            .withExtra("param", bangumiItem.param)
                            .get("bilibili://search/bangumi-episodes/grid/:id")

                    if (intent != null) {
                        itemView.context.startActivity(intent)
                    }
                } else {
                    val link = searchEpisode.uri
                    // A normal cell with a blank uri returns here, before the tracking event, so
                    // such taps are not reported.
                    if (link.isNullOrBlank()) {
                        return@setOnEpisodeClickListener
                    }

                    val builder = Uri.parse(link).buildUpon()
                        .appendQueryParameter(
                            "intentFrom",
                            5.toString()
                        ).build()

                    BangumiRouter.openUriWithFrom(
                        itemView.context,
                        builder.toString(),
                        5,
                        resolveReferer(bangumiItem)
                    )

                }

                // Reached after a more click or after a normal cell has been opened. A more click
                // leaves the episode and position fields empty; a normal click reports the episode
                // param and its 1-based original position.
                val eventBuilder = SearchTrackEvent(
                    bangumiItem.keyword ?: "",
                    bangumiItem.trackId ?: "",
                    fragmentRef.get()?.getTrackSource() ?: "",
                    bangumiItem.param ?: "",
                    if (isMoreClick) "" else "ep,${searchEpisode.param}",//更多点击需要为空
                    "",
                    "",
                    if (isMoreClick) "" else (searchEpisode.position + 1).toString(),// 从1开始 //更多点击需要为空
                    "flow.search-list-result.card-field.0.click"
                )
                InfoEyesReporter.send(eventBuilder)
            }
        }
        episodeRecyclerView.adapter = episodeAdapter

        // The grid is shown only when isSelection is exactly 1 and there is at least one episode;
        // any other case hides the list.
        if (bangumiItem.isSelection == 1 && !bangumiItem.episodes.isNullOrEmpty()) {
            episodeRecyclerView.visibility = View.VISIBLE

            val episodesItemList = mutableListOf<SearchEpisode>()
            var episodePosition = 0
            // Positions are assigned over the full list before filtering, so cells kept after
            // collapsing still report their original place.
            bangumiItem.episodes?.forEach { it.position = episodePosition++ }

            bangumiItem.episodes?.let { episodes ->
                if (episodes.size > 6) {
                    // Keeps the first two and last three episodes. For example, with 10 episodes,
                    // indexes 0, 1, 7, 8 and 9 are kept, and the placeholder is then inserted at
                    // slot 2, giving six cells: 1, 2, ..., 8, 9, 10.
                    val tempList = episodes.filterIndexed { index, _ ->
                        index < 2 || index >= episodes.size - 3
                    }
                    episodesItemList.addAll(tempList)
                    //占位项, 点击时跳转到全部剧集页
                    val fakeEpisode = SearchEpisode().also {
                        it.index = "..."
                        it.param = "0" // 占位值
                    }
                    // Inserting at index 2 puts the placeholder between the head and tail, which
                    // is what the position-2 check in the click listener relies on.
                    episodesItemList.add(2, fakeEpisode)
                } else {
                    episodesItemList.addAll(episodes)
                }
                episodeAdapter?.setGridEpisodes(episodesItemList)
            }
        } else {
            episodeRecyclerView.visibility = View.GONE
        }
    }

    /**
     * Called from bind and again after a successful follow toggle, so it must fully set the button
     * from the current isAtten value.
     */
    private fun bindFollowButton() {

        val isSeries = bangumiItem.mediaType.isSeries()

        // Outside results and items missing either the selected or unselected server text get no
        // follow control at all.
        if (bangumiItem.isOutSearch ||
            bangumiItem.followButton?.texts?.selected.isNullOrEmpty() ||
            bangumiItem.followButton?.texts?.unselect.isNullOrEmpty()
        ) {
            followButtonLayout.visibility = View.GONE
        } else {
            // Only an isAtten of exactly 1 counts as followed; any other value is treated as not
            // followed.
            val isFollow = bangumiItem.isAtten == 1

            var dayColorResId: Int
            var iconResId: Int
            var textResId: Int

            // Followed state passes icon id 0, so no vector is tinted and the icon view is later
            // hidden. Unfollowed state passes the chase icon and white text.
            if (isFollow) {
                iconResId = 0
                dayColorResId = R.color.daynight_color_text_supplementary_dark
                textResId = if (isSeries)
                    R.string.bangumi_search_result_followed
                else
                    R.string.bangumi_search_result_collected

            } else {
                iconResId = R.drawable.ic_vector_info_chase_number
                dayColorResId = R.color.daynight_color_text_button_white
                textResId = if (isSeries)
                    R.string.bangumi_search_result_follow
                else
                    R.string.bangumi_search_result_collect

            }

            followButton.setTextColorById(dayColorResId)
            // A dark grey background marks the followed state and the secondary colour marks the
            // unfollowed one.
            followButtonLayout.setBackgroundResource(
                if (isFollow)
                    R.drawable.shape_bangumi_roundrect_dark_grey_radius_2
                else
                    R.drawable.shape_bangumi_roundrect_secondary_solid_radius_2
            )

            updateFollowButton(isFollow, textResId, iconResId, dayColorResId)

            followButtonLayout.visibility = View.VISIBLE
            followButton.visibility = View.VISIBLE
        }
    }

    /**
     * defaultText is a string resource id, resId a drawable id, where 0 means no tint, and colorId
     * a colour resource id for the icon tint.
     */
    private fun updateFollowButton(
        isFollow: Boolean,
        defaultText: Int,
        resId: Int,
        colorId: Int
    ) {

        val buttonText = itemView.context?.getText(defaultText)
        val uri = bangumiItem.followButton?.icon
        val selectedText = bangumiItem.followButton?.texts?.selected
        val unselectText = bangumiItem.followButton?.texts?.unselect

        // Server-provided texts take priority for each state; the resource string is the fallback
        // when the matching server text is empty.
        followButton.text = when {
            isFollow && !selectedText.isNullOrEmpty() -> {
                selectedText
            }
            !isFollow && !unselectText.isNullOrEmpty() -> {
                unselectText
            }
            else -> {
                buttonText
            }
        }

        followIcon.visibility = View.VISIBLE

        // The tinted vector is handed to the icon view first, then for unfollowed items the remote
        // icon from followButton is loaded into the same view.
        if (resId > 0) {
            tintIcon(followIcon, resId, colorId)
        }
        if (!isFollow) {
            ImageLoader.getInstance().loadImage(
                uri,
                followIcon as ImageView
            )
        } else {
            followIcon.visibility = View.GONE
        }
    }

    /**
     * If the vector resource cannot be created, the view's drawables are left unchanged.
     */
    private fun tintIcon(view: ScalableImageView, resId: Int, colorId: Int) {
        val vectorDrawable = VectorDrawableCompat.create(view.resources, resId, null)
        if (vectorDrawable != null) {
            // 给 VectorDrawable 设置颜色。其中 mutate 方法标识该 drawable 只是一个状态，不会影响其他地方使用其原色
            val drawable = DrawableCompat.wrap(vectorDrawable)
            // From Lollipop on, the wrapped drawable is tinted directly; older versions use a
            // colour filter in SRC_IN mode, which paints the icon's shape in the given colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(drawable.mutate(), ThemeUtils.getColorById(view.context, colorId))
            } else {
                drawable.mutate().setColorFilter(
                    ThemeUtils.getColorById(view.context, colorId),
                    PorterDuff.Mode.SRC_IN
                )
            }
            // The same tinted drawable is passed to both hierarchy calls.
            val hierarchy = view.hierarchy
            hierarchy.b(drawable)
            hierarchy.c(drawable)
        }
    }

    /**
     * A play state of zero is the only state in which the follow control may be shown.
     */
    private fun isNotPlaying() = bangumiItem.playState == 0

    /**
     * Registered for the whole card, the follow layout, the footer and the play button. Any id
     * other than the footer or the follow layout, including the card itself, takes the open-link
     * path.
     */
    private fun onClick(v: View) {

        if (v.id == R.id.footer_root_layout) {
            val linkType = if (bangumiItem.mediaType.isSeries()) "bgm_media" else "pgc_media"

            // When checkMore has no uri, the default horizontal episode-list route is used; the
            // extras are the same as for the grid's more cell.
            val intent = Router.global().withContext(itemView.context)
                .withExtra("title", SpannedTextUtils.toPlainText(itemView.context, bangumiItem.title ?: ""))
                .withExtra("keyword", bangumiItem.keyword)
                .withExtra("trackid", bangumiItem.trackId)
                .withExtra("linktype", linkType)
                .withExtra("season_id", bangumiItem.seasonId)
                .withExtra("param", bangumiItem.param)
                .get(
                    bangumiItem.checkMore?.uri
                        ?: "bilibili://search/bangumi-episodes/horizontal/:id"
                ) as Intent?
            if (intent != null) {
                itemView.context.startActivity(intent)
            }
            // The footer always reports a new_ep tap with empty episode and position fields,
            // whether or not an activity was started.
            val eventBuilder = SearchTrackEvent(
                bangumiItem.keyword ?: "",
                bangumiItem.trackId ?: "",
                fragmentRef.get()?.getTrackSource() ?: "",
                bangumiItem.param ?: "",
                "",//更多点击需要为空
                "new_ep",
                "",
                "",//更多点击需要为空
                "flow.search-list-result.card-field.0.click"
            )
            InfoEyesReporter.send(eventBuilder)

        } else if (v.id == R.id.follow_button_layout) {
            // Logged-out users are sent to login and nothing else happens, including no tracking
            // event.
            val account = BiliAccount.get(itemView.context)
            if (!account.isLoggedIn) {
                BangumiRouter.openLogin(itemView.context)
                return
            }
            // The follow state is captured before the request. On success isAtten is flipped from
            // this value and the button is rebound if the holder still shows that item.
            val isFollowed = bangumiItem.isAtten == 1
            val followItem = bangumiItem
            // With a null seasonId no request is made and no event is sent.
            bangumiItem.seasonId?.let {
                SeasonFollowApi.toggleFollow(isFollowed, it)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // The item captured before the request is updated, not whatever item the
                        // holder shows now, so a recycled holder does not change another item's
                        // state.
                        val toast = if (isFollowed) {
                            followItem.isAtten = 0
                            v.context.getString(R.string.bangumi_search_unsubscribe_success)
                        } else {
                            followItem.isAtten = 1
                            if (followItem.mediaType.isSeries()) {
                                v.context.getString(R.string.bangumi_search_subscribe_success)
                            } else {
                                v.context.getString(R.string.bangumi_search_favorite_success)
                            }
                        }
                        // A non-empty toast from the response is shown instead of the local
                        // success message.
                        if (it?.toast.isNullOrEmpty()) {
                            ToastHelper.showLong(v.context, toast)
                        } else {
                            ToastHelper.showLong(v.context, it.toast)
                        }
                        // Reference equality checks that the holder still shows the same item; if
                        // it has been rebound, only the data changes and the views are left alone.
                        if (bangumiItem === followItem) {
                            bindFollowButton()
                        }
                    }, {
                        // On failure isAtten is left unchanged, so the button keeps its old state.
                        ToastHelper.showLong(
                            v.context,
                            R.string.bangumi_hot_recommend_follow_fail
                        )
                    })

                // Sent at once, without waiting for the response. It reports follow or unfollow
                // from the state before the toggle and uses the follow button's status report
                // field.
                val eventBuilder = SearchTrackEvent(
                    bangumiItem.keyword ?: "",
                    bangumiItem.trackId ?: "",
                    fragmentRef.get()?.getTrackSource() ?: "",
                    bangumiItem.param ?: "",
                    if (isFollowed) "unfollow" else "follow",
                    bangumiItem.followButton?.statusReport ?: "",
                    "",
                    itemPosition.toString(),
                    "flow.search-list-result.card-field.0.click"
                )
                InfoEyesReporter.send(eventBuilder)
            }
        } else {
            // Normalising empty strings to null makes the elvis chain below fall through to the
            // next source; an empty string would otherwise be picked as the link. These writes
            // change the shared item.
            var link: String?

            //空字符串统一置为null
            if (bangumiItem.watchButton?.link == "") {
                bangumiItem.watchButton?.link = null
            }

            if (bangumiItem.outUrl == "") {
                bangumiItem.outUrl = null
            }

            if (bangumiItem.uri == "") {
                bangumiItem.uri = null
            }

            // Precedence is the watch button link, then outUrl, then the item uri. For example,
            // with no watch link but an outUrl, the outUrl opens and uri is ignored.
            link = bangumiItem.watchButton?.link ?: bangumiItem.outUrl

            val uri = bangumiItem.uri

            if (!link.isNullOrEmpty()) {
                val linkResult = Uri.parse(link).buildUpon().build().toString()
                // Outside results open with from code 5 and the rest with 0; the link is passed
                // through without adding intentFrom.
                BangumiRouter.openUriWithFrom(
                    v.context,
                    linkResult,
                    if (bangumiItem.isOutSearch) 5 else 0,
                    resolveReferer(bangumiItem)
                )
            } else if (!uri.isNullOrEmpty()) {
                // Only this fallback adds intentFrom=5 to the uri, and it always uses from code 5.
                val builder = Uri.parse(uri).buildUpon()
                    .appendQueryParameter("intentFrom", 5.toString())
                    .build()
                BangumiRouter.openUriWithFrom(
                    v.context,
                    builder.toString(),
                    5,
                    resolveReferer(bangumiItem)
                )
                // link now holds whatever was opened, or null, and is reported as the event's
                // sixth field.
                link = uri
            } else {
                link = null
            }

            // The tapped view decides the action field: info for the play button and empty for a
            // tap on the card itself.
            val isButtonPlay = v.id == R.id.play_button

            val eventBuilder = SearchTrackEvent(
                bangumiItem.keyword ?: "",
                bangumiItem.trackId ?: "",
                fragmentRef.get()?.getTrackSource() ?: "",
                bangumiItem.param ?: "",
                if (isButtonPlay) "info" else "",//正片播放入口才能带info
                link ?: "",
                "",
                itemPosition.toString(),
                "flow.search-list-result.card-field.0.click"
            )
            InfoEyesReporter.send(eventBuilder)

        }
    }
}
