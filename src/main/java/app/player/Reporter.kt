/*
 * Contract for a message reporter that needs init with a Context and supports error listeners and
 * flushing.
 */
package app.player

import android.content.Context

interface Reporter {

    fun init(context: Context)

    fun addListener(listener: ErrorListener)

    fun flush()

    fun reportMessage(msg: String?)
}
