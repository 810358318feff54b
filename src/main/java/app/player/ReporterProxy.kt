/*
 * Static facade that forwards init, listener, flush and message calls to one installed Reporter.
 * Until setReporter supplies one, or after it is set to null, every call is dropped without
 * effect.
 */
package app.player

import android.content.Context
import kotlin.jvm.JvmStatic

object ReporterProxy {
    private var reporter: Reporter? = null

    @JvmStatic
    fun setReporter(value: Reporter?) {
        reporter = value
    }


    @JvmStatic
    fun addListener(listener: ErrorListener) {
        reporter?.addListener(listener)
    }

    @JvmStatic
    fun flush() {
        reporter?.flush()
    }

    @JvmStatic
    fun reportMessage(msg: String?) {
        reporter?.reportMessage(msg)
    }

    @JvmStatic
    fun init(context: Context) {
        reporter?.init(context)
    }
}
