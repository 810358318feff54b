/*
 * Process-wide singleton that holds Listener instances and calls onEvent on each when
 * notifyListeners runs. register and unregister change the list under the instance lock, with
 * register rejecting null and ignoring duplicates; notifyListeners copies the list under that lock
 * and calls the listeners outside it.
 */
package app.player;

import java.util.ArrayList;
import java.util.List;

public final class CallbackRegistry {

    private static final CallbackRegistry instance = new CallbackRegistry();
    private final List<Listener> listeners      = new ArrayList<>();

    public interface Listener {
        /**
         * 自定义事件。
         */
        void onEvent();
    }

    public static CallbackRegistry getInstance() {
        return instance;
    }

    private CallbackRegistry() {}

    /**
     * 注册侦听器，后注册的侦听器先收到通知。
     */
    public synchronized void register(Listener listener) {
        if (listener == null) throw new NullPointerException();
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 解注册侦听器。
     */
    public synchronized void unregister(Listener listener) {
        listeners.remove(listener);
    }

    /**
     * 通知事件。
     */
    public void notifyListeners() {
        Listener[] ls;
        synchronized (this) {
            // Because the copy is taken under the lock, a listener may register or unregister
            // during its own callback without affecting the pass in progress.
            ls = listeners.toArray(new Listener[listeners.size()]);
        }
        for (int i = ls.length - 1; i >= 0; i--) {
            ls[i].onEvent();
        }
    }
}
