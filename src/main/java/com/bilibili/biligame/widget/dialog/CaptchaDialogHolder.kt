/*
 * Chooses between two booking captcha dialogs and shows the chosen one only when its host can take
 * it. If the context is in the web view whitelist, it builds the local BookCaptchaDialog with a
 * null adSource turned into an empty string; otherwise it builds the app.player one and passes
 * adSource as its captcha session.
 */
package com.bilibili.biligame.widget.dialog

import android.content.Context
import app.player.Callback
import app.player.ThemeUtils
import com.bilibili.biligame.helper.GameConfigHelper
import tv.danmaku.bili.widget.BaseDialog

class CaptchaDialogHolder(context: Context, gameId: Int, listener: Callback?, bookAgain: Boolean,
                          adSource: String?) {
    private val dialog: BaseDialog<*>?

    init {
        dialog = if (GameConfigHelper.isInWebViewWhitelist(context)) {
            BookCaptchaDialog(context, gameId, listener, bookAgain, adSource ?: "")
        } else {
            app.player.BookCaptchaDialog(context, listener, gameId, bookAgain).apply {
                setCaptchaSession(adSource)
            }
        }
    }

    fun show() {
        if (dialog == null) {
            return
        }
        // A finishing activity blocks showing, and when no activity is found only the app.player
        // dialog is shown.
        val activity = ThemeUtils.getActivity(dialog.context)
        if (activity != null) {
            if (activity.isFinishing) {
                return
            }
        } else if (dialog !is app.player.BookCaptchaDialog) {
            return
        }

        dialog.show()
    }
}
