/*
 * Wraps a Toast with pending message and submessage text; gravity and view calls pass to the
 * toast, and subclasses supply show and cancel.
 */
package app.player

import android.view.View
import android.widget.Toast

abstract class BaseToastController(mToast: Toast) : ToastController2 {
    final val mToast: Toast
    open var message: String
    open var submessage: String

    init {
        message = ""
        submessage = ""
        this.mToast = mToast
    }

    override fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        this.mToast.setGravity(gravity, xOffset, yOffset)
    }

    override fun getView(): View {
        return this.mToast.view
    }

    /**
     * Returns the current text and clears both fields, so later snapshots start empty.
     */
    override fun takeSnapshot(): ToastContent {
        val copy = ToastContent(this.message, this.submessage)
        this.message = ""
        this.submessage = ""
        return copy
    }
}
