/*
 * Executor that runs each command later on the main thread by posting it to a main-looper Handler.
 */
package app.player

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

class TrackerRegistry : Executor {
    private val handler: Handler

    init {
        handler = Handler(Looper.getMainLooper())
    }

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}
