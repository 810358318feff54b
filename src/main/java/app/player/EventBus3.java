/*
 * Dispatches events by their exact runtime class to subscribers kept in one static map shared by
 * every caller. subscribe appends a subscriber to the list for a class and returns a Subscription2
 * whose unsubscribe takes it back out. post calls each listed subscriber synchronously, in
 * subscription order, on the posting thread.
 */
package app.player;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class EventBus3 {

    private EventBus3() {
    }

    public interface Subscriber2<T> {
        void onBusEvent(T event);
    }

    public static class Subscription2 {
        final Subscriber2 subscriber;
        final Class eventClass;

        public Subscription2(Class eventClass, Subscriber2 subscriber) {
            this.subscriber = subscriber;
            this.eventClass = eventClass;
        }

        public void unsubscribe() {
            ArrayList<Subscriber2> subscribers = subscribersMap.get(eventClass);
            if (subscribers != null) {
                subscribers.remove(subscriber);
            }
        }
    }

    /**
     * Keys are held weakly, so a class's entry can vanish once its Class object is no longer
     * reachable. Only getInstance is synchronized, not the use of this map.
     */
    protected static final WeakHashMap<Class<?>, ArrayList<Subscriber2>> subscribersMap = new WeakHashMap<>();

    private static EventBus3 instance;

    public static synchronized EventBus3 getInstance() {

        if (instance == null) {
            instance = new EventBus3();
        }

        return instance;
    }


    /**
     * Posts an event to this bus.
     *
     * @param event the data of the event as parameter, use the type as event.
     */
    public void post(final Object event) {
        // The lookup uses event.getClass() alone, so subscribers registered for a superclass or
        // interface are not called. A null event throws NullPointerException here.
        ArrayList<Subscriber2> subscribers = subscribersMap.get(event.getClass());
        if (subscribers != null) {
            for (Subscriber2 subscriber : subscribers) {
                subscriber.onBusEvent(event);
            }
        }
    }

    public <T> Subscription2 subscribe(final Class<T> eventClass, Subscriber2<T> subscriber) {

        ArrayList<Subscriber2> subscribers = subscribersMap.get(eventClass);
        if(subscribers == null) {
            subscribers = new ArrayList<>();
            subscribersMap.put(eventClass, subscribers);
        }

        // Adding the same subscriber twice makes it receive each event twice, and one unsubscribe
        // removes only one copy.
        subscribers.add(subscriber);

        return new Subscription2(eventClass, subscriber);
    }
}
