/*
 * Manages a slide-up panel that lists the episodes of the current video's season, split into
 * section tabs. Each tab is a ViewPager page holding a RecyclerView fragment. show inflates the
 * panel once, binds the season data and moves the pager to the section that holds the current
 * episode; after the next layout pass it slides the panel in. hide slides the panel out and hides
 * it when that animation ends. While the pager adapter waits for the selected section's fragment
 * to become primary, the enter and exit animators are queued; once that fragment has scrolled to
 * the selected episode, the adapter posts flushDeferredAnimations to start them. SectionFragment
 * and SectionPagerAdapter read the selected indices and the current-episode check back from
 * SeasonDetail.
 */
package tv.danmaku.bili.ui.video.section

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.StaticLayout
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.TextView
import app.player.HandlerFactory
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.ui.BaseFragment
import tv.danmaku.bili.AppResources
import tv.danmaku.bili.ui.ViewUtils
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.helper.VideoDetailUtils
import tv.danmaku.bili.ui.video.widgets.text.ExpandableTextView
import tv.danmaku.bili.utils.CountFormatter
import tv.danmaku.bili.widget.PagerSlidingTabStrip
import tv.danmaku.bili.widget.SeasonCoverView
import tv.danmaku.bili.widget.SmartNestedScrollView

/**
 * section supplies the video detail, the current-episode check and the fragment manager; rootView
 * receives the inflated panel; listener is handed to every section fragment for episode clicks.
 */
class SeasonDetail(private val section: ActionSection, private val rootView: ViewGroup, private val listener: EpisodeClickListener) {
    private lateinit var tvEpisodeNum: TextView
    private lateinit var tvTitle: TextView
    private lateinit var tvDesc: ExpandableTextView
    private lateinit var tabStrip: PagerSlidingTabStrip
    private lateinit var vpContent: ViewPager
    private lateinit var tvDescTip: TextView
    private lateinit var nestedScrollView: SmartNestedScrollView
    /**
     * True from the end of show until the exit slide ends or is cancelled; show does nothing while
     * it is set, and bindSeason refreshes the tip and scroll only while it is set.
     */
    private var inflated: Boolean = false
    private lateinit var contentParent: View
    private lateinit var pagerAdapter: SectionPagerAdapter
    /**
     * Section and episode positions of the current episode, found by bindSeason, or 0 and 0 when
     * nothing matches; the pager adapter reads them back to pick and scroll the primary page.
     */
    private var selectedSectionIndex: Int = 0
    private var selectedEpisodeIndex: Int = 0
    /**
     * Set on first inflation or through setPendingRefresh; it makes the next show call bindSeason,
     * which clears it only when a season exists.
     */
    private var pendingRefresh: Boolean = false
    private var pendingScroll: Boolean = false
    /**
     * Copies the adapter's awaiting-primary flag in syncPager; while it is true, enter and exit
     * animators go into deferredAnimators instead of starting.
     */
    private var deferAnimations: Boolean = false
    /**
     * Kept so that show and hide can cancel each other's running slide.
     */
    private var enterAnim: Animator? = null
    private var exitAnim: Animator? = null
    private var description: String = ""

    /**
     * The initial capacity fits one enter and one exit animator; flushDeferredAnimations starts
     * the entries in the order they were added.
     */
    private val deferredAnimators = ArrayList<Animator>(2)


    fun getSelectedSectionIndex(): Int = selectedSectionIndex

    fun getSelectedEpisodeIndex(): Int = selectedEpisodeIndex

    /**
     * 0 unless the detail has a season with several episodes; it is used as the id in report
     * events and handed to each section fragment.
     */
    val seasonId: Long
        get() = if (VideoDetailUtils.hasUgcSeasonMultiEpisodes(section.videoDetail)) section.videoDetail.ugcSeason!!.id else 0

