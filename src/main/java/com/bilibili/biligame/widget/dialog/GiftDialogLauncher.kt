/*
 * Builds one of two gift captcha dialogs, chosen by GameConfigHelper.isInWebViewWhitelist.
 * Whitelisted contexts get this package's GiftCaptchaDialog, and others get the app.player
 * variant. It then shows or dismisses the chosen dialog through a single interface.
 */
package com.bilibili.biligame.widget.dialog

import android.content.Context
import app.player.CaptchaResultListener
import app.player.GiftActionListener
import app.player.ThemeUtils
import com.bilibili.biligame.helper.GameConfigHelper
import tv.danmaku.bili.widget.BaseDialog

class GiftDialogLauncher(
    context: Context, giftId: String, gameBaseId: String,
    gameName: String?, pkgName: String,
    needClipboard: Boolean, callback: CaptchaResultListener?,
    listener: GiftActionListener?
) {
    private val dialog: BaseDialog<*>?

    init {
        // This package's dialog needs a non-null game name, so a null name becomes an empty
        // string.
        if (GameConfigHelper.isInWebViewWhitelist(context)) {

            val giftDialog = GiftCaptchaDialog(
                context,
                giftId,
                gameBaseId,
                gameName ?: "",
                pkgName,
                callback,
                needClipboard
            )
            giftDialog.setListener(listener)
            dialog = giftDialog
        } else {
            // The other variant takes its arguments in its own order and gets gameName as given,
            // possibly null.
            val giftDialog = app.player.GiftCaptchaDialog(
                context,
                callback,
                gameBaseId,
                gameName,
                pkgName,
                giftId,
                needClipboard
            )
            giftDialog.setListener(listener)
            dialog = giftDialog
        }


    }

    fun show() {
        dialog?.let {
            // With a host activity, the dialog is shown only while that activity is not finishing.
            val activity = ThemeUtils.getActivity(it.context)
            if (activity != null) {
                if (!activity.isFinishing) {
                    it.show()
                }
            } else {
                // Without a resolvable activity, only the app.player variant is shown.
                if (dialog is app.player.GiftCaptchaDialog) {
                    (dialog as app.player.GiftCaptchaDialog).show()
                }
            }
        }
    }

    fun dismiss() {
        dialog?.let {
            val temp = it
            // The pending-callback flag is cleared before dismissing, and this package's dialog
            // then skips its notifyResult report.
            if (temp.isShowing) {
                if (temp is GiftCaptchaDialog) {
                    temp.setCallbackPending(false)
                } else if (dialog is app.player.GiftCaptchaDialog) {
                    (temp as app.player.GiftCaptchaDialog).setCallbackPending(false)
                }

                it.dismiss()
            }
        }
    }

}
