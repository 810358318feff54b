/*
 * Keeps a map of a season's page download entries, filled from loaded and added entries and
 * updated from progress reports. Queueing an episode stores drama metadata through the
 * DramaService and sends an add-entry request. Until the DramaManager listener hands over that
 * service, requests wait in a pending list. On readiness the service is stored, metadata is marked
 * loaded, entries are queried for the season's stored video ids, and pending requests are replayed
 * in order. onServiceReady must run for the listener to be registered.
 */
package app.player

import android.content.ComponentName
import com.bilibili.videodownloader.model.VideoDownloadAVPageEntry
import com.bilibili.videodownloader.model.VideoDownloadEntry
import com.bilibili.videodownloader.model.progress.AvDownloadProgress
import com.bilibili.videodownloader.model.progress.VideoDownloadProgress
import tv.danmaku.bili.ui.offline.drama.DramaManager
import tv.danmaku.bili.ui.offline.drama.DramaService
import tv.danmaku.bili.ui.offline.drama.DramaVideo

/**
 * <p>
 * Service for season video download.
 */
class SeasonDownloadService : DownloadServiceClient<VideoDownloadAVPageEntry> {

    private val seasonId: Long

    private val seasonTitle: String?

    private var metaLoaded: Boolean = false

    private lateinit var mDramaMetaOperator: DramaService

    /**
     * Keys come from buildKey. A paused entry is dropped on its progress update, and all entries
     * are cleared on unbind.
     */
    private val entriesByKey = HashMap<Long, VideoDownloadAVPageEntry>()

    /**
     * A queued request held until metadata is loaded, kept once per distinct episode.
     */
    class PendingEpisode {
        var episode: SeasonEpisodeItem? = null
        var quality: Int = 0
        var index: Int = 0
    }

    private val operatorListener = object : DramaManager.DramaListener {
        override fun onReady(service: DramaService) {
            mDramaMetaOperator = service
            startSeasonDownload()
        }
    }

    private val pendingEpisodes: ArrayList<PendingEpisode>

    constructor(seasonId: Long, title: String?) : super(null) {
        this.seasonId = seasonId
        this.seasonTitle = title
        this.pendingEpisodes = ArrayList(3)
    }

    /**
     * For avid 5 and page 2 the key is 5 × 2147483648 + 2 = 10737418242.
     */
    private fun buildKey(avid: Long, pageId: Int): Long {
        // Combines the video id (shifted left by 31 bits) and the page number into one key.
        return (avid shl 31) + pageId
    }

    override fun onServiceReady() {
        DramaManager.getInstance().addListener(operatorListener)
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        super.onServiceDisconnected(name)
        DramaManager.getInstance().removeListener(operatorListener)
    }

    override fun toEntry(progress: VideoDownloadProgress<*>): VideoDownloadAVPageEntry? {
        return updateAvPageEntry(progress)
    }

    /**
     * Returns null for null progress, progress that is not AvDownloadProgress, or an unknown key.
     * The cast below cannot fail, because lookupEntry only finds entries for AvDownloadProgress.
     */
    protected fun updateAvPageEntry(progress: VideoDownloadProgress<*>?): VideoDownloadAVPageEntry? {
        var entry: VideoDownloadAVPageEntry? = null
        if (progress != null) {
            entry = lookupEntry(progress)
            if (entry != null) {
                val avProgress = progress as AvDownloadProgress
                entry.applyProgress(avProgress)
                // Once paused, the page is no longer found by lookups until it is loaded or added
                // again.
                if (entry.isPaused) {
                    val key = buildKey(entry.mAvid, entry.page.page)
                    entriesByKey.remove(key)
                }
            }
        }
        return entry
    }


    /**
     * Only page entries are kept, and a later entry with the same avid and page replaces the
     * earlier one.
     */
    override fun onEntriesLoaded(entryList: ArrayList<VideoDownloadEntry<*>>) {
        for (entry in entryList) {
            if (entry is VideoDownloadAVPageEntry) {
                val key = buildKey(entry.mAvid, entry.page.page)
                entriesByKey[key] = entry
            }
        }
    }

    /**
     * Returns the live map itself, so callers see later changes.
     */
    fun sendRegister(): Map<Long, VideoDownloadAVPageEntry> {
        return entriesByKey
    }

    override fun onUnbound() {
        entriesByKey.clear()
    }

