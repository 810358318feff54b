/*
 * Shows a bottom panel for downloading a season's episodes. The season arrives as JSON in the
 * arguments and is turned into one pager tab for the main episodes plus one tab per preview
 * section. Available qualities are resolved on a background thread and handed to the UI thread,
 * where a saved quality is clamped to what is offered and applied to the label, the quality list
 * and the current tab. The host must call setRootView before the view is created, because the
 * download count, storage, download-all and cache-list views are looked up in that root rather
 * than in this fragment's own layout. The host then drives the panel through show, hide and
 * onDownloadUpdate, and the shared `quality` field links the quality picker to every download
 * action.
 */
package com.bilibili.bangumi.ui.page.detail.download

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.player.AccountParamsProvider
import app.player.BangumiDownloadResolver
import app.player.BangumiMediaResolver
import app.player.BangumiRouter
import app.player.ByteSizeFormatter
import app.player.CacheFirstResolver
import app.player.CodecSupport
import app.player.NetworkMonitor
import app.player.DownloadMediaResolver
import app.player.FreeDataIntents
import app.player.BangumiReporter
import app.player.ItemPagerAdapter2
import app.player.MediaResolver2
import app.player.NetworkUtils2
import app.player.R
import app.player.ThemeUtils
import app.player.ToastHelper

import com.bilibili.bangumi.data.common.PreferenceStore
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.bangumi.service.videodownload.utils.CarrierHelper
import com.bilibili.bangumi.service.videodownload.utils.VideoDownloadNetworkHelper
import com.bilibili.bangumi.ui.page.detail.BangumiDetailActivity
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper
import com.bilibili.bangumi.ui.widget.BangumiPagerSlidingTabStrip
import com.bilibili.bangumi.ui.widget.InterceptViewpager
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.videodownloader.model.VideoDownloadEntry

import bolts.Continuation
import com.alibaba.fastjson.JSON
import bolts.Task

import java.util.concurrent.Callable

import tv.danmaku.bili.widget.LoadingImageView

/**
 * Handles clicks on the close button, the quality label, the download-all text and the cache-list
 * row, and receives picks from the horizontal quality list.
 */
class BangumiDownloadFragment : BaseFragment(), View.OnClickListener, QualityAdapter.OnQualityClickListener {

    /**
     * Copy of the list given to the quality adapter, refilled each time loading finishes;
     * scrollToSelectedQuality searches it to find the adapter position.
     */
    private val qualities = mutableListOf<QualityItem>()

    private var pagerAdapter: ItemPagerAdapter2? = null
    private var qualityAdapter: QualityAdapter? = null

    private var closeButton: ImageView? = null
    private var currentQualityText: TextView? = null
    private var loadingView: LoadingImageView? = null
    private var qualityList: RecyclerView? = null
    private var tabs: BangumiPagerSlidingTabStrip? = null
    private var viewPager: InterceptViewpager? = null

    private var rootView: View? = null
    private var downloadCountText: TextView? = null
    private var cacheViewLayout: View? = null
    private var storageInfoText: TextView? = null
    private var downloadAllText: TextView? = null
    private var cacheViewText: TextView? = null

    private var season: BangumiUniformSeason? = null
    private var episodes: ArrayList<BangumiUniformEpisode>? = null
    /**
     * Assigned inside the background resolver callable when a video matches the resolver's
     * playIndex, and overwritten by pickQuality on the UI thread once the continuation runs.
     */
    private var selectedQuality: QualityItem? = null
    private var listener: EpisodeActionListener? = null
    /**
     * Becomes true only after qualities have loaded and been applied in onDownloadStarted; nothing
     * in this class sets it back to false.
     */
    private var downloadStarted: Boolean = false
    /**
     * Current quality id used by every download action; it is replaced by the saved preference and
     * then clamped by pickQuality, and it also changes on user picks.
     */
    private var quality: Int = defaultQuality
    /**
     * Label shown before loading finishes; pickQuality and onQualityClick replace the text with a
     * real quality label.
     */
    private var qualityText: String = ""

