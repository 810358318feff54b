/*
 * Delayed task that shows the crop progress dialog and stores it in CoverCropHelper so that the
 * material callbacks can dismiss it.
 */
package app.player

import android.app.Activity
import com.bilibili.studio.videoeditor.widgets.EditorProgressDialog

internal class DialogShowRunnable(private val activity: Activity) : Runnable {
    override fun run() { // 仍在处理且页面未结束时，显示Dialog
        if (CoverCropHelper.inProgress && !activity.isFinishing) {
            CoverCropHelper.progressDialog = EditorProgressDialog.show(activity, false, null)
        }
    }
}
