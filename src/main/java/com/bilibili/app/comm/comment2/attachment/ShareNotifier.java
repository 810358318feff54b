/*
 * Process-wide Observable that sends share events, each carrying a key and a ShareContent, to the
 * registered observers.
 */
package com.bilibili.app.comm.comment2.attachment;

import java.util.Observable;

public final class ShareNotifier extends Observable {
    private ShareNotifier() {
    }

    private static volatile ShareNotifier INSTANCE;

    public static ShareNotifier getInstance() {
        // Double-checked locking: the volatile field makes the new instance fully visible to other
        // threads.
        if (INSTANCE == null) {
            synchronized (ShareNotifier.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ShareNotifier();
                }
            }
        }
        return INSTANCE;
    }

    public void publish(ShareEvent event) {
        // notifyObservers does nothing unless the changed flag is set, so the flag must be set on
        // each publish.
        setChanged();
        notifyObservers(event);
    }

    public final static class ShareEvent {
        public ShareEvent(String key, ShareContent content) {
            this.key = key;
            this.content = content;
        }

        public String key;
        public ShareContent content;
    }
}
