package com.bilibili.lib.account.subscribe;

import android.os.Handler;
import android.os.Looper;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keeps one TopicSubscription a topic and tells its listeners of each publish on the main thread.
 */
public class TopicBus {
    private final Map<Topic, TopicSubscription> subscriptions = new EnumMap<>(Topic.class);
    private Handler mainHandler;

    public synchronized void register(TopicSubscription subscription) {
        if (!subscriptions.containsKey(subscription.topic)) {
            subscriptions.put(subscription.topic, subscription);
        }
    }

    public synchronized void subscribe(Topic topic, AccountListener listener) {
        TopicSubscription subscription = subscriptions.get(topic);
        if (subscription == null) {
            subscription = new TopicSubscription(topic);
            subscriptions.put(topic, subscription);
        }
        subscription.add(listener);
    }

    public synchronized void unsubscribe(Topic topic, AccountListener listener) {
        TopicSubscription subscription = subscriptions.get(topic);
        if (subscription != null) {
            subscription.remove(listener);
        }
    }

    public void publish(Topic topic) {
        final TopicSubscription subscription;
        synchronized (this) {
            subscription = subscriptions.get(topic);
            if (subscription == null) {
                return;
            }
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            subscription.notifyListeners();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    subscription.notifyListeners();
                }
            });
        }
    }
}
