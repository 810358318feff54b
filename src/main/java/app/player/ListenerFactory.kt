/*
 * Exposes one shared factory that creates a fresh ConnectionEventListener for each call, so calls
 * never share tracker state.
 */
package app.player

import okhttp3.Call
import okhttp3.EventListener

object ListenerFactory {
    val listenerFactory: EventListener.Factory = ListenerFactoryImpl

    private object ListenerFactoryImpl : EventListener.Factory {
        override fun create(call: Call): ConnectionEventListener {
            return ConnectionEventListener()
        }
    }
}
