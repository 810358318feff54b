/*
 * Builds a season download picker: an inflated layout holds a tab strip over a ViewPager with one
 * vertical episode list per season section. The call order is inflate, bindViews, then bind, which
 * turns the video's season sections into SeasonSection lists, installs a SeasonPagerAdapter and
 * stores the download client that the count and selection queries use. Download progress and
 * refresh requests reach only the page currently shown; other cached pages are flagged and reload
 * when they next become primary. Pages are cached by position, so the same list view and adapter
 * are reused when a page slides back in.
 */
package app.player

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration
import tv.danmaku.bili.widget.PagerSlidingTabStrip

class SeasonEpisodesPanel : SeasonEpisodesView {
    private lateinit var rootView: View
    private var clientAdapter: DownloadClient? = null
    private var pagerAdapter: SeasonPagerAdapter? = null
    private var sections: MutableList<SeasonSection> = ArrayList()
    private lateinit var tabStrip: PagerSlidingTabStrip
    private lateinit var contentPager: ViewPager
    private lateinit var episodesView: View

    /**
     * The stub is given this layout before inflating, and the outer root view is kept so the pager
     * adapter can hand it to each page later.
     */
    override fun inflate(viewStup: ViewStub, rootView: View): View {
        viewStup.setLayoutResource(R.layout.bili_app_layout_season_video_download_episodes_list)
        episodesView = viewStup.inflate()
        this.rootView = rootView
        return episodesView
    }

    /**
     * Must follow inflate, since both lookups search the inflated episodesView.
     */
    override fun bindViews(context: Context, i: Int) {
        contentPager = episodesView.findViewById(R.id.vp_content) as ViewPager
        tabStrip = episodesView.findViewById(R.id.tabs) as PagerSlidingTabStrip
    }

    /**
     * Returns every episode with no download entry or whose entry is waiting to start or blocked
     * by network, walking sections in order; before bind has stored a client it returns an empty
     * list.
     */
    override fun getSelectableEpisodes(): List<SeasonEpisodeItem> {
        if (clientAdapter == null) {
            return emptyList()
        }

        val list = ArrayList<SeasonEpisodeItem>()
        for (section in sections) {
            for (page in section.episodes) {
                val entry = clientAdapter!!.findEntry(page)
                if (entry == null || entry.isWaitingToStart || entry.isBlockedByNetwork) {
                    list.add(page)
                }
            }
        }
        return list
    }

    /**
     * Sections that are null or have null episodes are dropped, so a tab exists only for a section
     * with an episode list. The client is stored at the end even when the video has no season, so
     * later queries still find it.
     */
    override fun bind(video: BiliVideoDetail, adapterCallback: VideoDownloadSheet.PageSelectListener, clientAdapter: DownloadClient) {
        if (video.ugcSeason != null) {
            val videoSections = video.ugcSeason?.sections
            if (videoSections != null) {
                sections = ArrayList<SeasonSection>(videoSections.size)
                for (section in videoSections) {
                    if (section != null && section.episodes != null) {
                        val seasonSection = SeasonSection().apply {
                            title = section.title ?: ""
                        }
                        val pages = ArrayList<SeasonEpisodeItem>(section.episodes!!.size)
                        for (episode in section.episodes!!) {
                            // Episode data is carried in the item's existing fields as they stand,
                            // plus a Page built from the episode's cid, page index, dimension and
                            // source.
                            val downloadPage = SeasonEpisodeItem().apply {
                                errorMessage = episode.coverUrl ?: ""
                                fileName = episode.title ?: ""
                                filePath = episode.srcFrom ?: ""
                                downloadedBytes = episode.id
                                totalBytes = episode.cid
                                speed = episode.aid
                                val page = BiliVideoDetail.Page().apply {
                                    mCid = episode.cid
                                    mPage = episode.pageIndex
                                    mDimension = episode.dimension
                                    mFrom = episode.srcFrom ?: ""
                                }
                                this.page = page
                                // Holds the episode's index within its section: the third episode
                                // of a section gets 2, because pages holds two items when it is
                                // built. timestamp carries the owning section's id.
                                status = pages.size
                                timestamp = section.id
                            }
                            pages.add(downloadPage)
                        }
                        seasonSection.episodes = pages
                        sections.add(seasonSection)
                    }
                }

                // The adapter is set on the pager before sections are pushed, so
                // notifyDataSetChanged reaches the pager, and the tab strip is attached afterwards
                // so it reads the section titles.
                val pagerAdapter = SeasonPagerAdapter(adapterCallback, clientAdapter)
                contentPager.adapter = pagerAdapter
                pagerAdapter.setSections(sections)
                tabStrip.setViewPager(contentPager)
                this.pagerAdapter = pagerAdapter
                pagerAdapter.setRootView(rootView)

                // Tabs show only with two or more sections; a single section shows just its list.
                if (sections.size > 1) {
                    tabStrip.visibility = View.VISIBLE
                } else {
                    tabStrip.visibility = View.GONE
                }
            }
        }

        this.clientAdapter = clientAdapter
    }

