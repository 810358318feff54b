/*
 * Adapts a VideoDownloadClient to the DownloadClient interface, turning episode items into their
 * pages for lookup and enqueueing. One listener object is registered on the client by addListener.
 * It forwards entry-list loads as onTaskUpdated and page changes as onPageEntryUpdated to the
 * stored SheetAttachCallback, but only while one is stored.
 */
package app.player

import android.util.SparseArray
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry
import com.bilibili.videodownloader.model.VideoDownloadEntry
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

class DownloadClientAdapter(private val client: VideoDownloadClient) : DownloadClient {
    private val mClientListener = object : VideoDownloadClient.DownloadListener2 {
        override fun onEntriesLoaded(array: SparseArray<VideoDownloadEntry<*>>?) {
            // peekListener guards getListener, which throws when no callback has been stored.
            if (peekListener(this@DownloadClientAdapter) != null) {
                getListener(this@DownloadClientAdapter).onTaskUpdated(array)
            }
        }

        override fun onEntryChanged(entry: VideoDownloadAVPageEntry?) {
            if (peekListener(this@DownloadClientAdapter) != null) {
                getListener(this@DownloadClientAdapter).onPageEntryUpdated(entry)
            }
        }
    }
    private var mListener: SheetAttachCallback? = null

    override fun findEntry(epi: SeasonEpisodeItem): VideoDownloadEntry<*>? {
        // An episode with a null page throws here instead of returning null.
        return client.findEntry(epi.page!!)
    }

    override fun enqueueSeason(video: BiliVideoDetail, list: List<SeasonEpisodeItem>,
                               quality: Int, scrollTop: Int): Long {
        if (list.isEmpty()) {
            return 0
        }
        // Items without a page are dropped, so three items with one null page send two pages to
        // the client.
        val items = list.mapNotNullTo(ArrayList(list.size)) { it.page }
        return client.download(video, items, quality, scrollTop)
    }

    override fun startAll() {
    }

    override fun stopAll() {
    }

    override fun addListener(listener: SheetAttachCallback) {
        mListener = listener
        client.addListener(mClientListener)
    }

    override fun removeListener(listener: SheetAttachCallback) {
        // Only the client-side listener is detached here.
        client.removeListener(mClientListener)
    }

    override fun updateEntry(entry: VideoDownloadEntry<*>?, selected: List<SeasonEpisodeItem>?): Int {
        if (entry == null || selected == null) {
            return -1
        }
        // Returns the index of the first selected item whose page number equals the entry's page
        // number. For example, an entry for page 2 checked against items for pages 1, 2 and 3
        // gives 1. Entries that are not VideoDownloadAVPageEntry never match and give -1.
        for (i in selected.indices) {
            val epi = selected[i]
            if (entry is VideoDownloadAVPageEntry) {
                val entryPage = entry.page
                val episodePage = epi.page
                if (entryPage != null && episodePage != null && entryPage.page == episodePage.mPage) {
                    return i
                }
            }
        }
        return -1
    }

    companion object {

        private fun getListener(adapter: DownloadClientAdapter): SheetAttachCallback {
            return (adapter.mListener
                    ?: throw UninitializedPropertyAccessException("mListener"))
        }

        private fun peekListener(adapter: DownloadClientAdapter): SheetAttachCallback? {
            return adapter.mListener
        }
    }
}
