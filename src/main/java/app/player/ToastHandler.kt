/*
 * Handler that forwards messages to a wrapped handler and logs any Exception raised while handling
 * them instead of letting it propagate; CompatToastController installs it in a toast.
 */
package app.player

import android.os.Handler
import android.os.Message
import android.util.Log

class ToastHandler(impl: Handler) : Handler() {
    private final val impl: Handler

    init {
        this.impl = impl
    }

    override fun handleMessage(msg: Message) {
        try {
            this.impl.handleMessage(msg)
        } catch (e: Exception) {
            Log.e("ToastUtils", e.toString())
        }
    }

    override fun dispatchMessage(msg: Message) {
        try {
            this.impl.dispatchMessage(msg)
        } catch (e: Exception) {
            Log.e("ToastUtils", e.toString())
        }
    }
}