    /**
     * 获取所在的详情页 Activity。
     */
    val detailActivity: BangumiDetailActivity?
        get() {
            // Resolves the hosting activity from the context; null when detached or hosted
            // elsewhere, so every `detailActivity?.` call below is then skipped.
            val activity = ThemeUtils.findActivity(context)
            return if (activity is BangumiDetailActivity) activity else null
        }

    /**
     * Entry point for download progress from outside; ignored while detached, otherwise it
     * refreshes the badge and storage text and lets every tab mark the episode.
     */
    fun onDownloadUpdate(episodeId: Long) {
        if (activity == null) {
            return
        }
        updateDownloadCount()
        notifyFragments(episodeId)
    }

    fun isDownloadStarted(): Boolean {
        return downloadStarted
    }

    fun setRootView(view: View) {
        rootView = view
    }

    fun setDownloadListener(listener: EpisodeActionListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads back the JSON that newInstance stored; the episodes are copied into a new
        // ArrayList so the main tab gets its own list instance.
        season = JSON.parseObject(arguments?.getString("season"), BangumiUniformSeason::class.java)
        episodes = season?.episodes?.let { ArrayList(it) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so layout_* attributes on the layout root are not applied.
        return inflater.inflate(
            R.layout.bangumi_fragment_download, null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        qualityAdapter = QualityAdapter(this)
        // Uses the child fragment manager so the tab pages are nested inside this fragment.
        pagerAdapter = ItemPagerAdapter2(context, childFragmentManager)
        // views
        closeButton = view.findViewById(R.id.iv_close)
        currentQualityText = view.findViewById(R.id.tv_current_quality)
        loadingView = view.findViewById(R.id.iv_loading)
        qualityList = view.findViewById(R.id.rv_quality)
        tabs = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.vp)
        // These lookups use the root set through setRootView; if it was never set they stay null
        // and their listeners and updates silently do nothing.
        downloadAllText = rootView?.findViewById(R.id.download_all_TV)
        cacheViewText = rootView?.findViewById(R.id.nav_cache_view_TV)
        downloadCountText = rootView?.findViewById(R.id.download_count_TV)
        cacheViewLayout = rootView?.findViewById(R.id.nav_cache_view_LL)
        storageInfoText = rootView?.findViewById(R.id.storage_info_TV)
        rootView?.visibility = View.VISIBLE
        closeButton?.setOnClickListener(this)
        currentQualityText?.setOnClickListener(this)
        downloadAllText?.setOnClickListener(this)
        cacheViewLayout?.setOnClickListener(this)
        // init pages
        val defaultTabName = getString(
            R.string.bangumi_download_episode_title
        )
        val otherTabName = getString(
            R.string.bangumi_download_episode_other
        )
        // Tab id counter: the main tab is 1 and preview tabs get 2, 3, … by pre-increment, e.g.
        // two preview sections give ids 2 and 3, even when the main tab is skipped.
        var id = 1
        // True only for a non-null empty preview list: then there is a single main tab with the
        // strip hidden, added even if the episode list is empty. A null preview list goes to the
        // else branch.
        if (season?.prevueSection?.isEmpty() == true) {
            tabs?.visibility = View.GONE
            pagerAdapter?.addItem(
                DownloadTab(
                    1,
                    defaultTabName, episodes, season?.rights?.isCoverShow == true
                )
            )
        } else {
            tabs?.visibility = View.VISIBLE
            // With previews present, the main tab is added only when there are episodes, so the
            // first page may be a preview tab.
            if (episodes?.isNotEmpty() == true) {
                pagerAdapter?.addItem(
                    DownloadTab(
                        1,
                        defaultTabName, episodes, season?.rights?.isCoverShow == true
                    )
                )
            }
            // 预告分区标题为空时使用默认名称
            season?.prevueSection?.forEach {
                // Preview tabs always pass true for the last argument, while the main tab uses the
                // season's isCoverShow right.
                pagerAdapter?.addItem(
                    DownloadTab(
                        ++id,
                        if (TextUtils.isEmpty(it.title)) otherTabName else it.title,
                        it.prevues,
                        true
                    )
                )
            }
        }

        viewPager?.adapter = pagerAdapter
        tabs?.setViewPager(viewPager)

        // 初始显示的子 tab
        viewPager?.currentItem = getInitialPage()

        viewPager?.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrolled(position: Int, positionOffset: Float,
                                        positionOffsetPixels: Int) = Unit

            // Saves the selected page index on the activity so getInitialPage can restore it when
            // the panel is shown again.
            override fun onPageSelected(position: Int) {
                if (detailActivity != null) {
                    detailActivity?.state = position
                }
            }

            override fun onPageScrollStateChanged(state: Int) = Unit

        })

