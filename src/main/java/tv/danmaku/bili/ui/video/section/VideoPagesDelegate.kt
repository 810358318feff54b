/*
 * Shows a video's page list as one horizontally scrolling row in a sectioned list. The delegate
 * keeps the pages and the current page, and hands them out as a map from getItem2. PagesViewHolder
 * passes that map to a PagesAdapter, which renders one PageItemViewHolder per page. Callers feed
 * data through updatePages, setCurrentPage and clearSelection, and the row exists only when there
 * is more than one page. Download entries from PageEntryProvider decide each page's badge, and
 * taps on a page or on the arrow go to the VideoDetailView.
 */
package tv.danmaku.bili.ui.video.section

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.player.ThemeUtils
import app.player.PageEntryProvider
import app.player.RenderableSection
import app.player.RecyclerAdapterBase
import app.player.VideoDetailView
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry
import com.bilibili.videodownloader.model.VideoDownloadEntry
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.theme.ThemeManager
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.api.BiliVideoDetail.Page
import tv.danmaku.bili.widget.recycler.HLinearLayoutManager
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

/**
 * The constructor is private, so instances come from VideoPagesFactory.create. With a null
 * downloadManager, findEntry is skipped and every badge stays hidden.
 */
class VideoPagesDelegate private constructor(
        private val downloadManager: PageEntryProvider?,
        private val listener: VideoDetailView) : RenderableSection() {

    private var pages: List<Page>? = null

    private var currentPage: Page? = null

    override fun getCount5(): Int {
        // With one page, or with null pages, the count is 0, so the section adds no row at all.
        return if (((pages?.size) ?: 0) > 1) 1 else 0
    }

    override fun getItem2(position: Int): Any {
        // A fresh map is built on every call. A key is left out when its value is null. The keys
        // "pages" and "current_page" must match what PagesViewHolder.bindData reads.
        val payload = HashMap<String, Any>()
        pages?.let { payload["pages"] = it }
        currentPage?.let { payload["current_page"] = it }
        return payload
    }

    override fun getItemViewType(position: Int): Int {
        // There is only one view type here, and createViewHolder builds a holder only for 1.
        return 1
    }

    override fun createViewHolder(parent: ViewGroup, type: Int): RecyclerAdapterBase.ViewHolderBase? {
        return when (type) {
            1 -> PagesViewHolder.create(parent, downloadManager, listener)
            else -> null
        }
    }

    //region Public apis
    fun updatePages(detail: BiliVideoDetail?) {
        // For a detail with isInteraction true, the existing pages are kept as they were. A null
        // detail clears them. currentPage is never touched here.
        if (detail == null || !detail.isInteraction) {
            pages = detail?.mPageList
        }
    }

    /**
     * Clearing pages makes getCount5 return 0, which drops the row.
     */
    fun clearSelection() {
        pages = null
        currentPage = null
    }

    fun setCurrentPage(page: Page) {
        currentPage = page
    }
    //endregion

    class PagesViewHolder(itemView: View,
                          pageEntryProvider: PageEntryProvider?,
                          emCallback: VideoDetailView?) : RecyclerAdapterBase.ViewHolderBase(itemView), View.OnClickListener {
        /**
         * The inflated layout must contain R.id.recycler and R.id.arrow. findViewById runs once,
         * in construction.
         */
        var recycler: RecyclerView = itemView.findViewById(R.id.recycler)
            private set

        var arrow: View = itemView.findViewById(R.id.arrow)
            private set

        private var adapter: PagesAdapter? = null

        private val listener: VideoDetailView? = emCallback

        /**
         * This holds the list from the last bindData call, and updateEntry ignores entries until
         * it is set.
         */
        var pages: List<Page>? = null
            private set

        init {
            this.adapter = PagesAdapter(pageEntryProvider, listener)
            recycler.layoutManager = HLinearLayoutManager(itemView.context)
            recycler.adapter = adapter
            val spacing = itemView.resources.getDimension(R.dimen.item_spacing).toInt()
            // Item spacing depends on position. The first item gets spacing on the left and half
            // spacing on the right. The last item gets half on the left and the arrow's current
            // width on the right. Middle items get half on each side. Every side then loses 4dp.
            // Example: spacing 24px at density 2 (dpSize 8) gives a first item of 16/4 and middle
            // items of 4/4. A single item takes the first-item branch.
            recycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    val itemCount = state.itemCount
                    val dpSize = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, 4f, parent.resources.displayMetrics
                    ).toInt()
                    val params = view.layoutParams as RecyclerView.LayoutParams
                    val position = params.viewLayoutPosition
                    if (position == 0) {
                        outRect.left = spacing
                        outRect.right = spacing / 2
                    } else if (position == itemCount - 1) {
                        outRect.left = spacing / 2
                        outRect.right = arrow.width
                    } else {
                        outRect.right = spacing / 2
                        outRect.left = outRect.right
                    }
                    outRect.left -= dpSize
                    outRect.right -= dpSize
                }
            })
            recycler.isNestedScrollingEnabled = false
            // Without an item animator, notifyDataSetChanged and notifyItemChanged redraw rows
            // without animation.
            recycler.itemAnimator = null
            arrow.setOnClickListener(this)
        }

        /**
         * The map from getItem2 is expected here. A missing current page is ignored by
         * setCurrentPage, so the adapter keeps its previous one.
         */
        override fun bindData(data: Any) {
            data as Map<String, Any>
            this.pages = data.get("pages") as List<Page>
            val page = data.get("current_page") as? Page
            adapter.apply {
                this?.setPages(pages)
                this?.setCurrentPage(page)
            }
            // The row scrolls to the current page by matching mCid, and falls back to position 0
            // when there is no match.
            recycler.smoothScrollToPosition(adapter?.indexOfCurrentPage() ?: 0)
        }

        /**
         * A stopped entry triggers a full refresh so its badge is cleared. Any other entry updates
         * only the row whose page number matches.
         */
        fun updateEntry(entry: VideoDownloadEntry<*>) {
            if (pages != null && adapter != null) {
                if (entry.isStopped()) {
                    adapter?.refresh()
                } else {
                    adapter?.updateForEntry(entry)
                }
            }
        }

        override fun onClick(v: View) {
            if (v.id == R.id.arrow) {
                // This may report null when no current page has been set.
                listener?.onPagesClick(adapter?.getCurrentPage())
            }
        }

        companion object PagesViewHolderFactory {
            /**
             * Inflating with attachToRoot false lets parent supply layout params without adding
             * the view.
             */
            fun create(parent: ViewGroup, pageEntryProvider: PageEntryProvider?, callback: VideoDetailView): PagesViewHolder {
                val itemView = LayoutInflater.from(parent.context).inflate(
                        R.layout.bili_app_fragment_video_page_list_pages, parent, false
                )
                return PagesViewHolder(itemView, pageEntryProvider, callback)
            }
        }
    }

    /**
     * This keeps its own copies of the pages and current page, which PagesViewHolder.bindData
     * fills.
     */
    class PagesAdapter(
        private var downloadManager : PageEntryProvider?,
        private var listener : VideoDetailView?
    ) : RecyclerView.Adapter<PageItemViewHolder>() {
        private var pages: List<Page>? = null

        private var currentPage: Page? = null

        //region Public APIs
        fun setPages(pages: List<Page>?) {
            this.pages = pages
            notifyDataSetChanged()
        }

        fun getCurrentPage(): Page? {
            return currentPage
        }

        /**
         * A null page is ignored, so this can't clear the selection.
         */
        fun setCurrentPage(page: Page?) {
            if (page != null) {
                currentPage = page
                notifyDataSetChanged()
            }
        }

        /**
         * This is a linear search by mCid. For cids [10, 20, 30] and a current cid of 20 it
         * returns 1. When nothing matches, or either value is missing, it returns 0, the same as
         * the first page.
         */
        fun indexOfCurrentPage(): Int {
            if (pages == null || currentPage == null) {
                return 0
            }
            val max = pages!!.size
            for (i in 0 until max) {
                val page = pages!![i]
                if (page.mCid == currentPage!!.mCid) {
                    return i
                }
            }
            return 0
        }

        /**
         * Only a VideoDownloadAVPageEntry is handled, matched by page number (entry.page.page
         * against mPage), not by cid. Only the first matching row is refreshed.
         */
        fun updateForEntry(entry: VideoDownloadEntry<*>?) {
            if (pages == null || entry == null) {
                return
            }
            val max = pages!!.size
            for (i in 0 until max) {
                val page = pages!![i]
                if (page != null && entry is VideoDownloadAVPageEntry) {
                    val entryPage = entry.page
                    if (entryPage != null && entryPage.page == page.mPage) {
                        notifyItemChanged(i)
                        return
                    }
                }
            }
        }
        //endregion

        fun refresh() {
            notifyDataSetChanged()
        }

        override fun onBindViewHolder(pagesItemHolder: PageItemViewHolder, position: Int) {
            if (pages == null) {
                return
            }
            val title = pagesItemHolder.getTitle()
            val page = pages!![position]
            val statusBadge = pagesItemHolder.getBadge()
            with(pagesItemHolder.itemView) {
                val context = pagesItemHolder.itemView.context
                val entry: VideoDownloadEntry<*>? = downloadManager?.findEntry(page)
                // The tag carries the bound page on the item view.
                tag = page
                var badgeResId = -1
                // The badge is chosen in this order: hidden when there is no entry or it is
                // stopped, then finished, then error, then waiting, else processing. An entry that
                // is both finished and in error shows the finished badge.
                if (entry == null || entry.isStopped()) {
                    badgeResId = -1
                } else {
                    if (entry.isFinished()) {
                        badgeResId = R.drawable.ic_video_download_complete
                    } else if (entry.hasError()) {
                        badgeResId = R.drawable.ic_video_download_error
                    } else if (entry.isWaitingToStart()) {
                        badgeResId = R.drawable.ic_video_download_stop
                    } else {
                        badgeResId = R.drawable.ic_video_download_processing
                    }
                }
                // -1 marks "no badge", and GONE removes the badge from the layout.
                if (badgeResId == -1) {
                    statusBadge.visibility = View.GONE
                } else {
                    statusBadge.setImageDrawable(statusBadge.resources.getDrawable(badgeResId))
                    statusBadge.visibility = View.VISIBLE
                }
                pagesItemHolder.setPage(page)
                // Holders are reused, so selection is reset before deciding again.
                title.isSelected = false
                title.text = page.mTitle
                var color: Int
                // isBackgroundUsed is true when isPendingVideo is false. In that case page 1 is
                // neither highlighted nor shown as played unless isShowingVideo is true. Example:
                // page 1 is current, isPendingVideo is false and isShowingVideo is false. Then
                // both first branches fail and the title gets detail_activity_page_pay. Other
                // pages are unaffected by this rule.
                val isBackgroundUsed = !PlayerUgcVideoViewModel.isPendingVideo(context)
                val isContentShowing = PlayerUgcVideoViewModel.isShowingVideo(context)
                // Here the current page is matched by mPage, while indexOfCurrentPage matches by
                // mCid.
                if (currentPage != null && currentPage?.mPage == page.mPage && (!isBackgroundUsed || isContentShowing || page.mPage != 1)) {
                    color = ThemeUtils.getColor(context, R.color.theme_color_secondary)
                    title.setTextColor(color)
                    title.isSelected = true
                } else if (page.mAlreadyPlayed && (!isBackgroundUsed || isContentShowing || page.mPage != 1)) {
                    if (ThemeManager.isNightTheme(context)) {
                        color = context.resources.getColor(R.color.night_video_already_play)
                        title.setTextColor(color)
                    } else {
                        color = context.resources.getColor(R.color.gray_dark)
                        title.setTextColor(color)
                    }
                } else if (isBackgroundUsed) {
                    color = ThemeUtils.getColor(context, R.color.detail_activity_page_pay)
                    title.setTextColor(color)
                } else {
                    color = ThemeUtils.getAttrColor(context, android.R.attr.textColorPrimary)
                    title.setTextColor(color)
                }
            }
        }

        /**
         * Every item holder shares the adapter's listener.
         */
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): PageItemViewHolder {
            return PageItemViewHolder.create(viewGroup, listener)
        }

        override fun getItemCount(): Int {
            return pages?.size ?: 0
        }

    }

    /**
     * Each holder keeps the page from its last bind so that a tap reports the right page after
     * reuse.
     */
    class PageItemViewHolder(
        itemView: View,
        emCallback : VideoDetailView?
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        private var title : TextView
        private var badge : ImageView
        private var listener : VideoDetailView? = emCallback
        private var page : Page? = null
        init {
            this.title = itemView.findViewById(R.id.title)
            this.badge = itemView.findViewById(R.id.status_badge)
            // The whole item view is the click target, not only the title.
            itemView.setOnClickListener(this)
        }

        fun getTitle() : TextView {
            return this.title
        }

        fun getBadge() : ImageView {
            return this.badge
        }

        fun setPage(page: Page?) {
            this.page = page
        }

        override fun onClick(v: View) {
            val page = this.page
            // A tap reports the page through onPageClick. Taps before setPage do nothing.
            if (page != null) listener?.onPageClick(page)
        }

        companion object PageItemViewHolderFactory {
            fun create(parent: ViewGroup, emCallback: VideoDetailView?): PageItemViewHolder {
                val view = LayoutInflater.from(parent.context).inflate(
                        R.layout.bili_app_fragment_video_page_list_item_horizonal,
                        parent, false
                )
                return PageItemViewHolder(view, emCallback)
            }
        }
    }

    companion object VideoPagesFactory {
        @JvmStatic
        fun create(pageEntryProvider: PageEntryProvider?, callback: VideoDetailView): VideoPagesDelegate {
            return VideoPagesDelegate(pageEntryProvider, callback)
        }
    }

}