    fun show() {
        // Cutting a running slide-out short marks the sheet hidden, so it can be shown again.
        if (exitAnim != null && exitAnim!!.isRunning) {
            exitAnim!!.cancel()
        }
        // The body runs once per hidden-to-shown change, so calling show again while the panel is
        // shown does nothing.
        if (!inflated) {
            // The view tree is inflated and bound only the first time; later calls reuse
            // contentParent and its adapter.
            if (!this::contentParent.isInitialized) {
                contentParent = LayoutInflater.from(rootView.context).inflate(AppResources.LayoutRes2.bili_app_fragment_video_page_list_season_detail, rootView, false)
                bindViews()
                pendingRefresh = true
            }

            // The panel is added only when absent, so the same child is never added twice, yet it
            // comes back if rootView dropped it.
            if (rootView.indexOfChild(contentParent) < 0) {
                rootView.addView(contentParent)
            }
            contentParent.visibility = View.VISIBLE
            contentParent.requestLayoutFromRoot()
            // Each show starts with the description collapsed.
            tvDesc.collapse()
            var tvDescViewTreeObserver: ViewTreeObserver = contentParent.viewTreeObserver
            // The slide needs the panel's measured height, so it is set up in the first layout
            // pass after the request above.
            tvDescViewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                @SuppressLint("NewApi")
                override fun onGlobalLayout() {
                    tvDescViewTreeObserver = contentParent.viewTreeObserver
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        tvDescViewTreeObserver.removeOnGlobalLayoutListener(this)
                    }

                    // The content is shifted down by its own height so it starts fully out of
                    // view, and the offset is then animated back to 0. Example: a height of 600 px
                    // starts at scrollY -600 and ends at 0.
                    contentParent.scrollTo(0, -contentParent.height)
                    val enterAnimator = ValueAnimator.ofInt(contentParent.height, 0)
                    enterAnimator.duration = 300
                    enterAnimator.addUpdateListener { animation ->
                        contentParent.scrollTo(0, -(animation.animatedValue as Int))
                        contentParent.invalidate()
                    }
                    // An exit started between show and this layout pass is cut short so the two
                    // slides don't both drive scrollY.
                    if (exitAnim != null && exitAnim!!.isRunning) {
                        exitAnim!!.cancel()
                    }
                    enterAnim = enterAnimator

                    // The start is posted so it happens after this layout callback; if the pager
                    // still waits on its primary fragment, the animator is queued and started by
                    // flushDeferredAnimations.
                    HandlerFactory.getHandler(0).post(object : Runnable {
                        override fun run() {
                            if (deferAnimations) {
                                deferredAnimators.add(enterAnimator)
                            } else {
                                enterAnimator.start()
                            }
                        }
                    })
                    // The tip measurement and the pending scroll need laid-out views, so they run
                    // here.
                    applyPendingScroll()
                    updateDescTip()
                }
            })

            // On the first show, bindSeason must run before syncPager, because it creates the
            // pagerAdapter that syncPager uses.
            if (pendingRefresh) {
                bindSeason()
            }
            syncPager()
            // Set now rather than when the slide ends, so repeated show calls during the animation
            // are ignored.
            inflated = true
            VideoReporter.reportSeasonDetailShow(seasonId.toString())
        }
    }

    /**
     * Walks parent links up to the topmost ViewParent and requests layout on both this view and
     * that root, so the whole tree lays out again; with no parent, only this view is requested.
     */
    private fun View.requestLayoutFromRoot() {
        parent?.let { initParent ->
            var parent = initParent
            while (parent.parent != null) {
                parent = parent.parent
            }

            this.requestLayout()
            parent.requestLayout()
        } ?: this.requestLayout()
    }

    /**
     * Scrolls the outer scroll view toward the selected episode's row, assuming rows of
     * itemHeight. Example: index 5 with 93 dp rows asks for 465 dp, cut down to scrollRange when
     * the content is shorter.
     */
    private fun applyPendingScroll() {
        if (pendingScroll && selectedEpisodeIndex >= 0) {
            pendingScroll = false
            val scrollY = itemHeight * selectedEpisodeIndex
            val scrollTarget = if (scrollY > nestedScrollView.scrollRange) nestedScrollView.scrollRange else scrollY
            nestedScrollView.scrollY = scrollTarget
        }
    }

    /**
     * Measures the full description with the paint, width, alignment and spacing of tvDesc; the
     * tip shows only when the text needs more than three lines. Nothing happens before tvDesc's
     * first layout, since its layout is null until then.
     */
    private fun updateDescTip() {
        tvDesc.layout?.let { layout ->
            val layoutForMeasure = StaticLayout(description, layout.paint, layout.width, layout.alignment, layout.spacingMultiplier, layout.spacingAdd, false)
            if (layoutForMeasure.lineCount <= 3) {
                tvDescTip.visibility = View.GONE
            } else {
                tvDescTip.visibility = View.VISIBLE
            }
        }
    }

    fun setPendingRefresh(pending: Boolean) {
        pendingRefresh = pending
    }

    fun isSelectedEpisode(ep: BiliVideoDetail.Episode): Boolean {
        return section.isCurrentEpisode(ep)
    }

    /**
     * The flag is cleared first so that animators created later start right away; queued animators
     * start in the order they were queued.
     */
    fun flushDeferredAnimations() {
        deferAnimations = false
        while (!deferredAnimators.isEmpty()) {
            val anim = deferredAnimators.removeAt(0)
            anim.start()
        }
    }

    /**
     * Looks up the child views once after inflation and wires listeners that stay for the panel's
     * lifetime.
     */
    private fun bindViews() {
        tvEpisodeNum = contentParent.findViewById(AppResources.AppId.tv_episode_num)
        tvTitle = contentParent.findViewById(AppResources.AppId.tv_title)
        tabStrip = contentParent.findViewById(AppResources.AppId.tabs)
        vpContent = contentParent.findViewById(AppResources.AppId.vp_content)
        vpContent.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // A page change can fire before bindSeason has created the adapter; the report
                // then sends 0.
                val sectionId = if (this@SeasonDetail::pagerAdapter.isInitialized) pagerAdapter.getSectionId(position) else 0
                VideoReporter.reportSectionSelected(sectionId.toString())
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        tvDesc = contentParent.findViewById(AppResources.AppId.tv_desc)
        tvDescTip = contentParent.findViewById(AppResources.AppId.tv_desc_tip)
        tvDesc.setEnableTouchToggle(true)
        tvDesc.collapse()
        // The tip starts with the collapsed-state label, and the listener below swaps it whenever
        // the expand state changes.
        tvDescTip.text = "展开"
        tvDesc.setExpandListener(object : ExpandableTextView.ExpandStateListener {
            override fun onExpandStateChanged(expanded: Boolean) {
                if (expanded) {
                    tvDescTip.text = "收起"
                } else {
                    tvDescTip.text = "展开"
                }
            }
        })
        // One BlankDescription, with empty text and a 36 dp width, is set for both the expanded
        // and the retracted state.
        val desc = BlankDescription()
        tvDesc.setExpandedDesc(desc)
        tvDesc.setRetractedDesc(desc)

        contentParent.findViewById<View>(AppResources.AppId.iv_close).setOnClickListener {
            hide()
            VideoReporter.reportSeasonDetailClose(seasonId.toString())
        }

        nestedScrollView = contentParent.findViewById(AppResources.AppId.nested_scroll)
    }

    /**
     * Does nothing when the detail has no season, which leaves pendingRefresh set so the next show
     * tries again.
     */
    fun bindSeason() {
        val ugcSeason = section.videoDetail.ugcSeason
        if (ugcSeason != null) {
            val episodeCountText = String.format("选集(%s)", ugcSeason.episodeCount)
            tvEpisodeNum.text = episodeCountText
            tvTitle.text = ugcSeason.title
            // A fixed placeholder is used when the season's introduction is null or empty.
            description = "这里没有简介哦"
            if (!TextUtils.isEmpty(ugcSeason.introduce)) {
                description = ugcSeason.introduce!!
            }
            tvDesc.setOriginText(ExpandableTextView.OriginText(description))
            // Requires the season's section list to be non-null.
            val sections = ugcSeason.sections!!
            var hasSelected = false
            // The break only leaves the episode loop, so later sections are still scanned and a
            // match there overwrites an earlier one. Example: matches at episode 2 of section 0
            // and episode 0 of section 3 give 3 and 0.
            for (i in sections.indices) {
                val section = sections[i]
                val episodes = section.episodes
                if (episodes != null) {
                    for (j in episodes.indices) {
                        val ep = episodes[j]
                        if (this@SeasonDetail.section.isCurrentEpisode(ep)) {
                            selectedSectionIndex = i
                            selectedEpisodeIndex = j
                            hasSelected = true
                            break
                        }
                    }
                }
            }
            // With no match, the first episode of the first section counts as selected.
            if (!hasSelected) {
                selectedSectionIndex = 0
                selectedEpisodeIndex = 0
            }

            // The adapter and the tab strip are bound once; later binds only swap in the new
            // section list.
            if (!this::pagerAdapter.isInitialized) {
                pagerAdapter = SectionPagerAdapter(this@SeasonDetail.section.hostFragmentManager, this, listener)
                vpContent.adapter = pagerAdapter
                tabStrip.setViewPager(vpContent)
            }
            pagerAdapter.setSections(sections)
            // This re-instantiates every page with the new sections, since getItemPosition reports
            // none of them as kept.
            pagerAdapter.notifyDataSetChanged()
            val currentItem = vpContent.currentItem
            // If the section count fell to or below the current page, the pager is moved back to
            // the selected section.
            if (currentItem >= pagerAdapter.count) {
                syncPager()
            }
            tabStrip.notifyDataSetChanged()
            // Only while the panel is shown are the views laid out for the tip and the scroll;
            // otherwise the next show's layout callback does both.
            if (isInflated()) {
                updateDescTip()
                applyPendingScroll()
            }
            pendingRefresh = false
        }
    }

    /**
     * Moves the pager to the selected section and marks the adapter as waiting until that
     * section's fragment becomes primary; animations are held back for as long as it waits.
     */
    private fun syncPager() {
        pagerAdapter.setAwaitingPrimary(selectedEpisodeIndex >= 0)
        deferAnimations = pagerAdapter.isAwaitingPrimary()
        if (selectedSectionIndex >= 0) {
            // When the pager already shows that section, the scroll is dispatched here directly;
            // otherwise the jump, made without smooth scrolling, leads to setPrimaryItem, which
            // dispatches it.
            if (vpContent.currentItem == selectedSectionIndex) {
                pagerAdapter.dispatchPrimaryPending()
            } else {
                vpContent.setCurrentItem(selectedSectionIndex, false)
            }
        }
    }

    /**
     * Requires show to have run at least once, since contentParent is lateinit.
     */
    fun hide() {
        // A cancelled enter slide leaves scrollY where it stopped, and the exit starts from there.
        if (enterAnim != null && enterAnim!!.isRunning) {
            enterAnim!!.cancel()
        }
        // animatedValue runs from 0 to the height, and subtracting it from the starting scroll
        // moves the content down by one full height. Example: stopped at scrollY -200 with a
        // height of 600, the panel moves from -200 to -800.
        val exitAnimator = ValueAnimator.ofInt(0, contentParent.height)
        exitAnim = exitAnimator
        exitAnimator.duration = 300
        exitAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private var scrollStart = Integer.MIN_VALUE

            override fun onAnimationUpdate(animation: ValueAnimator?) {
                // The starting scroll is read on the first frame rather than at creation, so a
                // deferred start still uses the current position.
                if (scrollStart == Integer.MIN_VALUE) {
                    scrollStart = contentParent.scrollY
                }
                animation?.let {
                    contentParent.scrollTo(0, -(animation.animatedValue as Int) + scrollStart)
                    contentParent.invalidate()
                }
            }
        })
        exitAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                // Hiding the view and clearing inflated lets the next show go through its setup
                // path again.
                contentParent.visibility = View.GONE
                inflated = false
            }
        })
        // Queued like the enter slide while the pager still waits for its primary fragment.
        if (deferAnimations) {
            deferredAnimators.add(exitAnimator)
        } else {
            exitAnimator.start()
        }
    }

    fun isInflated(): Boolean {
        return inflated
    }

    /**
     * One pager page: a vertical list of one section's episodes. Its data, listener and owner are
     * pushed in by SectionPagerAdapter.instantiateItem, not passed as arguments.
     */
    class SectionFragment : BaseFragment() {
        private lateinit var episodes: List<BiliVideoDetail.Episode>
        private var seasonDetail: SeasonDetail? = null
        private var sectionId: Long = 0
        private var seasonId: Long = 0
        private var listener: EpisodeClickListener? = null
        private lateinit var rv: RecyclerView
        private lateinit var adapter: EpisodeAdapter
        /**
         * Episode position to jump to once the view exists; -1 means none.
         */
        private var pendingScrollPosition = -1

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            if (container == null) {
                return null
            }
            // The RecyclerView is built once and returned again when the fragment's view is
            // recreated, so it keeps its adapter and scroll state.
            if (this::rv.isInitialized) {
                return rv
            }
            rv = RecyclerView(container.context)
            rv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            rv.layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.VERTICAL, false)
            return rv
        }

        /**
         * Puts the item at the top of the list; before the view exists, the position is stored for
         * onViewCreated.
         */
        fun scrollToPosition(position: Int) {
            if (this::rv.isInitialized) {
                val layoutManager = rv.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    layoutManager.scrollToPositionWithOffset(position, 0)
                }
            } else {
                pendingScrollPosition = position
            }
        }

        fun setSectionData(seasonId: Long, sectionId: Long, eps: List<BiliVideoDetail.Episode>) {
            this.episodes = eps
            this.seasonId = seasonId
            this.sectionId = sectionId
        }

        fun setListener(listener: EpisodeClickListener) {
            this.listener = listener
        }

        fun setSeasonDetail(detail: SeasonDetail) {
            this.seasonDetail = detail
        }

        override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
            super.onViewCreated(view, savedInstanceState)

            // A section whose episode list was null never receives data, so its page shows an
            // empty list.
            if (!this::episodes.isInitialized) {
                episodes = ArrayList(0)
            }

            // The adapter is created once; on later view creations the list is refreshed in case
            // instantiateItem pushed new episodes.
            if (!::adapter.isInitialized) {
                adapter = EpisodeAdapter()
                rv.adapter = adapter
            } else {
                adapter.notifyDataSetChanged()
            }

            // Position 0 is already the list's starting top, so only later positions need the
            // stored jump.
            if (pendingScrollPosition > 0) {
                val layoutManager = rv.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    layoutManager.scrollToPositionWithOffset(pendingScrollPosition, 0)
                }
                pendingScrollPosition = -1
            }
        }

        inner class EpisodeAdapter : RecyclerView.Adapter<EpisodeViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(AppResources.LayoutRes2.bili_app_fragment_video_page_list_season_detail_item, parent, false)
                return EpisodeViewHolder(view)
            }

            override fun getItemCount(): Int {
                return episodes.size
            }

            override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
                bindEpisode(holder, position)
            }

            private fun bindEpisode(holder: EpisodeViewHolder, position: Int) {
                val ep = episodes[position]
                ImageLoader.getInstance().loadImage(ep.coverUrl, holder.cover)
                holder.titleText.text = ep.title

                var danmaku = ""
                var view = ""
                val stat = ep.stat
                if (stat != null) {
                    danmaku = CountFormatter.formatCountString(stat.mDanmakus)
                    view = CountFormatter.formatCountString(stat.mPlays)
                }
                holder.danmakuText.text = danmaku
                holder.viewsText.text = view
                holder.timeText.text = ep.coverRightText

                // Selection is asked of the owning SeasonDetail; without an owner, no row is
                // selected.
                val selected = seasonDetail?.isSelectedEpisode(ep) == true
                // Both branches set every style, because view holders are reused for other rows.
                holder.cover.setSelected(selected)
                if (selected) {
                    holder.titleText.setTextColor(context!!.resources.getColor(AppResources.ColorRes2.pink))
                    holder.titleText.typeface = Typeface.DEFAULT_BOLD
                    holder.itemView.setBackgroundColor(context!!.resources.getColor(AppResources.ColorRes2.video_detail_divider_thin_color))
                } else {
                    holder.titleText.setTextColor(context!!.resources.getColor(AppResources.ColorRes2.daynight_color_text_body_secondary_dark))
                    holder.titleText.typeface = Typeface.DEFAULT
                    holder.itemView.setBackgroundDrawable(null)
                }
                // selected is captured at bind time; a click on the current episode still reaches
                // the listener but is not reported.
                holder.itemView.setOnClickListener {
                    if (listener == null) {
                        return@setOnClickListener
                    }
                    listener!!.onEpisodeClick(ep)
                    if (!selected) {
                        VideoReporter.reportEpisodeClick(seasonId.toString(), sectionId.toString(), ep.id.toString())
                    }
                }
            }
        }

        inner class EpisodeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val cover: SeasonCoverView = view.findViewById(AppResources.AppId.cover)
            val titleText: TextView = view.findViewById(AppResources.AppId.title)
            val viewsText: TextView = view.findViewById(AppResources.AppId.info_views)
            val danmakuText: TextView = view.findViewById(AppResources.AppId.info_danmakus)
            val timeText: TextView = view.findViewById(AppResources.AppId.time)
        }
    }

    /**
     * Feeds section fragments to the pager and coordinates the first scroll: while awaitingPrimary
     * is set, the fragment that becomes primary at the selected section index is scrolled to the
     * selected episode, and then the queued animations are released.
     */
    class SectionPagerAdapter(fm: FragmentManager, private val seasonDetail: SeasonDetail, private val listener: EpisodeClickListener) : FragmentPagerAdapter(fm) {
        private var sections: List<BiliVideoDetail.Section>? = null
        private var awaitingPrimary = false
        /**
         * The last item the pager made primary; dispatchPrimaryPending scrolls this fragment.
         */
        private var primaryFragment: SeasonDetail.SectionFragment? = null
        private val fragmentClass = SeasonDetail.SectionFragment::class.java

        fun setSections(sectionList: List<BiliVideoDetail.Section>?) {
            sections = sectionList
        }

        fun setAwaitingPrimary(awaiting: Boolean) {
            awaitingPrimary = awaiting
        }

        fun isAwaitingPrimary(): Boolean = awaitingPrimary

        /**
         * Acts only when the wait flag is set and a primary fragment is known. It clears the flag
         * so the scroll happens once, then posts the flush so animations start after the scroll
         * request, and only if the panel is still shown.
         */
        fun dispatchPrimaryPending() {
            if (awaitingPrimary && primaryFragment != null) {
                primaryFragment!!.scrollToPosition(seasonDetail.getSelectedEpisodeIndex())
                awaitingPrimary = false
                HandlerFactory.getHandler(0).post(object : Runnable {
                    override fun run() {
                        if (seasonDetail.isInflated()) {
                            seasonDetail.flushDeferredAnimations()
                        }
                    }
                })
            }
        }

        /**
         * Creates a bare fragment by reflection; FragmentPagerAdapter calls this only for
         * positions that have no fragment yet, and the data arrives in instantiateItem.
         */
        override fun getItem(position: Int): Fragment {
            return fragmentClass.newInstance()
        }

        /**
         * Runs for new and re-attached fragments alike, so each gets the current section's
         * episodes, ids, listener and owner.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val itemView = super.instantiateItem(container, position)
            val fragment = itemView as SeasonDetail.SectionFragment
            val episodes = sections!![position].episodes
            if (episodes != null) {
                fragment.setSectionData(seasonDetail.seasonId, sections!![position].id, episodes)
                fragment.setListener(listener)
                fragment.setSeasonDetail(seasonDetail)
            }
            return fragment
        }

        override fun getCount(): Int {
            return if (sections == null) 0 else sections!!.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (sections != null) sections!![position].title else ""
        }

        /**
         * Records the primary fragment and, while waiting, dispatches only when it is the selected
         * section's page.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
            super.setPrimaryItem(container, position, item)
            primaryFragment = item as SeasonDetail.SectionFragment
            if (awaitingPrimary && position == seasonDetail.getSelectedSectionIndex()) {
                dispatchPrimaryPending()
            }
        }

        override fun getItemPosition(`object`: Any): Int {
            // Makes the ViewPager remove and re-instantiate each page on notify;
            // FragmentPagerAdapter re-attaches the fragment it already holds, and instantiateItem
            // refreshes that fragment's data.
            return POSITION_NONE
        }

        /**
         * Returns 0 when there are no sections or the position is out of range.
         */
        fun getSectionId(position: Int): Long {
            return if (sections != null && position < sections!!.size) sections!![position].id else 0
        }
    }

    companion object {
        /**
         * Fixed row height in pixels, converted from 93 dp, used to estimate an episode's offset
         * in applyPendingScroll.
         */
        private val itemHeight = ViewUtils.dpToPx(93)

        fun create(section: ActionSection, rootView: ViewGroup, listener: EpisodeClickListener): SeasonDetail {
            return SeasonDetail(section, rootView, listener)
        }
    }
}
