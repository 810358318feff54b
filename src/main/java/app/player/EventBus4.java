/*
 * Process-wide publish/subscribe keyed by the event's exact class. Subscribers live in a static
 * map from class to list. register appends to that list and returns a Subscription2 whose
 * unregister removes the subscriber again. post looks up only event.getClass(), so listeners
 * registered for a supertype or an interface get nothing. Delivery is synchronous, on the posting
 * thread, in registration order.
 */
package app.player;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class EventBus4 {

    /**
     * The keys are weakly held, so an entry can be dropped once its class key is no longer
     * strongly reachable.
     */
    protected static final WeakHashMap<Class<?>, ArrayList<Subscriber2>>
            subscribers = new WeakHashMap<Class<?>, ArrayList<Subscriber2>>();
    private static EventBus4 instance = null;


    private EventBus4() {
    }


    public static class Subscription2 {

        final Class eventType;
        final Subscriber2 subscriber;


        public Subscription2(Class eventType, Subscriber2 subscriber) {
            this.subscriber = subscriber;
            this.eventType = eventType;
        }


        public void unregister() {
            ArrayList<Subscriber2> subscribers = EventBus4.subscribers.get(eventType);
            if (subscribers != null) {
                subscribers.remove(subscriber);
            }
        }

    }


    public interface Subscriber2<T> {
        void onBusEvent(T event);
    }


    public static synchronized EventBus4 getInstance() {
        if (instance == null) {
            instance = new EventBus4();
        }
        return instance;
    }


    public void post(Object event) {
        ArrayList<Subscriber2> subscribers = EventBus4.subscribers.get(event.getClass());
        if (subscribers != null) {
            for (Subscriber2 subscriber : subscribers) {
                subscriber.onBusEvent(event);
            }
        }
    }


    public <T> Subscription2 register(Class<T> type, Subscriber2<T> subscriber) {
        ArrayList<Subscriber2> subscribers = EventBus4.subscribers.get(type);
        if (subscribers == null) {
            subscribers = new ArrayList<Subscriber2>();
            EventBus4.subscribers.put(type, subscribers);
        }
        // Duplicates are not checked. Registering the same subscriber twice delivers each event
        // twice, and ArrayList.remove in unregister drops only one occurrence.
        subscribers.add(subscriber);
        return new Subscription2(type, subscriber);
    }

}
