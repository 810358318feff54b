/*
 * Wraps one EventBus built with LiveEventSubscriberIndex. register and unregister first check the
 * current registration, so repeating either call is a no-op instead of an EventBus error.
 */
package app.player

import org.greenrobot.eventbus.EventBus

object EventBusHelper {
    private val eventBus: EventBus = EventBus.builder().addIndex(LiveEventSubscriberIndex()).build()

    fun register(subscriber: Any) {
        if (!isRegistered(subscriber))
            eventBus.register(subscriber)
    }

    fun unregister(subscriber: Any) {
        if (isRegistered(subscriber)) {
            eventBus.unregister(subscriber)
        }
    }

    fun isRegistered(subscriber: Any): Boolean {

        return eventBus.isRegistered(subscriber)
    }

    fun post(event: Any) {
        eventBus.post(event)
    }
}