    /**
     * Keeps an added page entry in the lookup map.
     */
    override fun onEntryAdded(entry: VideoDownloadEntry<*>?) {
        if (entry is VideoDownloadAVPageEntry) {
            val key = buildKey(entry.mAvid, entry.page.page)
            entriesByKey[key] = entry
        }
    }

    private fun lookupEntry(progress: VideoDownloadProgress<*>): VideoDownloadAVPageEntry? {
        var entry: VideoDownloadAVPageEntry? = null
        if (progress is AvDownloadProgress) {
            val key = buildKey(progress.avid, progress.pageNumber)
            entry = entriesByKey[key]
        }
        return entry
    }

    /**
     * Uses the same fields as queueEpisode, epi.speed as avid and the page's mPage, so keys match.
     * Throws if the episode has no page.
     */
    fun findEntryForEpisode(epi: SeasonEpisodeItem): VideoDownloadAVPageEntry? {
        val key = buildKey(epi.speed, epi.page!!.mPage)
        return entriesByKey[key]
    }

    fun setCallback(callback: DownloadClientListener<VideoDownloadAVPageEntry>?) {
        listener = callback
    }

    /**
     * Before metadata is loaded, the request is only held. Afterwards the metadata for this one
     * video is stored first, then the add request is sent.
     */
    fun queueEpisode(epi: SeasonEpisodeItem, quality: Int, index: Int) {
        if (!metaLoaded) {
            addPending(epi, quality, index)
            return
        }
        val video = DramaVideo()
        video.avid = epi.speed
        video.position = epi.status
        video.section = epi.timestamp
        video.title = epi.fileName

        val list = ArrayList<DramaVideo>(1)
        list.add(video)
        mDramaMetaOperator.putDrama(seasonId, seasonTitle, list)

        val page = AvPageDownloadManager.toPage(epi.page)
        val entry = VideoDownloadAVPageEntry(epi.fileName, 0, 0L, epi.errorMessage, epi.speed, page)
        entry.mPreferredVideoQuality = quality
        entry.speed = index
        super.sendAddEntry(entry)
    }

    /**
     * Unlike queueEpisode, every add request is sent before a single putDrama call covers the
     * whole list. An empty list still calls putDrama once metadata is loaded.
     */
    fun queueEpisodes(epis: List<SeasonEpisodeItem>, quality: Int, index: Int) {
        if (!metaLoaded) {
            for (epi in epis) {
                addPending(epi, quality, index)
            }
            return
        }
        val list = ArrayList<DramaVideo>(epis.size)

        for (epi in epis) {
            val video = DramaVideo()
            video.avid = epi.speed
            video.position = epi.status
            video.section = epi.timestamp
            video.title = epi.fileName
            list.add(video)

            val page = AvPageDownloadManager.toPage(epi.page)
            val entry = VideoDownloadAVPageEntry(epi.fileName, 0, 0L, epi.errorMessage, epi.speed, page)
            entry.mPreferredVideoQuality = quality
            entry.speed = index
            super.sendAddEntry(entry)
        }

        mDramaMetaOperator.putDrama(seasonId, seasonTitle, list)
    }

    /**
     * Returns the number of entries currently in the map.
     */
    fun sendUnregister(): Int {
        return sendRegister().size
    }

    /**
     * Re-queueing an already pending episode only updates its quality and index, keeping its place
     * in the queue.
     */
    private fun addPending(epi: SeasonEpisodeItem, quality: Int, index: Int) {
        for (pending in pendingEpisodes) {
            if (pending.episode == epi) {
                pending.quality = quality
                pending.index = index
                return
            }
        }
        val pending = PendingEpisode()
        pending.episode = epi
        pending.quality = quality
        pending.index = index
        pendingEpisodes.add(pending)
    }

    private fun startSeasonDownload() {
        // Must be set before replaying, or queueEpisode would put each request back into the
        // pending list and the loop would never end.
        metaLoaded = true
        val videos = mDramaMetaOperator.getVideoIds(seasonId)
        // Entries are queried only when the stored ids come back as an ArrayList.
        if (videos is ArrayList<Long>) {
            sendQueryByIds(videos)
        }

        // Replays requests oldest first, one at a time, so episodes queued as a batch each get
        // their own putDrama call.
        while (pendingEpisodes.isNotEmpty()) {
            val pending = pendingEpisodes.removeAt(0)
            queueEpisode(pending.episode!!, pending.quality, pending.index)
        }
    }

}
