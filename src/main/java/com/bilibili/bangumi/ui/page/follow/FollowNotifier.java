/*
 * Broadcasts follow-state changes from one shared instance to registered listeners. Registration,
 * removal and the snapshot taken for notification all lock on that instance. Callbacks run outside
 * the lock on the copied array, so a listener may register or unregister during a callback without
 * affecting the current round.
 */
package com.bilibili.bangumi.ui.page.follow;

import java.util.ArrayList;

public class FollowNotifier {
    private final ArrayList<FollowListener> listeners = new ArrayList<>();

    private FollowNotifier() {
    }

    public static FollowNotifier getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Null is rejected, and a listener already present by equals is skipped, so each listener
     * receives an event at most once.
     */
    public synchronized void addListener(final FollowListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(FollowListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(FollowEvent event) {
        FollowListener[] listenerArray;
        synchronized (this) {
            listenerArray = listeners.toArray(new FollowListener[listeners.size()]);
        }
        // Iterates from the end, so the most recently added listener is called first.
        for (int i = listenerArray.length - 1; i >= 0; --i) {
            listenerArray[i].onFollowChanged(event);
        }
    }

    private static class SingletonHolder {
        private static FollowNotifier instance = new FollowNotifier();
    }


    public static class FollowEvent {
        public String title;
        public int status;
        public boolean isFollowed;
        public String url;
        public String cover;

        public FollowEvent(String title, int status, boolean isFollowed,
                           String url, String cover) {
            this.title = title;
            this.status = status;
            this.isFollowed = isFollowed;
            this.url = url;
            this.cover = cover;
        }
    }

    public interface FollowListener {
        void onFollowChanged(FollowEvent event);
    }
}
