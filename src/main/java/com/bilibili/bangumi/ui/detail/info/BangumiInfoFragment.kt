/*
 * Shows the info page for the season held in the activity's shared BangumiDetailViewModel: cover,
 * title, badge, type and area, air date, rating, original name, aliases, style tags, cast and
 * staff, and the intro. onCreate gets the view model, onViewCreated caches every view reference in
 * bindViews and then fills them through updateContent, which hands each section to its own bind
 * method. This order matters because every bind step writes through the cached fields. The
 * fragment is itself the click listener and the expand listener, so all taps and expand changes
 * arrive at onClick and onExpandChanged and are told apart by view id.
 */
package com.bilibili.bangumi.ui.detail.info

import android.arch.lifecycle.ViewModelProviders
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.player.AnalyticsUtils
import app.player.BangumiHelper
import app.player.BangumiRouter
import app.player.CountFormatter2
import app.player.ResourceIds2.ColorIds
import app.player.ResourceIds2.Id
import app.player.ResourceIds2.LayoutIds
import app.player.ResourceIds2.Strings

import com.bilibili.bangumi.data.common.monitor.ImageLoadMonitor
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.logic.page.detail.BangumiDetailViewModel
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.bangumi.ui.widget.ExpandableTextLayout
import tv.danmaku.biliplayer.features.interact.widgets.ratingbar.ReviewRatingBar
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.magicasakura.widgets.TintTextView

import kotlin.math.min

import tv.danmaku.bili.widget.TagFlowLayout

/**
 * Used as the click listener for the rating area, the role and staff text areas and each style
 * tag, and as the expand listener for both expandable text blocks.
 */
class BangumiInfoFragment : BaseFragment(), View.OnClickListener, ExpandableTextLayout.OnExpandListener {
    /**
     * Comes from ViewModelProviders.of(activity), so other fragments of the same activity share
     * this instance and its currentSeason. It stays null if no activity was attached in onCreate,
     * and then updateContent binds nothing.
     */
    private var viewModel: BangumiDetailViewModel? = null

    private var intro: TextView? = null
    private var expandRoleLayout: View? = null
    private var expandActorLayout: View? = null
    private var expandRoleHint: TextView? = null
    private var expandActorsHint: TextView? = null
    private var expandRoleArrow: ImageView? = null
    private var expandActorsArrow: ImageView? = null
    private var originNameLayout: View? = null
    private var aliasLayout: View? = null
    private var viewStyleLayout: View? = null

    /**
     * Target of scrollToTop.
     */
    private var scrollView: NestedScrollView? = null

    //header
    private var tagFlowLayout: TagFlowLayout? = null
    private var coverImage: ScalableImageView? = null
    private var seasonTitle: TextView? = null
    private var type: TextView? = null
    private var badge: TextView? = null
    private var divider: View? = null
    private var area: TextView? = null
    private var date: TextView? = null
    private var mark: TextView? = null

    //分数
    private var score: TextView? = null
    private var people: TextView? = null
    private var ratingBar: ReviewRatingBar? = null
    private var ratingLayout: View? = null

    // 别名
    private var originName: TextView? = null
    private var alias: TextView? = null

    // 演职员
    private var actorsLayout: View? = null
    private var actorsRecycler: RecyclerView? = null
    private var roleInfoLayout: View? = null
    private var actorsInfoLayout: View? = null
    private var roleInfoExpand: ExpandableTextLayout? = null
    private var actorInfoExpand: ExpandableTextLayout? = null
    private var roleInfoTitle: TextView? = null
    private var actorInfoTitle: TextView? = null

    private var introHeader: TextView? = null