        // title
        currentQualityText?.text = qualityText
        // The list must have its adapter before loadQualities, whose continuation fills that
        // adapter.
        setupQualityList()
        loadQualities()
        updateDownloadCount()
    }

    private fun setupQualityList() {
        // Horizontal strip of quality chips. A null item animator turns off change animations when
        // the selection is updated.
        qualityList?.layoutManager = LinearLayoutManager(context,
            LinearLayoutManager.HORIZONTAL, false)
        qualityList?.itemAnimator = null
        qualityList?.setHasFixedSize(true)
        qualityList?.adapter = qualityAdapter
    }

    /**
     * Called only from the load continuation after pickQuality, so `quality` already matches an
     * offered item when it is highlighted in the adapter and in the current tab.
     */
    private fun onDownloadStarted() {
        downloadStarted = true
        currentQualityText?.visibility = View.VISIBLE
        qualityAdapter?.selectQuality(quality)
        currentSubFragment.setSelectedPosition(quality)
    }

    /**
     * Applies a user pick. It does nothing when the season has no content, when there is no first
     * episode, or when the item is null. The id is saved under the same preference key that
     * loadQualities reads, pushed to the router, and reported with action "1" and the first
     * episode's epid.
     */
    override fun onQualityClick(item: QualityItem?) {
        if (!BangumiSeasonHelper.isContentEmpty(season)) {
            // First episode: the first main episode, or else the first preview of the first
            // preview section.
            val first = episodes?.getOrNull(0)
                ?: season?.prevueSection?.getOrNull(0)?.prevues?.getOrNull(0)
            if (first != null && item != null) {
                PreferenceStore.put("download_quality_int", item.qualityId)
                quality = item.qualityId
                currentQualityText?.text = item.label
                qualityAdapter?.selectQuality(item.qualityId)
                currentSubFragment.setSelectedPosition(item.qualityId)
                BangumiRouter.setDownloadQuality(context, item.qualityId)
                detailActivity?.reportDownloadClick("1", item.qualityId.toString(), "", first.epid.toString())
            }
        }
    }

    /**
     * Resolves the qualities for the first episode only and applies them to the whole panel. The
     * loading spinner starts here and is stopped in pickQuality.
     */
    private fun loadQualities() {
        if (!BangumiSeasonHelper.isContentEmpty(season)) {
            val first = episodes?.getOrNull(0)
                ?: season?.prevueSection?.getOrNull(0)?.prevues?.getOrNull(0)
            first?.let {
                loadingView?.startLoading()
                val entry = SeasonEpDownloadPresenter.toSeasonEpEntry(season, it)
                // Runs on the UI thread. When the fragment is detached or not visible it does
                // nothing, so the spinner is never stopped and downloadStarted stays false.
                val continuation = Continuation<ArrayList<QualityItem>?, Void?> { task ->
                    val activity = activity
                    if (activity != null && isVisible) {
                        val qualities = when {
                            // Falls back to four fixed ids (80, 64, 32, 16) with the
                            // super/high/medium/low labels, all flagged false. This happens when
                            // the task failed, when it returned null because the device was
                            // offline, or when it found nothing.
                            task.error != null || task.result?.isNotEmpty() != true -> {
                                val resources = resources
                                listOf(
                                    QualityItem(
                                        resources.getString(R.string.video_download_quality_super_text),
                                        80, false
                                    ),
                                    QualityItem(
                                        resources.getString(R.string.video_download_quality_high_text),
                                        64, false
                                    ),
                                    QualityItem(
                                        resources.getString(
                                            R.string.video_download_quality_medium_text
                                        ),
                                        32, false
                                    ),
                                    QualityItem(
                                        resources.getString(R.string.video_download_quality_low_text),
                                        16, false
                                    )
                                )
                            }
                            else                          -> task.result
                        }

                        // Keeps the field in step with the adapter so scrolling can find
                        // positions.
                        this.qualities.clear()
                        qualities?.forEach { this.qualities += it }
                        // Notify quality list with items
                        qualityAdapter?.setItems(qualities)

                        // 读取上次保存的下载清晰度
                        quality = PreferenceStore.get("download_quality_int", defaultQuality)
                        pickQuality(qualities)
                        onDownloadStarted()
                    }
                    null
                }
                // 在后台线程解析可用的清晰度
                Task.callInBackground(
                    Callable<ArrayList<QualityItem>?> {
                        // Offline returns null, which the continuation turns into the fixed
                        // fallback list.
                        if (NetworkMonitor.getInstance().isOnlineNetwork) {
                            val params = DownloadMediaResolver.buildResolveParams(entry)
                            // A null params throws here; Bolts records the exception as
                            // task.error, which also leads to the fallback list.
                            params!!.setFromPlayer(false)
                            val resolver = MediaResolver2.Builder(AccountParamsProvider())
                                .addInterceptor(CacheFirstResolver())
                                .addInterceptor(BangumiMediaResolver())
                                .addInterceptor(BangumiDownloadResolver(entry))
                                .build()
                            val resource = resolver.resolve(
                                activity?.applicationContext, params,
                                DownloadMediaResolver.buildResolveExtra(entry)
                            )
                            val availableQualities =
                                ArrayList<QualityItem>()
                            val index = resource.vodIndex
                            if (index != null && !index.isEmpty) {
                                val array = index.videoList
                                for (video in array) {
                                    if (video == null || TextUtils.isEmpty(video.description)) {
                                        continue
                                    }
                                    if (TextUtils.isEmpty(video.typeTag)) {
                                        continue
                                    }
                                    // The id is the last non-empty dot-separated segment of
                                    // typeTag, so "a.64" gives 64. Trailing empty segments are
                                    // dropped first ("a.64." still gives 64). A non-numeric last
                                    // segment gives 0, and a tag made only of dots gives -1.
                                    val rawId = video.typeTag
                                    val urlSeg = rawId.split(Regex("\\."))
                                    val idx = urlSeg.indexOfLast { it.isNotEmpty() }
                                    val rawArray = if (idx >= 0) urlSeg.take(idx + 1) else emptyList()
                                    val array = rawArray.toTypedArray()
                                    val qualityId = if (array.isNotEmpty()) {
                                        try {
                                            Integer.parseInt(array.get(array.size - 1))
                                        } catch (e: NumberFormatException) {
                                            0
                                        }
                                    } else {
                                        -1
                                    }
                                    // Records the resolver's current playback choice, before the
                                    // id filter below.
                                    if (video == resource.playIndex) {
                                        selectedQuality = QualityItem(video.description, qualityId, true)
                                    }
                                    // Only positive ids are offered. Each is flagged with codec
                                    // support for its URL, and inserting at index 0 reverses the
                                    // resolver's order.
                                    if (qualityId > 0) {
                                        if (CodecSupport.isSupportedByUrl(context, video.typeTag)) {
                                            availableQualities.add(0, QualityItem(video.description, qualityId, true))
                                        } else {
                                            availableQualities.add(0, QualityItem(video.description, qualityId, false))
                                        }
                                    }
                                }
                            }
                            availableQualities
                        } else {
                            null
                        }
                    }
                ).continueWith(continuation, Task.UI_THREAD_EXECUTOR)
            }

        }
    }

    // 把当前清晰度滚动到列表可见位置
    private fun scrollToSelectedQuality() {
        // Finds the first entry with the current id and scrolls it to the left edge. The cast
        // matches the manager set in setupQualityList.
        if (qualities.isNotEmpty()) {
            val defaultQualities = qualities.filter { it.qualityId == quality }
            if (defaultQualities.isNotEmpty()) {
                val index = qualities.indexOf(defaultQualities[0])
                (qualityList?.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(index, 0)
            }
        }
    }

    override fun onClick(v: View?) {
        // Dispatches on view identity, so only the four views registered in onViewCreated do
        // anything here.
        when (v) {

            closeButton -> hide(fragmentManager)

            // Toggles the quality strip and swaps the arrow icon. Showing the strip also scrolls
            // to the current quality.
            currentQualityText -> {
                qualityList?.let {
                    val drawable: Drawable?
                    if (it.visibility == View.GONE) {
                        drawable = currentQualityText?.resources?.getDrawable(R.drawable.ic_packup)
                        it.visibility = View.VISIBLE
                        scrollToSelectedQuality()
                    } else {
                        drawable = currentQualityText?.resources?.getDrawable(R.drawable.ic_spread)
                        it.visibility = View.GONE
                    }
                    drawable?.apply {
                        // setCompoundDrawables draws with the drawable's existing bounds, so they
                        // must be set to the intrinsic size first.
                        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                        // 设置图片到右侧
                        currentQualityText?.setCompoundDrawables(null, null, drawable, null)
                    }
                }
            }
            // Reports action "4", opens the download list with the current tab's selected size and
            // request code 22100, then closes the panel.
            cacheViewLayout -> {
                val activity = activity
                if (activity != null) {
                    detailActivity?.reportDownloadClick("4", "", "", "")
                    BangumiRouter.openDownloadListForResult(activity, 0,
                        currentSubFragment.getSelectedSize(), 22100)
                    hide(fragmentManager)
                }
            }
            // Download-all: the current tab splits its episodes into a pair. The first part goes
            // through startDownload with its network warning, and the second goes to the
            // activity's onEpisodesSelected with the current quality. A no-network toast is
            // checked in between, and the click is reported as "3" with the season id.
            downloadAllText -> {
                val activity = detailActivity
                if (activity != null) {
                    val selectedQuality = quality
                    val pageTab = currentSubFragment
                    val result = pageTab.partitionEpisodes(activity)
                    val downloadingEntries = result?.first
                    if (downloadingEntries != null) {
                        startDownload(downloadingEntries)
                    }
                    showNoNetWarning(context)
                    val queuedEntries = result?.second
                    if (queuedEntries != null && queuedEntries.isNotEmpty()) {
                        activity.onEpisodesSelected(queuedEntries, selectedQuality)
                    }
                    activity.reportDownloadClick("3", quality.toString(), season?.seasonId, "")
                }
            }
        }
    }


    /**
     * Notifies the listener first, then either reveals an already-added panel or adds it to
     * container_download under a fixed tag; the tag lookup stops a second instance from being
     * added. commitAllowingStateLoss lets this run after state is saved, at the cost of losing the
     * transaction on restore.
     */
    fun show(fm: FragmentManager) {
        if (listener != null) {
            listener!!.onDownloadStop()
        }
        if (isAdded) {
            fm.beginTransaction()
                .setCustomAnimations(R.anim.bangumi_bottom_in, 0)
                .show(this)
                .commitAllowingStateLoss()
        } else if (fm.findFragmentByTag("BangumiDownloadFragment") == null) {
            fm.beginTransaction()
                .setCustomAnimations(R.anim.bangumi_bottom_in, 0)
                .add(R.id.container_download, this, "BangumiDownloadFragment")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Removes rather than hides, so a later show adds it again and onViewCreated reloads the
     * qualities. With a null manager nothing happens, not even the listener call.
     */
    fun hide(manager: FragmentManager?) {
        if (manager != null) {
            manager.beginTransaction()
                .setCustomAnimations(0, R.anim.bangumi_bottom_out)
                .remove(this)
                .commitAllowingStateLoss()
            if (listener != null) {
                listener!!.onDownloadStart()
            }
        }
    }

    /**
     * The cast assumes the current page is a EpisodeListFragment. Callers need at least one
     * page to exist.
     */
    private val currentSubFragment: EpisodeListFragment
        get() = pagerAdapter?.getItem(viewPager?.currentItem ?: 0) as EpisodeListFragment

    /**
     * Shows a short toast only when there is no connected active network; a null context is
     * ignored.
     */
    fun showNoNetWarning(context: Context?) {
        if (context == null) {
            return
        }
        val netInfo = NetworkUtils2.getActiveNetworkInfo(context)
        if (!NetworkUtils2.isConnected(netInfo)) {
            ToastHelper.showShort(context, R.string.video_download_danmaku_warning_no_net)
        }
    }

    /**
     * A false return from showNetworkWarning queues the episodes at once with the carrier code.
     * Through the listener, onConfirm queues them with the net type it receives, while onCancel
     * opens the free-data page and reports page exit 3.
     */
    fun startDownload(episodes: List<BangumiUniformEpisode>?) {
        val context = context
        if (!VideoDownloadNetworkHelper.showNetworkWarning(context,
                activity?.supportFragmentManager, false,
                object : NetworkWarningDialog.NetworkWarningListener {
                    override fun onConfirm(netType: Int) {
                        downloadEpisodes(episodes, netType)
                    }

                    override fun onCancel(netType: Int) {
                        val activity = activity
                        if (activity != null && !activity.isFinishing) {
                            activity.startActivity(
                                FreeDataIntents.createTargetIntent(
                                    activity,
                                    "bili-video-download",
                                    305
                                )
                            )
                            BangumiReporter.reportPageExit(3)
                        }
                    }
                })
        ) {
            val carrierCode = CarrierHelper.getCarrierCode(context)
            downloadEpisodes(episodes, carrierCode)
        }
    }

    /**
     * Queues the episodes on the activity at the current quality, then passes the returned episode
     * id and carrier code to the listener; nothing happens while detached.
     */
    private fun downloadEpisodes(episodes: List<BangumiUniformEpisode>?, carrierCode: Int) {
        detailActivity?.let {
            val episodeId = it.queueDownloads(episodes, quality, carrierCode)
            listener?.onEpisodeSelected(carrierCode, episodeId)
        }
    }

    /**
     * Shows free and total space from the router's cache volume pair, or the unusable-storage text
     * when the total is zero. Nothing is shown if either value is missing.
     */
    private fun updateStorageInfo() {
        val pair = BangumiRouter.getVideoCacheVolume(context)
        val usableSpace = pair?.first as Long?
        val totalSpace = pair?.second as Long?
        if (usableSpace != null && totalSpace != null) {
            val usableSpaceString = ByteSizeFormatter.formatSize(usableSpace)
            val totalSpaceString = ByteSizeFormatter.formatSize(totalSpace)

            if (totalSpace == 0L) {
                val noSdcardError = resources.getString(com.bilibili.lib.ui.R.string.video_download_storage_unusable)
                storageInfoText?.text = noSdcardError
            } else {
                storageInfoText?.text = resources.getString(
                    R.string.bangumi_download_video_rest_storage,
                    usableSpaceString,
                    totalSpaceString
                )
            }

        }
    }

    /**
     * Counts only entries still in progress: not finished, not in error and not waiting to start.
     * For example, 120 such entries show "99+".
     */
    private fun updateDownloadCount() {
        val detailActivity = detailActivity
        if (detailActivity != null) {
            val downloadedEntries = detailActivity.getDownloadedEntries()
            var count = 0
            for (i in 0 until downloadedEntries.size()) {
                val entry = downloadedEntries.valueAt(i) as VideoDownloadEntry?
                if (entry != null && !entry.isFinished() && !entry.hasError() && !entry.isWaitingToStart()) count++
            }
            if (count == 0) {
                // INVISIBLE rather than GONE keeps the badge's layout space, and visibility is
                // touched only when it actually changes.
                if (downloadCountText != null && downloadCountText!!.visibility == View.VISIBLE) {
                    downloadCountText!!.visibility = View.INVISIBLE
                }
            } else {
                if (downloadCountText != null && downloadCountText!!.visibility == View.INVISIBLE) {
                    downloadCountText!!.visibility = View.VISIBLE
                }
                val countText = count.toString()
                if (downloadCountText?.text != countText) {
                    downloadCountText?.text = if (count > 99) "99+" else countText
                }
            }
            updateStorageInfo()
        }
    }

    /**
     * Every tab page that is an EpisodeListFragment is told to select the updated episode.
     */
    private fun notifyFragments(episodeId: Long) {
        val pagerAdapter = pagerAdapter
        if (pagerAdapter != null) {
            val pageCount = pagerAdapter.count
            for (i in 0 until pageCount) {
                val fragment = pagerAdapter.getItem(i)
                if (fragment is EpisodeListFragment) {
                    fragment.selectEpisodeById(episodeId)
                }
            }
        }
    }

    /**
     * Restores the saved page index, falling back to the first page when it is out of range. For
     * example, a saved state of 3 with two pages gives max 1, so the result is 0. Without an
     * adapter the saved value is kept.
     */
    private fun getInitialPage(): Int {
        // 读取上次选中的页面
        val detailActivity = detailActivity
        var state = detailActivity?.state ?: 0
        // 超出页数时回到第一页
        var maxState = state
        val pagerAdapter = pagerAdapter
        if (pagerAdapter != null) {
            maxState = (pagerAdapter.count - 1)
        }
        state = if ((state <= maxState)) state else 0
        return state
    }

    /**
     * Read from the router on each access rather than cached.
     */
    private val defaultQuality: Int
        get() {
            return BangumiRouter.getDownloadQuality(context)
        }

    /**
     * 从清晰度列表中选出不高于当前清晰度的初始清晰度
     *
     *
     * @param qualities 清晰度列表
     */
    private fun pickQuality(qualities: List<QualityItem>?) {
        // Picks the first entry whose id is not above the current quality, or the last entry if
        // none fits. With [80, 64, 32, 16], a saved 70 gives 64 and a saved 10 gives 16. The
        // result is stored only in the router, not in the preference that onQualityClick writes.
        if (qualities != null) {
            var index: Int = qualities.size
            val maxQuality = quality

            val adapted = qualities.indexOfFirst { it.qualityId <= maxQuality }
            index = (if (adapted == -1) index - 1 else adapted)
            selectedQuality = qualities.get(index)
            currentQualityText?.text = qualities.get(index).label
            quality = qualities.get(index).qualityId
            loadingView?.stopLoading()
            BangumiRouter.setDownloadQuality(context, quality)
        }
    }

    companion object {

        /**
         * Stores the season as JSON under "season", the key that onCreate parses back.
         */
        @JvmStatic
        fun newInstance(season: BangumiUniformSeason):
                BangumiDownloadFragment {
            return BangumiDownloadFragment().apply {
                arguments = Bundle().apply {
                    putString("season", JSON.toJSONString(season))
                }
            }
        }
    }

}
