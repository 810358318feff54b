/*
 * Toast controller whose show and cancel act directly on the wrapped toast; on API level 25 it
 * also uses reflection to replace the toast's internal handler with a ToastHandler wrapping the
 * original.
 */
package app.player

import android.os.Build
import android.os.Handler
import android.widget.Toast
import java.lang.reflect.Field

class CompatToastController(toast: Toast) : BaseToastController(toast) {
    private final var handlerField: Field?
    private final var tnField: Field?

    init {
        this.tnField = null
        this.handlerField = null
        if (Build.VERSION.SDK_INT == 25) {
            // Wrap the toast's internal handler so exceptions raised while handling its messages are only logged
            try {
                this.tnField = Toast::class.java.getDeclaredField("mTN")
                this.tnField!!.setAccessible(true)
                val tn = this.tnField!!.get(toast)
                // mHandler is looked up on the declared type of mTN; if any reflection step
                // throws, the exception is ignored and the original handler stays.
                this.handlerField = this.tnField!!.getType().getDeclaredField("mHandler")
                this.handlerField!!.setAccessible(true)
                this.handlerField!!.set(tn, ToastHandler(this.handlerField!!.get(tn) as Handler))
            } catch (e: Exception) {
            }
        }
    }

    override fun show() {
        this.mToast.show()
    }

    override fun cancel() {
        this.mToast.cancel()
    }
}