    /**
     * Runs before onViewCreated, so viewModel is already set when updateContent reads the season.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity != null) {
            viewModel = ViewModelProviders.of(activity!!).get(BangumiDetailViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(LayoutIds.bangumi_fragment_info, container, false)


    /**
     * bindViews must run before updateContent, since updateContent and its helpers write only
     * through the fields that bindViews assigns.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        updateContent()
    }

    /**
     * Every later lookup is a safe call, so a view missing from the layout leaves its field null
     * and its binding is skipped without a crash.
     */
    fun bindViews(view: View) {
        scrollView = view.findViewById(Id.scroll_view)
        tagFlowLayout = view.findViewById(Id.tag_view_style)
        coverImage = view.findViewById(Id.iv_cover)
        seasonTitle = view.findViewById(Id.season_title)
        type = view.findViewById(Id.tv_type)
        badge = view.findViewById(Id.tv_badge)
        divider = view.findViewById(Id.divider)
        area = view.findViewById(Id.tv_area)
        date = view.findViewById(Id.tv_date)
        mark = view.findViewById(Id.tv_mark)

        score = view.findViewById(Id.tv_score)
        people = view.findViewById(Id.tv_people)
        ratingBar = view.findViewById(Id.rating)
        ratingLayout = view.findViewById(Id.rating_layout)

        originName = view.findViewById(Id.tv_origin_name)
        alias = view.findViewById(Id.tv_alias)

        actorsLayout = view.findViewById(Id.ll_actors)
        actorsRecycler = view.findViewById(Id.recycler_view_actors)
        roleInfoLayout = view.findViewById(Id.ll_role_info)
        actorsInfoLayout = view.findViewById(Id.ll_actors_info)
        roleInfoTitle = view.findViewById(Id.tv_role_info_title)
        actorInfoTitle = view.findViewById(Id.tv_actor_info_title)

        roleInfoExpand = view.findViewById(Id.expand_role_info)
        actorInfoExpand = view.findViewById(Id.expand_actor_info)

        introHeader = view.findViewById(Id.tv_intro_header)

        intro = view.findViewById(Id.tv_intro)

        expandRoleLayout = view.findViewById(Id.ll_expand_role)
        expandActorLayout = view.findViewById(Id.ll_expand_actor)
        expandRoleHint = view.findViewById(Id.tv_expand_role_hint)
        expandActorsHint = view.findViewById(Id.tv_expand_actors_hint)
        expandRoleArrow = view.findViewById(Id.iv_expand_role_arrow)
        expandActorsArrow = view.findViewById(Id.iv_expand_actors_arrow)
        originNameLayout = view.findViewById(Id.ll_origin_name)
        aliasLayout = view.findViewById(Id.ll_alias)
        viewStyleLayout = view.findViewById(Id.ll_view_style)

        // The tag row gets a limit of 2, and both expandable blocks get 3 before they receive text
        // in bindCelebrity.
        tagFlowLayout?.setMaxLines(2)
        roleInfoExpand?.setLines(3)
        actorInfoExpand?.setLines(3)
        // Links each expandable block to the layout holding its "more" hint and arrow.
        roleInfoExpand?.setExpandToggleView(expandRoleLayout)
        actorInfoExpand?.setExpandToggleView(expandActorLayout)

        // These three views route to onClick. Style tags are wired one by one in addStyleTag.
        ratingLayout?.setOnClickListener(this)
        roleInfoLayout?.setOnClickListener(this)
        actorsInfoLayout?.setOnClickListener(this)

        roleInfoExpand?.setOnExpandListener(this)
        actorInfoExpand?.setOnExpandListener(this)

        // Cast members scroll in one horizontal row.
        actorsRecycler?.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        // Spacing per adapter position, using 6dp and 16dp. With 5 items, position 0 gets left
        // 6dp, positions 1 to 3 get left 16dp, and position 4 gets left 16dp plus right 6dp. With
        // a single item, position 0 also equals itemCount - 1, but the first branch wins, so it
        // gets no right margin. No offset is set while the adapter is null.
        actorsRecycler?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                super.getItemOffsets(outRect, view, parent, state)
                val childAdapterPosition = parent.getChildAdapterPosition(view)
                val adapter = parent.adapter
                if (adapter != null) {
                    val adapterItemCount = adapter.itemCount - 1
                    if (childAdapterPosition == 0) {
                        outRect.left = BangumiHelper.dpToPx(context, 6f)
                    } else if (childAdapterPosition == adapterItemCount) {
                        outRect.right = BangumiHelper.dpToPx(context, 6f) // last item
                        outRect.left = BangumiHelper.dpToPx(context, 16f)
                    } else {
                        outRect.left = BangumiHelper.dpToPx(context, 16f)
                    }
                }
            }
        })
    }

    private fun updateContent() {
        // With no view model or no current season, the views keep their layout defaults.
        val season = viewModel?.currentSeason ?: return
        bindHeader(season)

        // Each optional name row is hidden as a whole when its text is null or empty, so no empty
        // label shows.
        if (!TextUtils.isEmpty(season.originName)) {
            originName?.text = season.originName
            originNameLayout?.visibility = View.VISIBLE
        } else {
            originNameLayout?.visibility = View.GONE
        }

        if (!TextUtils.isEmpty(season.alias)) {
            alias?.text = season.alias
            aliasLayout?.visibility = View.VISIBLE
        } else {
            aliasLayout?.visibility = View.GONE
        }

        bindStyles(season)

        bindCelebrity(season)

        // The intro text is set even when empty, and only its header is hidden, leaving an empty
        // TextView.
        if (TextUtils.isEmpty(season.evaluate)) {
            introHeader?.visibility = View.GONE
        } else {
            introHeader?.visibility = View.VISIBLE
        }
        intro?.text = season.evaluate
    }

    private fun bindHeader(season: BangumiUniformSeason) {
        // ImageLoadMonitor is passed as the load listener for the cover.
        ImageLoader.getInstance().loadImageWithListener(season.cover, coverImage, ImageLoadMonitor)
        seasonTitle?.text = season.seasonTitle
        val rights = season.rights
        if (!TextUtils.isEmpty(rights?.copyrightName)) {
            badge?.visibility = View.VISIBLE
            badge?.text = rights?.copyrightName
        } else {
            badge?.visibility = View.GONE
        }
        //地区，类型信息根据有无分别处理
        bindTypeInfo(season.typeName, BangumiSeasonHelper.getAreaNames(season))

        //播出时间
        val publish = season.publish
        // A null publish hides both the date and the mark, because each safe call yields null.
        if (TextUtils.isEmpty(publish?.releaseDateShow)) {
            date?.visibility = View.GONE
        } else {
            date?.visibility = View.VISIBLE
            date?.text = publish?.releaseDateShow
        }
        //播出标记
        if (!TextUtils.isEmpty(publish?.timeLengthShow)) {
            mark?.visibility = View.VISIBLE
            mark?.text = publish?.timeLengthShow
        } else {
            mark?.visibility = View.GONE
        }

        bindReview(season)
    }

    /**
     * The divider starts visible and is hidden if either value is missing, so it shows only
     * between a type and an area that both have text. With typeName "TV" and an empty area, the
     * type shows and the divider and area are hidden.
     */
    private fun bindTypeInfo(typeName: String?, areaNames: String?) {
        divider?.visibility = View.VISIBLE
        if (TextUtils.isEmpty(typeName)) {
            divider?.visibility = View.GONE
            type?.visibility = View.GONE
        } else {
            type?.visibility = View.VISIBLE
            type?.text = typeName
        }

        if (TextUtils.isEmpty(areaNames)) {
            divider?.visibility = View.GONE
            area?.visibility = View.GONE
        } else {
            area?.visibility = View.VISIBLE
            area?.text = areaNames
        }
    }

    /**
     * The rating bar is hidden first, and only the "has a score" branch makes it visible again, so
     * both no-score branches leave it hidden even though they set its rating to 0.
     */
    private fun bindReview(season: BangumiUniformSeason) {
        ratingBar?.visibility = View.GONE
        val rights = season.rights
        val publish = season.publish
        val rating = season.rating
        // A null rights object is treated the same as reviews not being allowed.
        if (rights != null && rights.allowReview) {    // Check whether reviews are allowed
            // Not-yet-aired takes priority: an unstarted season shows the no-score text even when
            // rating holds a score.
            if (publish != null && !publish.isStarted) {//"今短期内播出"
                score?.setText(Strings.bangumi_review_no_score)
                score?.setTextColor(resources.getColor(ColorIds.bangumi_hint_text_color))
                score?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                ratingBar?.setRating(0f)
                people?.setText(Strings.bangumi_review_not_in_air)
            } else if (rating != null && rating.score != 0.0f) {  //有评分
                // For example, a score of 9.7f shows as "9.7" in large orange text. The count is
                // formatted by CountFormatter2 with "--" as its fallback, and "人" is appended.
                score?.text = rating.score.toString()
                score?.setTextColor(resources.getColor(ColorIds.sponsor_orange_dark))
                score?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 28f)
                ratingBar?.visibility = View.VISIBLE
                ratingBar?.setRating(rating.score)
                people?.text = CountFormatter2.formatCount(rating.count, "--") + "人"
            } else {  //播出，但是评论太少
                score?.setText(Strings.bangumi_review_no_score)
                score?.setTextColor(resources.getColor(ColorIds.bangumi_hint_text_color))
                score?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
                ratingBar?.setRating(0f)
                people?.setText(Strings.bangumi_review_few)
            }
        } else { // remove reviews
            // INVISIBLE rather than GONE, so score and people keep their space in the layout.
            score?.visibility = View.INVISIBLE
            people?.visibility = View.INVISIBLE
        }
    }

    private fun bindStyles(season: BangumiUniformSeason) {
       // The safe call returns null for a null list, and null != false is true, so both a null and
       // an empty list take this branch.
       if (season.styles == null || season.styles?.isEmpty() != false) {
           viewStyleLayout?.visibility = View.GONE
           return
       }
        // max 4 items
        viewStyleLayout?.visibility = View.VISIBLE
        // At most 4 tags are added: a season with 6 styles shows its first 4, and one with 2 shows
        // both. Tags are appended to tagFlowLayout, and nothing here clears earlier ones.
        season.styles?.let {
            val size = min(it.size, 4)
            var i = 0
            val count = size
            while (i < count) {
                addStyleTag(it[i])
                i++
            }
        }
    }

    /**
     * A non-empty celebrity list shows the horizontal cast row and hides both text blocks.
     * Otherwise the row is hidden and each text block is shown only when its info text is present.
     */
    private fun bindCelebrity(season: BangumiUniformSeason) {
        if (season.celebrity == null || season.celebrity?.isEmpty() != false) {
            actorsLayout?.visibility = View.GONE
            // The role block reads season.actor, while the block below reads season.staff.
            val role = season.actor
            if (role != null && !TextUtils.isEmpty(role.info)) {
                roleInfoLayout?.visibility = View.VISIBLE
                roleInfoExpand?.setText(role.info, false)
                // A null or empty title becomes "", and the next line swaps that for the default
                // section title string.
                val roleTitle = if (TextUtils.isEmpty(role.title)) "" else role.title
                roleInfoTitle?.text = if (TextUtils.isEmpty(roleTitle)) getString(Strings.bangumi_info_span_role_info) else roleTitle
            } else {
                roleInfoLayout?.visibility = View.GONE
            }
            val actor = season.staff
            if (actor != null && !TextUtils.isEmpty(actor.info)) {
                actorsInfoLayout?.visibility = View.VISIBLE
                // false is passed with the text, the same as for the role block.
                actorInfoExpand?.setText(actor.info, false)
                val actorTitle = if (TextUtils.isEmpty(actor.title)) "" else actor.title
                actorInfoTitle?.text = if (TextUtils.isEmpty(actorTitle)) getString(Strings.bangumi_info_span_actors_info) else actorTitle
            } else {
                actorsInfoLayout?.visibility = View.GONE
            }
        } else {
            actorsLayout?.visibility = View.VISIBLE
            roleInfoLayout?.visibility = View.GONE
            actorsInfoLayout?.visibility = View.GONE
            // A new CelebrityAdapter is built from the season's list each time this branch runs.
            actorsRecycler?.adapter = CelebrityAdapter(season.celebrity)
        }
    }

    /**
     * The style is stored as the view's tag so onClick can get it back. onClick recognises tag
     * taps only by Id.tagRoot, so the inflated item's root must carry that id for reportStyleClick
     * to run.
     */
    fun addStyleTag(style: BangumiUniformSeason.Style?) {
        val tagItemView = LayoutInflater.from(activity)
                .inflate(LayoutIds.bangumi_item_info_style_tag, tagFlowLayout, false)
        val tagTV = tagItemView.findViewById<TintTextView>(Id.tagTV)
        tagTV.text = style?.name
        tagItemView.tag = style
        tagItemView.setOnClickListener(this)
        tagFlowLayout?.addTag(tagItemView)
    }

    /**
     * Both expandable blocks share this callback, and the expanded view's id decides which arrow
     * and hint to update.
     */
    override fun onExpandChanged(expandLayout: View, expanded: Boolean) {
        val id = expandLayout.id
        if (id == Id.expand_role_info) {
            updateExpandHint(expandRoleArrow, expandRoleHint, expanded)
        } else if (id == Id.expand_actor_info) {
            updateExpandHint(expandActorsArrow, expandActorsHint, expanded)
        }
    }

    /**
     * Expanded shows the pack-up text with the arrow turned 180 degrees. Collapsed shows the
     * "more" text with the arrow at 0.
     */
    private fun updateExpandHint(arrow: ImageView?, hint: TextView?, expanded: Boolean) {
        if (expanded) { // 展开状态
            hint?.text = getString(Strings.sub_title_pack_up)
            arrow?.rotation = 180f
        } else { //收起状态
            hint?.text = getString(Strings.sub_title_more)
            arrow?.rotation = 0f
        }
    }

    /**
     * The click is reported with the season type, season id and style id, any of which may be
     * null, even when the style itself is null. Navigation happens only when the style has a
     * non-empty url.
     */
    private fun reportStyleClick(style: BangumiUniformSeason.Style?) {
        AnalyticsUtils.reportEvent("pgc.pgc-video-detail.info-detail.style.click",
                viewModel?.currentSeason?.seasonType?.toString(),
                viewModel?.currentSeason?.seasonId,
                style?.id?.toString(),
                null)
        if (style?.url != null && style.url.isNotEmpty()) {
            BangumiRouter.openUri(activity, style.url)
        }
    }

    /**
     * Scrolls the content back to the very top without animation.
     */
    fun scrollToTop() {
        scrollView?.scrollTo(0, 0)
    }

    /**
     * Dispatches by the id of the view that was tapped. Style tags share Id.tagRoot, and their
     * style comes back through the safe cast of v.tag, which yields null for any other tag type.
     */
    override fun onClick(v: View) {
        val id = v.id
        if (id == Id.tagRoot) {
            reportStyleClick(v.tag as? BangumiUniformSeason.Style)
        } else if (id == Id.ll_role_info) {
            // Tapping anywhere in a text block toggles it, and the resulting change reaches
            // onExpandChanged.
            roleInfoExpand?.toggleExpand()
        } else if (id == Id.ll_actors_info) {
            actorInfoExpand?.toggleExpand()
        } else if (id == Id.rating_layout) {
            // A tap on the rating area is handed to InfoReviewFragment together with the host
            // activity.
            InfoReviewFragment.selectReviewTabIn(activity)
        }
    }

    companion object
}
