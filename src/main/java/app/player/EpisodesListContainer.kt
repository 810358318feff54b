/*
 * Shows a video's pages as a grid of selectable episodes inside a download sheet. inflate must run
 * first, because it creates the adapter and inflates the RecyclerView that bind, bindViews and the
 * other overrides reach through lateinit fields. bind converts each page into a SeasonEpisodeItem
 * and hands the list to the PageListAdapter together with the DownloadClient used for entry
 * lookup. Later download updates arrive through updatePageEntry and refresh.
 */
package app.player

import android.content.Context
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewStub
import android.view.ViewTreeObserver
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration

class EpisodesListContainer : SeasonEpisodesView {

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: PageListAdapter

    private lateinit var root: View

    override fun bind(video: BiliVideoDetail,
                      adapterCallback: VideoDownloadSheet.PageSelectListener,
                      clientAdapter: DownloadClient) {

        adapter.setEntryLookup(clientAdapter)
        // A null page list leaves the adapter untouched.
        video.mPageList?.let {
            val items = ArrayList<SeasonEpisodeItem>(it.size)
            for (page in it) {
                // speed is set to the video's avid and totalBytes to the page's cid, the same
                // fields SeasonDownloadAdapter.updateEntry compares against an entry's mAvid and
                // pageId. status holds the item's zero-based position in the list.
                items.add(SeasonEpisodeItem().apply {
                    finished = page.mAlreadyPlayed
                    speed = video.mAvid
                    totalBytes = page.mCid
                    pageNumber = page.mPage
                    filePath = page.mFrom ?: ""
                    fileName = page.mTitle ?: ""
                    this.page = page
                    errorMessage = video.mCover ?: ""
                    status = items.size
                })
            }
            adapter.setData(items, adapterCallback)
            adapter.reload()
        }
    }

    override fun inflate(viewStup: ViewStub, rootView: View): View {
        adapter = PageListAdapter()
        // Inflating the stub replaces it with this layout, whose root is cast to RecyclerView.
        viewStup.setLayoutResource(R.layout.bili_app_layout_video_download_episodes_list)
        recyclerView = viewStup.inflate() as RecyclerView
        root = rootView
        return recyclerView
    }

    override fun bindViews(context: Context, spanCount: Int) {
        recyclerView.visibility = View.VISIBLE
        recyclerView.layoutManager = GridLayoutManager(context, spanCount)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(context.resources.getDimension(com.bilibili.lib.ui.R.dimen.item_half_spacing).toInt(), spanCount))
        recyclerView.itemAnimator = null
        recyclerView.setHasFixedSize(true)
        recyclerView.adapter = adapter
        SeasonEpisodesView.attachScrollChild(recyclerView, root)
        //如果个数不足一页，就撑开到指定个数(暂定:4)
        recyclerView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing itself first makes the padding adjustment run only once, on the first
                // layout pass.
                recyclerView.viewTreeObserver.removeGlobalOnLayoutListener(this)
                if (peekAdapter(this@EpisodesListContainer) == null) {
                    return
                }
                val limit = 4
                val itemCount = adapter.itemCount
                // Lists that are empty or already hold at least four items keep their size.
                if (itemCount == 0 || itemCount >= limit) {
                    return
                }
                // Extra bottom padding makes the list as tall as four items. For example, a
                // measured height of 300 with 2 items gives 150 per item and adds 150 × 2 = 300
                // pixels.
                val heightPerItem = recyclerView.measuredHeight / itemCount
                recyclerView.setPadding(
                        recyclerView.paddingLeft,
                        recyclerView.paddingTop,
                        recyclerView.paddingRight,
                        recyclerView.paddingBottom + heightPerItem * (limit - itemCount)
                )
                recyclerView.requestLayout()
            }
        })
    }

    override fun getSelectableEpisodes(): List<SeasonEpisodeItem> {
        return adapter.sortedItems
    }

    override fun getEpisodeCount(): Int {
        return adapter.size()
    }

    override fun refresh(o: Any?) {
        adapter.reload()
    }

    override fun updatePageEntry(entry: VideoDownloadAVPageEntry) {
        // A stopped entry triggers a full reload, while other changes update only the matching
        // entry through the adapter.
        if (entry.isStopped) {
            adapter.reload()
        } else {
            adapter.onEntryChanged(entry)
        }
    }

    override fun getFinishedCount(): Int {
        return adapter.countDownloading()
    }

    companion object {

        private fun getRecyclerView(container: EpisodesListContainer): RecyclerView {
            return container.recyclerView
        }

        private fun getAdapter(container: EpisodesListContainer): PageListAdapter {
            return container.adapter
        }

        private fun peekAdapter(container: EpisodesListContainer): PageListAdapter? {
            // Lets callers test the lateinit adapter without throwing before inflate has run.
            return if (container::adapter.isInitialized) container.adapter else null
        }
    }
}
