/*
 * Process-wide registry that passes an end page change on to each registered listener. The single
 * instance is created eagerly and reached through getInstance. Adding, removing and notifying all
 * synchronize on one private lock, so another thread's add or remove waits while a notification is
 * in progress.
 */
package tv.danmaku.biliplayer.features.endpage;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class EndPageChangeNotifier {
    private static final EndPageChangeNotifier ourInstance = new EndPageChangeNotifier();

    public static EndPageChangeNotifier getInstance() {
        return ourInstance;
    }

    private final List<EndPageChangeListener> listeners = new ArrayList<>();
    private final Object lock = new Object();

    private EndPageChangeNotifier() {
    }

    public void addListener(@NonNull EndPageChangeListener listener) {
        synchronized (lock) {
            // A listener already in the list, compared by equals, is not added again, so each is
            // called at most once per notification.
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(@NonNull EndPageChangeListener listener) {
        synchronized (lock) {
            int position = listeners.indexOf(listener);
            if (position != -1) {
                listeners.remove(position);
            }
        }
    }

    public void notifyChange(BiliVideoDetailEndpage endpage) {
        synchronized (lock) {
            for (EndPageChangeListener listener : listeners) {
                // Callbacks run on the notifying thread, in registration order, while the lock is
                // held.
                listener.onChange(endpage);
            }
        }
    }

    public interface EndPageChangeListener {
        void onChange(BiliVideoDetailEndpage endpage);
    }
}