    /**
     * Answers 0 until bind has filled sections.
     */
    override fun getEpisodeCount(): Int {
        var total = 0
        for (section in sections) {
            total += section.episodes.size
        }
        return total
    }

    override fun refresh(param: Any?) {
        pagerAdapter?.refreshPages()
    }

    /**
     * Counts episodes whose entry state, after maskPrimary, equals 256. It reads the client stored
     * by bind.
     */
    override fun getFinishedCount(): Int {
        val adapter = clientAdapter

        var finished = 0
        for (section in sections) {
            for (page in section.episodes) {
                val entry = adapter!!.findEntry(page)
                if (entry != null && DownloadStatusUtil.maskPrimary(entry.getState()) == 256) {
                    finished++
                }
            }
        }
        return finished
    }

    override fun updatePageEntry(entry: VideoDownloadAVPageEntry) {
        pagerAdapter?.updatePageEntry(entry)
    }

    /**
     * Pages are created lazily per position and kept in pageViews for the adapter's life, so
     * destroyItem only detaches the view.
     */
    internal class SeasonPagerAdapter(private val adapterCallback: VideoDownloadSheet.PageSelectListener, private val clientAdapter: DownloadClient) : PagerAdapter() {
        private var sections: List<SeasonSection> = emptyList()
        private val pageViews = SparseArray<SeasonPage>()
        private var rootView: View? = null
        private var currentPage: SeasonPage? = null

        /**
         * A page matches a view only when it is that page's RecyclerView; other objects never
         * match.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return if (obj is SeasonPage) {
                obj.getView() == view
            } else {
                false
            }
        }

        override fun getCount(): Int {
            return sections.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return sections[position].title
        }

        /**
         * A cached page is reused as is, keeping its list and scroll position; only a new page is
         * built, bound to its section's episodes and given the root view if one is set.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            var page = pageViews.get(position)
            if (page == null) {
                page = SeasonPage()
                page.createView(container)
                page.bindAdapter(sections[position].episodes, adapterCallback, clientAdapter)
                if (rootView != null) {
                    page.setRootView(rootView!!)
                }
                pageViews.append(position, page)
            }

            container.addView(page.getView())
            return page
        }

        /**
         * ViewPager can call this repeatedly for the same page, so onPageSelected must tolerate
         * repeats; a pending refresh runs once because refresh clears the flag.
         */
        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            currentPage = obj as SeasonPage

            currentPage?.onPageSelected()
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            if (obj is SeasonPage) {
                container.removeView(obj.getView())
            }
        }

        fun setRootView(rootView: View) {
            this.rootView = rootView
        }

        /**
         * Only the visible page applies the entry now. Cached pages are flagged and reload fully
         * when they next become primary; positions not yet instantiated need nothing, since they
         * bind fresh data when created.
         */
        fun updatePageEntry(entry: VideoDownloadAVPageEntry) {
            if (currentPage != null) {
                currentPage!!.updateEntry(entry)
            }
            for (i in 0 until pageViews.size()) {
                val seasonPage = pageViews.valueAt(i)
                if (seasonPage != currentPage) {
                    seasonPage.setPendingRefresh(true)
                }
            }
        }

