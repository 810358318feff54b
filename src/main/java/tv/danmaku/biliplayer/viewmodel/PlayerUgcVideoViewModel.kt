/*
 * Holds per-activity player state for a user-uploaded video page in one ViewModel and exposes it
 * through static helpers that take an Activity. Each helper resolves the shared instance through
 * getViewModel, so every caller with the same FragmentActivity reads and writes the same LiveData
 * fields. With any other Activity, or null, the setters do nothing and the getters return fixed
 * defaults. Observers are bound to the activity's lifecycle, while season indices and page numbers
 * are changed in place on plain fields. Values are written through LiveData's value setter, so the
 * set helpers must run on the main thread.
 */
package tv.danmaku.biliplayer.viewmodel

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.FragmentActivity

import app.player.SingleLiveEvent2

import com.bilibili.comm.charge.api.ChargeRankResult

import kotlin.jvm.JvmStatic

class PlayerUgcVideoViewModel : ViewModel() {

    /**
     * Written by setVideoInfo; isShowingVideo reads its muted flag and isPendingVideo reads its
     * visible flag.
     */
    val videoInfo = MutableLiveData<PlayerUgcVideo.ViewState>()
    val chargeEvent = SingleLiveEvent2<Boolean>()
    val chargeRank = MutableLiveData<ChargeRankResult>()
    val currentPlayItem = MutableLiveData<PlayerUgcVideo.Chapter>()
    val pendingPlayItem = MutableLiveData<PlayerUgcVideo.Chapter>()

    val seekEnabled = MutableLiveData<Boolean>()

    val title = MutableLiveData<String>()
    val materials = MutableLiveData<List<PlayerUgcVideo.OperationMaterialData>>()
    val material = MutableLiveData<PlayerUgcVideo.OperationMaterialData>()
    val visible = MutableLiveData<Boolean>()

    val message = SingleLiveEvent2<String>()

    /**
     * These three are reached only in pairs through the helpers: setLoading and observeLoading use
     * collapsed, setCollapsed and observeCollapsed use expanded, and setExpanded and isExpanded
     * use loading.
     */
    val collapsed = MutableLiveData<Boolean>()
    val expanded = MutableLiveData<Boolean>()
    val loading = MutableLiveData<Boolean>()

    val finished = MutableLiveData<Boolean>()
    val ugcSeason = MutableLiveData<PlayerUgcVideo.PlaylistState>()

    /**
     * These are plain fields, not LiveData, so selectPage updates them without notifying anyone;
     * lastPage holds whatever page was current before the latest selectPage call.
     */
    var lastPage: Int = 0
    var currentPage: Int = 0
    var seasonId: String? = null

