/*
 * A ViewModel scoped to an activity that shares ad danmaku data through three LiveData streams: cm
 * info, danmaku items and danmaku events. The static helpers get the instance through
 * ViewModelProviders, so all callers on the same FragmentActivity share one instance. For null or
 * any other Activity they do nothing or return null. Values are sent with postValue, so callers
 * may post from any thread and observers see the value later on the main thread.
 */
package tv.danmaku.biliplayer.features.biliad

import android.app.Activity
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

class BiliAdDanmakuViewModel : ViewModel() {
    companion object {
        @JvmStatic
        fun setCmConfig(activity: Activity?, cmInfo: AdCmInfo) {
            if (activity is FragmentActivity) {
                getViewModel(activity)?.cmInfoData?.postValue(cmInfo)
            }
        }

        @JvmStatic
        fun getCmInfo(activity: Activity?): AdCmInfo? {
            // Returns the last value that was applied; one sent by postValue is not visible here
            // until the main thread has handled it.
            return getViewModel(activity)?.cmInfoData?.value
        }

        @JvmStatic
        fun postDanmakuItem(activity: Activity?, item: AdDanmakuItem) {
            getViewModel(activity)?.danmakuData?.postValue(item)
        }

        @JvmStatic
        fun postDanmakuEvent(activity: Activity?, item: AdDanmakuItem) {
            // postValue coalesces, so if several events are posted before the main thread runs,
            // observers receive only the last one.
            getViewModel(activity)?.danmakuEvents?.postValue(item)
        }

        @JvmStatic
        fun observeCmConfig(activity: Activity?, observer: Observer<AdCmInfo>) {
            if (activity is FragmentActivity) {
                // The activity is the lifecycle owner, so the observer is removed when the
                // activity is destroyed.
                getViewModel(activity)?.cmInfoData?.observe(activity, observer)
            }
        }

        @JvmStatic
        fun observeDanmakuItems(activity: Activity?, observer: Observer<AdDanmakuItem>) {
            if (activity is FragmentActivity) {
                getViewModel(activity)?.danmakuData?.observe(activity, observer)
            }
        }

        @JvmStatic
        fun observeDanmakuEvents(activity: Activity?, observer: Observer<AdDanmakuItem>) {
            if (activity is FragmentActivity) {
                getViewModel(activity)?.danmakuEvents?.observe(activity, observer)
            }
        }

        @JvmStatic
        fun getViewModel(activity: Activity?): BiliAdDanmakuViewModel? {
            return if (activity is FragmentActivity) {
                ViewModelProviders.of(activity).get(BiliAdDanmakuViewModel::class.java)
            } else {
                null
            }
        }
    }

    val danmakuData = MutableLiveData<AdDanmakuItem>()
    val danmakuEvents = MutableLiveData<AdDanmakuItem>()
    val cmInfoData = MutableLiveData<AdCmInfo>()
}
