/*
 * Routes string-typed events between view models that share a comment thread. Listeners are
 * grouped under a key built from a CommentContext's thread id and type, so only holders of the
 * same context receive each other's events. One shared instance comes from getInstance, and all
 * its registration and dispatch methods are synchronized on it. DefaultEventListener turns the two
 * known event types into typed callbacks.
 */
package com.bilibili.app.comm.comment2.comments.viewmodel;

import android.text.TextUtils;

import com.bilibili.app.comm.comment2.CommentContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CommentEventBus {

    /**
     * Volatile so that the double-checked read in getInstance sees a fully built instance.
     */
    private static volatile CommentEventBus instance;

    private Map<String, List<EventListener>> listeners;

    public CommentEventBus() {
        this.listeners = new HashMap<>();
    }

    /**
     * The second null check under the class lock stops two racing threads from each creating an
     * instance.
     */
    public static CommentEventBus getInstance() {
        if (instance == null) {
            synchronized (CommentEventBus.class) {
                if (instance == null) {
                    instance = new CommentEventBus();
                }
            }
        }
        return instance;
    }

    public synchronized void addListener(CommentContext context, EventListener listener) {
        addListener(keyOf(context), listener);
    }

    /**
     * Empty keys and null listeners are ignored. A listener that is already registered under the
     * key, compared by equals, is not added again, so it gets each event for that key once.
     */
    public synchronized void addListener(String key, EventListener listener) {
        if (!TextUtils.isEmpty(key) && listener != null) {
            List<EventListener> listeners = this.listeners.get(key);
            if (listeners == null) {
                listeners = new ArrayList<>();
                this.listeners.put(key, listeners);
            }
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public synchronized void removeListener(CommentContext context, EventListener listener) {
        removeListener(keyOf(context), listener);
    }

    public synchronized void removeListener(String key, EventListener listener) {
        if (!TextUtils.isEmpty(key) && listener != null) {
            List<EventListener> listeners = this.listeners.get(key);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    public synchronized void onEvent(CommentContext context, String type, Object... args) {
        onEvent(keyOf(context), type, args);
    }

    /**
     * Calls the key's listeners in registration order, on the caller's thread, while the bus lock
     * is held. An event with an empty key or type is dropped. Listeners must not add or remove
     * listeners for the same key while handling an event, because the ArrayList being iterated
     * would then throw ConcurrentModificationException.
     */
    public synchronized void onEvent(String key, String type, Object... args) {
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(type)) {
            List<EventListener> listeners = this.listeners.get(key);
            if (listeners != null) {
                for (EventListener listener : listeners) {
                    listener.onEvent(type, args);
                }
            }
        }
    }

    /**
     * Builds keys such as "123-1" for thread id 123 and type 1. Locale.US keeps the digits ASCII,
     * so a given context always maps to the same key.
     */
    private String keyOf(CommentContext context) {
        return String.format(Locale.US, "%d-%d", context.getThreadId(), context.getType());
    }

    public interface EventListener {
        void onEvent(String type, Object... args);
    }

    public static class DefaultEventListener implements EventListener {

        @Override
        public final void onEvent(String type, Object... args) {
            // Each known type expects its view model as the first argument, and any other type is
            // ignored.
            switch (type) {
                case "event_action":
                    onActionChanged((CommentActionViewModel) args[0]);
                    break;
                case "event_relation":
                    onFollowChanged((FollowViewModel) args[0]);
                    break;
                default:
                    break;
            }
        }

        protected void onActionChanged(CommentActionViewModel actionViewModel) {}

        protected void onFollowChanged(FollowViewModel followViewModel) {}
    }
}
