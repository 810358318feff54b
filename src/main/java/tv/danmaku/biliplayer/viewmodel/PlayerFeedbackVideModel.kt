/*
 * Holds two activity-scoped string channels, one for reports and one for secondary reports. Static
 * helpers reach them by resolving the model from a FragmentActivity. report and reportSecondary
 * push an id with setValue, and observeReport and observeSecondary attach an observer bound to the
 * activity's lifecycle; calls with any other activity or null do nothing.
 */
package tv.danmaku.biliplayer.viewmodel

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity
import app.player.SingleLiveEvent2

class PlayerFeedbackVideModel : ViewModel() {

    val reportLiveData = SingleLiveEvent2<String>()

    val secondaryLiveData = SingleLiveEvent2<String>()

    companion object PlayerFeedbackCompanion {
        @JvmStatic
        fun report(activity: Activity?, reportId: String) {
            // Sender and receiver meet only when both pass the same activity, because the model
            // lives in that activity's ViewModelStore.
            if (activity is FragmentActivity) {
                getModel(activity)?.let { model ->
                    model.reportLiveData.setValue(reportId)
                }
            }
        }

        @JvmStatic
        fun reportSecondary(activity: Activity?, reportId: String) {
            if (activity is FragmentActivity) {
                getModel(activity)?.let { model ->
                    model.secondaryLiveData.setValue(reportId)
                }
            }
        }

        @JvmStatic
        fun observeReport(activity: Activity?,  observer: Observer<String>) {
            if (activity is FragmentActivity) {
                getModel(activity)?.let {
                    it.reportLiveData?.observe(activity, observer)
                }
            }
        }

        @JvmStatic
        fun observeSecondary(activity: Activity?,  observer: Observer<String>) {
            if (activity is FragmentActivity) {
                getModel(activity)?.let {
                    it.secondaryLiveData?.observe(activity, observer)
                }
            }
        }

        /**
         * 这个建议使用Activity作为事件传递对象，Fragment的Context是Activity，Application较难传递。
         */
        @JvmStatic
        fun getModel(activity: Activity?): PlayerFeedbackVideModel? {
            // A null or non-Fragment activity returns null.
            return activity.let {
                if (it is FragmentActivity) {
                    ViewModelProviders.of(it).get(PlayerFeedbackVideModel::class.java)
                } else null
            }
        }
    }
}