        /**
         * Same pattern as updatePageEntry, but the visible page reloads its whole list.
         */
        fun refreshPages() {
            if (currentPage != null) {
                currentPage!!.refresh()
            }
            for (i in 0 until pageViews.size()) {
                val seasonPage = pageViews.valueAt(i)
                if (seasonPage != currentPage) {
                    seasonPage.setPendingRefresh(true)
                }
            }
        }

        /**
         * Replaces the list behind getCount and getPageTitle; pages already cached keep the
         * episodes they were bound with.
         */
        fun setSections(sections: List<SeasonSection>) {
            this.sections = sections
            notifyDataSetChanged()
        }
    }

    /**
     * Wraps one section's RecyclerView and PageListAdapter, plus a flag marking that its rows are
     * stale.
     */
    internal class SeasonPage {
        private var recyclerView: RecyclerView? = null
        private var adapter: PageListAdapter? = null
        private var pendingRefresh: Boolean = false
        private var rootView: View? = null

        /**
         * Idempotent: a second call returns the existing view. The decoration spaces items as a
         * one-column grid.
         */
        fun createView(container: ViewGroup): View {
            if (recyclerView != null) return recyclerView!!

            val recycler = RecyclerView(container.context)
            recycler.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            recycler.layoutManager = LinearLayoutManager(container.context, LinearLayoutManager.VERTICAL, false)
            recyclerView = recycler

            val spacing = container.context.resources.getDimension(com.bilibili.lib.ui.R.dimen.item_half_spacing).toInt()
            recycler.addItemDecoration(GridSpacingItemDecoration(spacing, 1))
            // With no item animator, frequent entry updates redraw rows without change animations.
            recycler.itemAnimator = null
            return recycler
        }

        fun getView(): View {
            return recyclerView!!
        }

        /**
         * Requires createView first, because the adapter is set on recyclerView. Only the first
         * call uses eps; later calls just reload the existing adapter.
         */
        fun bindAdapter(eps: List<SeasonEpisodeItem>, adapterCallback: VideoDownloadSheet.PageSelectListener, clientAdapter: DownloadClient) {
            if (adapter == null) {
                adapter = PageListAdapter()
                adapter!!.apply {
                    setData(eps, adapterCallback)
                    setEntryLookup(clientAdapter)
                }
                recyclerView!!.adapter = adapter
            } else {
                adapter!!.reload()
            }
        }

        fun setRootView(rootView: View) {
            this.rootView = rootView
        }

        /**
         * A paused entry reloads the whole list, while other changes go to the adapter's per-entry
         * update.
         */
        fun updateEntry(entry: VideoDownloadAVPageEntry) {
            if (adapter != null) {
                if (entry.isPaused) {
                    adapter!!.reload()
                } else {
                    adapter!!.onEntryChanged(entry)
                }
            }
        }

        /**
         * Registers this page's list with the root view through attachScrollChild each time it
         * becomes primary, then catches up on any update missed while it was off screen.
         */
        fun onPageSelected() {
            if (recyclerView != null && rootView != null) {
                SeasonEpisodesView.attachScrollChild(recyclerView!!, rootView!!)
            }

            if (pendingRefresh) {
                refresh()
            }
        }

        fun setPendingRefresh(pendingRefresh: Boolean) {
            this.pendingRefresh = pendingRefresh
        }

        /**
         * The flag is cleared before reloading, so a later onPageSelected does not reload again
         * unless a new update has flagged it.
         */
        fun refresh() {
            pendingRefresh = false
            if (adapter != null) {
                adapter!!.reload()
            }
        }
    }

    /**
     * Plain holder for one tab: its title, with an empty string for a null title, and its episodes
     * in source order.
     */
    internal class SeasonSection {
        var title: String = ""
        var episodes: List<SeasonEpisodeItem> = emptyList()
    }
}