    companion object {

        /**
         * msg defaults to null, so calling without it stores null as the message value.
         */
        @JvmStatic
        fun setMessage(activity: Activity?, msg: String? = null) {
            getViewModel(activity)?.message?.value = msg
        }

        @JvmStatic
        fun observeMessage(activity: Activity?, observer: Observer<String>) {
            // Removing every message observer owned by this activity first means repeated calls
            // leave only the newest observer. The other observe helpers do not do this, and each
            // call adds another observer.
            if (activity is FragmentActivity) {
                getViewModel(activity)?.message?.removeObservers(activity)
                getViewModel(activity)?.message?.observe(activity, observer)
            }
        }

        @JvmStatic
        fun setLoading(activity: Activity?, isLoading: Boolean) {
            if (activity is FragmentActivity) {
                getViewModel(activity)?.collapsed?.value = isLoading
            }
        }

        @JvmStatic
        fun observeLoading(activity: Activity?, observer: Observer<Boolean>) {
            if (activity is FragmentActivity) {
                getViewModel(activity)?.collapsed?.observe(activity, observer)
            }
        }

        @JvmStatic
        fun setCollapsed(activity: Activity?, collapsed: Boolean) {
            if (activity is FragmentActivity) {
                getViewModel(activity)?.expanded?.value = collapsed
            }
        }

        @JvmStatic
        fun observeCollapsed(activity: Activity?, observer: Observer<Boolean>) {
            if (activity is FragmentActivity) {
                getViewModel(activity)?.expanded?.observe(activity, observer)
            }
        }

        @JvmStatic
        fun setExpanded(activity: Activity?, collapsed: Boolean) {
            getViewModel(activity)?.loading?.value = collapsed
        }

        @JvmStatic
        fun setFinished(activity: Activity?, _finished: Boolean) {
            getViewModel(activity)?.finished?.value = _finished
        }

        /**
         * isFinished, isSeekEnabled and isExpanded all return false until a value has been set.
         */
        @JvmStatic
        fun isFinished(activity: Activity?): Boolean = getViewModel(activity)?.finished?.value ?: false

        @JvmStatic
        fun isSeekEnabled(activity: Activity?): Boolean = getViewModel(activity)?.seekEnabled?.value ?: false

        @JvmStatic
        fun isExpanded(activity: Activity?): Boolean = getViewModel(activity)?.loading?.value ?: false

        @JvmStatic
        fun selectNextSeasonEpisode(activity: Activity?, increase: Boolean) {
            // Only fields of the existing state object change. The LiveData value is never
            // reassigned, so observers of ugcSeason are not notified.
            getViewModel(activity)?.ugcSeason?.value?.let { ugcSeason ->
                var pendingIndex = getViewModel(activity)?.ugcSeason?.value?.pendingIndex ?: 0
                val songs = ugcSeason.parts
                var max = songs!!.size
                // the pending index wraps around at both ends of the list
                if (increase) {
                    // Example with three parts: pendingIndex 2 becomes 3 and max becomes 2, so the
                    // index resets to 0.
                    pendingIndex += 1
                    max -= 1
                    if (pendingIndex <= max) {
                        ugcSeason.pendingIndex = pendingIndex
                    } else {
                        ugcSeason.pendingIndex = 0
                    }
                    return
                } else {
                    // On this branch max stays at the list size. With three parts, index 0 becomes
                    // -1 and resets to max - 1, which is 2.
                    pendingIndex -= 1
                    if (pendingIndex >= 0) {
                        ugcSeason.pendingIndex = pendingIndex
                    } else {
                        ugcSeason.pendingIndex = max - 1
                    }
                    return
                }
            }
        }

        @JvmStatic
        fun hasSeasonEpisodes(activity: Activity?): Boolean {
            // False both when no season is stored and when its part list is null or empty.
            return getViewModel(activity)?.ugcSeason?.value?.parts?.isNotEmpty() ?: false
        }

        @JvmStatic
        fun isSeasonFinished(activity: Activity?): Boolean = getViewModel(activity)?.ugcSeason?.value?.looping ?: false

        /**
         * Returns -1 when no season state exists, so a missing state can be told apart from a
         * stored zero.
         */
        @JvmStatic
        fun getSeasonDuration(activity: Activity?): Long = getViewModel(activity)?.ugcSeason?.value?.lastUpdated
                ?: -1

        @JvmStatic
        fun getSeasonEpisodes(activity: Activity?): List<PlayerUgcVideo.VideoPart>? = getViewModel(activity)?.ugcSeason?.value?.parts

        @JvmStatic
        fun getSeasonSelection(activity: Activity?): Int = getViewModel(activity)?.ugcSeason?.value?.currentIndex ?: 0

        @JvmStatic
        fun getSeasonIndex(activity: Activity?): Int = getViewModel(activity)?.ugcSeason?.value?.pendingIndex ?: 0

        @JvmStatic
        fun getLastPage(activity: Activity?): Int = getViewModel(activity)?.lastPage ?: 0

        @JvmStatic
        fun getCurrentPage(activity: Activity?): Int = getViewModel(activity)?.currentPage ?: 0

        @JvmStatic
        fun getSeasonId(activity: Activity?): String? = getViewModel(activity)?.seasonId

        @JvmStatic
        fun setUgcSeason(activity: Activity?, newUgcSeason: PlayerUgcVideo.PlaylistState) {
            // looping is computed from the state being replaced, before setValue runs. It is true
            // only when an earlier state with at least one part existed. The first call stores
            // false, which isSeasonFinished then reports.
            newUgcSeason.looping = getViewModel(activity)?.ugcSeason?.value?.parts?.isNotEmpty() ?: false
            getViewModel(activity)?.ugcSeason?.setValue(newUgcSeason)
        }

        @JvmStatic
        fun setSeasonIndex(activity: Activity?, index: Int) {
            // Creates an empty PlaylistState when none exists, so the index assignment below has a
            // target whenever the activity is a FragmentActivity.
            getViewModel(activity)?.let { viewModel ->
                if (viewModel.ugcSeason?.value == null) {
                    viewModel.ugcSeason?.value = PlayerUgcVideo.PlaylistState()
                }
            }
            getViewModel(activity)?.ugcSeason?.value?.let { ugcSeason ->
                ugcSeason.currentIndex = index
                ugcSeason.pendingIndex = index
            }
        }

        @JvmStatic
        fun getViewModel(it: Activity?): PlayerUgcVideoViewModel? = if (it is FragmentActivity) {
            // ViewModelProviders returns the same instance for the same activity across
            // configuration changes, which is what lets every static helper share state.
            ViewModelProviders.of(it).get(PlayerUgcVideoViewModel::class.java)
        } else {
            null
        }

        @JvmStatic
        fun getVideoInfo(activity: Activity?): PlayerUgcVideo.ViewState? = getViewModel(activity)?.videoInfo?.value

        @JvmStatic
        fun setVideoInfo(activity: Activity?, value: PlayerUgcVideo.ViewState) {
            getViewModel(activity)?.videoInfo?.value = value
        }

        /**
         * Returns the muted flag of the stored video info. It returns false for a context that is
         * not a FragmentActivity and when no info has been set.
         */
        @JvmStatic
        fun isShowingVideo(activity: Context?): Boolean = if (activity !is FragmentActivity) {
            false
        } else {
            getVideoInfo(activity)?.muted ?: false
        }

        /**
         * Unlike isShowingVideo, this defaults to true when there is no FragmentActivity or no
         * video info, so an unknown state reads as pending.
         */
        @JvmStatic
        fun isPendingVideo(activity: Context?): Boolean = if (activity !is FragmentActivity) {
            true
        } else {
            getVideoInfo(activity)?.visible ?: true
        }

        @JvmStatic
        fun observeVideoInfo(activity: Activity?, observer: Observer<PlayerUgcVideo.ViewState>) {
            if (activity is FragmentActivity) {
                getViewModel(activity)?.videoInfo?.observe(activity, observer)
            }
        }

        @JvmStatic
        fun setCurrentPlayItem(activity: Activity?, currentItem: PlayerUgcVideo.Chapter) {
            getViewModel(activity)?.currentPlayItem?.value = currentItem
        }

        @JvmStatic
        fun getCurrentPlayItem(activity: Activity?): PlayerUgcVideo.Chapter? = getViewModel(activity)?.currentPlayItem?.value

        @JvmStatic
        fun getPendingPlayItem(activity: Activity?): PlayerUgcVideo.Chapter? = getViewModel(activity)?.pendingPlayItem?.value

        @JvmStatic
        fun setPendingPlayItem(activity: Activity?, pendingItem: PlayerUgcVideo.Chapter) {
            getViewModel(activity)?.pendingPlayItem?.value = pendingItem
        }

        @JvmStatic
        fun observeChargeEvent(activity: Activity?, observer: Observer<Boolean>) {
            if (activity is FragmentActivity) {
                getViewModel(activity)?.chargeEvent?.observe(activity, observer)
            }
        }

        @JvmStatic
        fun setChargeEvent(activity: Activity?, charged: Boolean) {
            getViewModel(activity)?.chargeEvent?.value = charged
        }

        @JvmStatic
        fun getChargeRank(activity: Activity?): ChargeRankResult? = getViewModel(activity)?.chargeRank?.value

        @JvmStatic
        fun setChargeRank(activity: Activity?, value: ChargeRankResult) {
            getViewModel(activity)?.chargeRank?.value = value
        }

        @JvmStatic
        fun setSeekEnabled(activity: Activity?, enable: Boolean) {
            getViewModel(activity)?.seekEnabled?.value = enable
        }

        @JvmStatic
        fun selectPage(activity: Activity?, pageIndex: Int) {
            // currentPage is read before it is overwritten. With currentPage 2,
            // selectPage(activity, 5) leaves lastPage 2 and currentPage 5. For an activity that is
            // not a FragmentActivity, both lines do nothing.
            getViewModel(activity)?.lastPage = getViewModel(activity)?.currentPage ?: 0
            getViewModel(activity)?.currentPage = pageIndex
        }
    }
}
