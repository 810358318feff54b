package app.player;

import com.squareup.otto.Bus;

/**
 * A fragment's hold on its host's event bus: bound to the host, it registers one subscriber, posts
 * to the bus, and unregisters the subscriber once however often it is asked to.
 */
public class SubscriptionHolder {
    private Bus bus;
    private Object subscriber;

    public void bindTo(EventBusProvider provider) {
        bus = provider.getBus();
    }

    public void register(Object subscriber) {
        if (bus != null && this.subscriber == null) {
            bus.register(subscriber);
            this.subscriber = subscriber;
        }
    }

    public void post(Object event) {
        if (bus != null) {
            bus.post(event);
        }
    }

    public static void unregisterIfNeeded(SubscriptionHolder holder) {
        if (holder != null && holder.bus != null && holder.subscriber != null) {
            holder.bus.unregister(holder.subscriber);
            holder.subscriber = null;
        }
    }
}
