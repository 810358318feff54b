/*
 * Shows the captcha dialog while keeping at most one attached at a time, tracking the last created
 * dialog in a singleton field.
 */
package app.player

import android.content.Context
import android.support.v4.app.FragmentActivity

object CaptchaDialogManager {

    private var dialog: CaptchaDialog2? = null
    var code:String  = ""
    fun show(context: Context, url: String, extraData: LiveHybridUriDispatcher.DispatchParams?) {
        // Contexts that are not a FragmentActivity are ignored without error.
        if (context !is FragmentActivity) {
            return
        }
        // A new request while the previous dialog is still attached throws instead of stacking a
        // second dialog.
        if (dialog != null && dialog!!.isAdded) {
            throw IllegalStateException("captcha dialog is showing, abort this captcha")
        }
        dialog = CaptchaDialog2.newInstance(url, extraData)
        // The tag here is the one CaptchaBridgeBehavior.dismissDialog looks up to remove the
        // dialog.
        context.supportFragmentManager
            ?.beginTransaction()
            ?.add(dialog!!, "LiveCaptchaDialog")
            ?.commitAllowingStateLoss()
    }
}
