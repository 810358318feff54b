/*
 * Drives an 800 ms repeating tick on the main looper and passes each tick to the registered
 * listeners. allListeners holds every holder, and resumedListeners is the subset that receives
 * ticks: all of them in the foreground, and only those registered with backgroundTick in the
 * background. register, unregister, onForeground and onBackground recompute that subset. They
 * start the loop when the subset becomes non-empty and stop it when it empties.
 */
package app.player

import android.os.Handler
import android.os.Looper
import android.os.Message
import tv.danmaku.android.log.BLog

internal class TickTimer {
    val allListeners: HashSet<TickListenerHolder> = HashSet()
    private var resumedListeners: HashSet<TickListenerHolder> = HashSet()
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Iterates a snapshot so a listener may register or unregister from inside onTick without
     * breaking the loop. tickCount advances once per listener, so two listeners in one tick see
     * consecutive values.
     */
    private val tickRunnable = Runnable run@{
        listenerSnapshot.clear()
        listenerSnapshot.addAll(resumedListeners)
        for (l in listenerSnapshot) {
            l.listener.onTick(tickCount++)
        }
        // Clears any message queued by a start() made during this tick, so at most one tick stays
        // pending.
        handler.removeMessages(tickMessageId)
        if (running) {
            handler.sendMessageDelayed(createTickMessage(), tickInterval)
        }
    }
    private val tickInterval = 800L
    private var tickCount = 0
    private var tickMessageId = 0
    private var running = false
    private var inBackground = false
    private val listenerSnapshot: ArrayList<TickListenerHolder> = ArrayList()

    class TickListenerHolder(val listener: EventHub.TickListener, private val backgroundTick: Boolean) {

        /**
         * @return true if should receive tick when in background
         */
        fun receivesInBackground(): Boolean {
            return backgroundTick
        }

        // Holders are equal when they wrap an equal listener. Registering the same listener twice
        // therefore keeps the first holder and its background flag.
        override fun equals(other: Any?): Boolean {
            return if (other is TickListenerHolder && other.listener == listener) true else super.equals(other)
        }

        override fun hashCode(): Int {
            return listener.hashCode()
        }
    }

    private fun createTickMessage(): Message {
        val message = Message.obtain(handler, tickRunnable)
        message.what = tickMessageId
        return message
    }

    fun start() {
        // The first tick runs as soon as the looper reaches it, and the check stops a second chain
        // from being queued.
        if (!handler.hasMessages(tickMessageId)) {
            handler.sendMessage(createTickMessage())
        }
        running = true
    }

    fun stop() {
        handler.removeMessages(tickMessageId)
        running = false
    }

    fun onForeground() {
        BLog.i(TAG, "brig up foreground...")
        resumedListeners.clear()
        resumedListeners.addAll(allListeners)
        if (!running && !resumedListeners.isEmpty()) {
            BLog.i(TAG, "resume listener is not empty, resume")
            start()
        }
        inBackground = false
    }

    fun onBackground() {
        BLog.i(TAG, "bring down background...")
        resumedListeners.clear()
        allListeners
                .filterTo(resumedListeners) { it.receivesInBackground() }
        if (running && resumedListeners.isEmpty()) {
            BLog.i(TAG, "all listeners do not enable receiver tick in background, stop")
            stop()
        }
        inBackground = true
    }

    fun register(listener: EventHub.TickListener, backgroundTick: Boolean) {
        BLog.i(TAG, "register tick listener...")
        val l = TickListenerHolder(listener, backgroundTick)
        allListeners.add(l)
        // While in background, a listener without backgroundTick waits in allListeners until
        // onForeground adds it.
        if (!inBackground || backgroundTick) {
            resumedListeners.add(l)
        }
        if (!running && !resumedListeners.isEmpty()) {
            BLog.i(TAG, "resume listener is not empty, resume")
            start()
        }
    }

    fun unregister(listener: EventHub.TickListener) {
        BLog.i(TAG, "unregister tick listener...")
        var h: TickListenerHolder? = null
        // Matches by identity, not by equals.
        for (l in allListeners) {
            if (l.listener === listener) {
                h = l
                break
            }
        }

        if (h != null) {
            allListeners.remove(h)
            resumedListeners.remove(h)
        }

        if (running && resumedListeners.isEmpty()) {
            BLog.i(TAG, "do not has listener wan to receiver tick, stop")
            stop()
        }
    }

    companion object {
        private val TAG = "TickTimer"
    }
}
