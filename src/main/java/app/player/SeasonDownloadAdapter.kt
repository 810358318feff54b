/*
 * Adapts a SeasonDownloadService to the DownloadClient interface for season episodes. The nested
 * SeasonCallback is registered on the service. While a SheetAttachCallback is stored, it forwards
 * changed entries one by one and reports load completion to it. Only the Context constructor gives
 * startAll and stopAll a context to bind and unbind the service with.
 */
package app.player

import android.content.Context
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry
import com.bilibili.videodownloader.model.VideoDownloadEntry
import tv.danmaku.bili.ui.video.api.BiliVideoDetail

class SeasonDownloadAdapter : DownloadClient {
    /**
     * Initialized before either constructor body runs, so setCallback always receives a built
     * callback.
     */
    private val mCallback = SeasonCallback(this)
    private var mListener: SheetAttachCallback? = null
    private var client: SeasonDownloadService
    private lateinit var context: Context

    class SeasonCallback(private val owner: SeasonDownloadAdapter)
        : DownloadClientListener<VideoDownloadAVPageEntry> {

        override fun onEntriesChanged(entries: ArrayList<VideoDownloadAVPageEntry>) {
            if (SeasonDownloadAdapter.peekListener(owner) != null) {
                for (entry in entries) {
                    // Each changed entry is reported as its own onPageEntryUpdated call.
                    SeasonDownloadAdapter.getListener(owner).onPageEntryUpdated(entry)
                }
            }
        }

        override fun onLoadComplete() {
            if (SeasonDownloadAdapter.peekListener(owner) != null) {
                // The value returned by the service's sendRegister becomes the onTaskUpdated
                // argument.
                SeasonDownloadAdapter.getListener(owner).onTaskUpdated(SeasonDownloadAdapter.getClient(owner).sendRegister())
            }
        }
    }

    constructor(context: Context, seasonId: Long, seasonTitle: String?) {
        this.context = context
        client = SeasonDownloadService(seasonId, seasonTitle)
        client.setCallback(mCallback)
    }

    constructor(client: SeasonDownloadService) {
        this.client = client
        this.client.setCallback(mCallback)
    }

    override fun startAll() {
        // With the service-only constructor the context is never set, so binding is skipped.
        if (this::context.isInitialized) {
            client.bind(context)
        }
    }

    override fun stopAll() {
        if (this::context.isInitialized) {
            client.unbind(context)
        }
    }

    override fun findEntry(epi: SeasonEpisodeItem): VideoDownloadEntry<*>? {
        return client.findEntryForEpisode(epi) as VideoDownloadEntry<*>?
    }

    override fun enqueueSeason(video: BiliVideoDetail, list: List<SeasonEpisodeItem>,
                               quality: Int, scrollTop: Int): Long {
        // Returns 0 regardless of what was queued.
        client.queueEpisodes(list, quality, scrollTop)
        return 0
    }

    override fun addListener(listener: SheetAttachCallback) {
        // Stores the listener and sets the service callback again in case it was cleared.
        mListener = listener
        client.setCallback(mCallback)
    }

    override fun removeListener(listener: SheetAttachCallback) {
        // Clears the service callback and the listener, so entry changes and load completion stop arriving.
        client.setCallback(null)
        mListener = null
    }

    override fun updateEntry(entry: VideoDownloadEntry<*>?, selected: List<SeasonEpisodeItem>?): Int {
        if (entry == null || selected == null) {
            return -1
        }
        for (i in selected.indices) {
            val epi = selected[i]
            if (entry is VideoDownloadAVPageEntry) {
                // Matches on the fields EpisodesListContainer.bind fills, comparing totalBytes
                // with the entry's pageId and speed with its mAvid. The first matching index is
                // returned, or -1 when none match or the entry is not a VideoDownloadAVPageEntry.
                if (epi.totalBytes == entry.pageId && epi.speed == entry.mAvid) {
                    return i
                }
            }
        }
        return -1
    }

    companion object {

        private fun getListener(adapter: SeasonDownloadAdapter): SheetAttachCallback {
            // Throws when no listener is stored, so callers check peekListener first.
            return adapter.mListener ?: throw UninitializedPropertyAccessException("mListener")
        }

        private fun peekListener(adapter: SeasonDownloadAdapter): SheetAttachCallback? {
            return adapter.mListener
        }

        private fun getClient(adapter: SeasonDownloadAdapter): SeasonDownloadService {
            return adapter.client
        }
    }
}
