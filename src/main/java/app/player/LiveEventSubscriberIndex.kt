package app.player

import org.greenrobot.eventbus.meta.SubscriberInfo
import org.greenrobot.eventbus.meta.SubscriberInfoIndex

/**
 * The app bus's subscriber index (EventBusHelper). No annotation processor runs in this build, so
 * it holds no generated entries: the bus finds each subscriber's @Subscribe methods by reflection.
 */
class LiveEventSubscriberIndex : SubscriberInfoIndex {
    override fun getSubscriberInfo(subscriberClass: Class<*>?): SubscriberInfo? = null
}
