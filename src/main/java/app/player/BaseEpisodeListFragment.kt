/*
 * Base class for an episode-list fragment that slides up from the bottom of a container.
 * Subclasses override the three no-op hooks to receive season and download data keyed by episode
 * id. show2 and hide run the fragment transactions that bring the list in and out.
 */
package app.player

import android.support.v4.app.FragmentManager
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.videodownloader.model.VideoDownloadEntry

/**
 * 选集列表视图
 *
 */
abstract class BaseEpisodeListFragment : BaseFragment() {
    /**
     * @param downloadEntries key 为 epid
     */
    open fun updateSeason(
        bus: BangumiUniformSeason?,
        epid: Long,
        downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?
    ) {
    }

    /**
     * @param downloadEntries key 为 epid
     */
    open fun updateEpisode(epid: Long, downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?) {}

    /**
     * @param downloadEntries key 为 epid
     */
    open fun refreshEpisode(epid: Long, downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?) {}

    fun show2(fm: FragmentManager) {
        // An instance that is already added is only shown again. The add under the fixed tag into
        // R.id.container_FL happens only when the fragment is not yet attached.
        if (this.isAdded) {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.bangumi_bottom_in, 0)
                    .show(this)
                    .commitAllowingStateLoss()
        } else {
            fm.beginTransaction()
                    .setCustomAnimations(R.anim.bangumi_bottom_in, 0)
                    .add(R.id.container_FL, this, BASE_EPISODE_LIST_TAG)
                    .commitAllowingStateLoss()
        }
    }

    fun hide(fm: FragmentManager?) {
        // This removes the fragment rather than hiding it, so the next show2 sees isAdded false
        // and adds it again. Committing with state loss allowed lets this run after the host has
        // saved its state.
        fm!!.beginTransaction()
                .setCustomAnimations(0, R.anim.bangumi_bottom_out)
                .remove(this)
                .commitAllowingStateLoss()
    }

    companion object {
        private const val BASE_EPISODE_LIST_TAG = "BangumiBaseEpisodeListFragment"
    }
}
