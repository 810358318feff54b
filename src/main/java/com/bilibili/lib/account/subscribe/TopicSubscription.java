package com.bilibili.lib.account.subscribe;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one topic. A listener is held once however often it subscribes.
 */
public class TopicSubscription {
    final Topic topic;
    private final List<AccountListener> listeners = new CopyOnWriteArrayList<>();

    public TopicSubscription(Topic topic) {
        this.topic = topic;
    }

    void add(AccountListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void remove(AccountListener listener) {
        listeners.remove(listener);
    }

    void notifyListeners() {
        for (AccountListener listener : listeners) {
            listener.onChange(topic);
        }
    }
}
