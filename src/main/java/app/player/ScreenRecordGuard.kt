/*
 * Gates the start of screen recording behind a chain of checks, in this order: Android at least
 * Lollipop, an online network, the overlay permission, then audio permission. Only after all of
 * them pass does it ask for screen capture. Each step calls the next only when its own check
 * passes. A failing step shows a dialog or toast, or requests the missing permission, and the
 * chain ends there, since nothing in this class resumes it. checkOverlayPermission is a separate
 * entry point that sends the user to the system overlay settings instead.
 */
package app.player

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.annotation.StringRes
import android.widget.Toast
import bolts.Continuation
import bolts.Task
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.ui.common.dialog.DialogHelper
import com.bilibili.lib.ui.BaseAppCompatActivity

class ScreenRecordGuard(private val activity: BaseAppCompatActivity) {

    fun start() {
        checkPrerequisites()
    }

    private fun checkPrerequisites() {
        if (!BuildUtils.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            activity.supportFragmentManager?.let {
                DialogHelper.showMessage(it, R.string.dialog_tip)
            }
        } else if (!NetworkMonitor.getInstance().isOnlineNetwork) {
            showShortToast(R.string.tip_no_network)
        } else {
            ensureOverlayPermission()
        }
    }

    private fun ensureOverlayPermission() {
        if (!OverlayPermissionHelper.canDrawOverlays()) {
            OverlayPermissionHelper.requestPermission(activity)
        } else {
            requestRecordPermission()
        }
    }

    private fun requestRecordPermission() {
        PermissionResults.requestAudioPermission(activity).continueWith(
            Continuation<Void, Void> {
                // A cancelled permission task ends silently; only a faulted one shows the
                // forbidden toast. The continuation runs on the UI thread because it starts the
                // capture request from the activity and shows toasts.
                if (!it.isCancelled && !it.isFaulted) {
                    MediaProjectionUtils.requestScreenCapture(activity)
                } else if (it.isFaulted) {
                    showFormattedToast(R.string.tip_record_forbidden)
                }
                null
            },
            Task.UI_THREAD_EXECUTOR
        )
    }

    fun checkOverlayPermission(): Boolean {
        if (!OverlayPermissionHelper.canDrawOverlays()) {
            showFormattedToast(R.string.tip_screen_recorder_overlay_forbidden)
            try {
                val intent = Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)
                )
                // If no activity can handle the settings intent, the catch falls back to a toast.
                // Either way the method returns false.
                activity.startActivityForResult(intent, 1001)
            } catch (e: Exception) {
                showShortToast(R.string.tip_please_open_window_permissions)
            }
            return false
        }
        return true
    }

    private fun showShortToast(@StringRes resId: Int) {
        ToastHelper.show(BiliContext.application(), resId, Toast.LENGTH_SHORT)
    }

    private fun showFormattedToast(@StringRes resId: Int) {
        ToastHelper.show(BiliContext.application(), DialogUtils2.getStringWithAppName(BiliContext.application(), resId), Toast.LENGTH_SHORT)
    }
}
