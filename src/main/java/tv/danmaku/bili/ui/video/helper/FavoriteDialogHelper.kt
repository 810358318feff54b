/*
 * Shows the favorite box dialog for the current video and reports changes. After the login and
 * avid checks pass, it opens a FavBoxDialog with request code 209. On dismiss it compares the
 * dialog's selection with the detail's favorite state, and only a difference updates the detail
 * and notifies the callback. handleActivityResult consumes results for the same code 209.
 */
package tv.danmaku.bili.ui.video.helper

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v4.app.Fragment
import app.player.FavBoxDialog
import app.player.ToastHelper
import tv.danmaku.bili.R
import tv.danmaku.bili.ui.video.VideoReporter
import tv.danmaku.bili.ui.video.api.BiliVideoDetail
import tv.danmaku.bili.ui.video.viewmodel.UgcVideoModel

class FavoriteDialogHelper constructor(private val fragment: Fragment,
                                       private val callback: FavoriteCallback?) {
    private var dialog: FavBoxDialog? = null
    /**
     * Read once at construction, so a fragment that is not yet attached leaves this null, and
     * showFavoriteDialog then does nothing.
     */
    private val activity: Activity?

    init {
        this.activity = fragment.getActivity()
    }

    fun showFavoriteDialog() {
        if (activity == null || !LoginNavigator.checkLogin(activity)) return
        val model = UgcVideoModel.get(activity)
        val detail: BiliVideoDetail? = model?.getDetail()
        // A missing detail or an avid of zero or less shows a try-later toast instead of the
        // dialog.
        if (detail == null || detail!!.mAvid <= 0) {
            ToastHelper.showShort(activity, R.string.br_pls_try_later)
            return
        }

        dialog = FavBoxDialog(activity,
                fragment,
                detail!!.mAvid,
                VideoDetailUtils.isFavorited(detail),
                209)
        dialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
            override fun onDismiss(dialogInterface: DialogInterface) {
                // After release has cleared the reference, a late dismiss reports nothing.
                if (dialog == null) {
                    return
                }
                val selected = VideoDetailUtils.isFavorited(detail)
                // Example: the detail was favorited and the dialog ends unselected, so the detail
                // is set to false and the callback gets false along with the dialog's prompt flag.
                if (selected != dialog!!.isSelected()) {
                    detail.setFavoriteStatus(dialog!!.isSelected())
                    if (callback != null) {
                        callback.onFavoriteChanged(dialog!!.isSelected(), dialog!!.isPromptRequired())
                    }
                }
            }
        })
        dialog!!.show()
    }

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        // Returns true for every code 209 result, so the caller stops routing it; RESULT_OK
        // reloads the play sets, and any other result is reported through VideoReporter.
        if (requestCode == 209) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (dialog != null) {
                        dialog!!.loadPlaySets()
                    }
                }
                else -> VideoReporter.report(3)
            }
            return true
        }

        return false
    }

    fun dismissDialog() {
        if (dialog != null && dialog!!.isShowing()) {
            dialog!!.dismiss()
        }
    }

    fun release() {
        dismissDialog()
        dialog = null
    }


    companion object

    interface FavoriteCallback {
        fun onFavoriteChanged(selected: Boolean, promptRequired: Boolean)
    }


}
