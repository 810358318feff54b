/*
 * Delivers URI events to listeners registered per URI. Registration and dispatch both key the map
 * with UriNormalizer.normalize, so "a/b?x=1" and "a/b/" share one entry, while listeners still
 * receive the URI exactly as dispatched. All three public operations are synchronized on the
 * dispatcher.
 */
package app.player;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class UriDispatcher {

    public interface UriListener {

        /**
         * URI事件
         *
         * @param uri   事件的URI
         * @param badge 事件数据
         */
        void onUriEvent(String uri, @Nullable BadgeInfo badge);
    }

    /**
     * Lazy singleton with double-checked locking. volatile makes the fully built instance visible
     * to threads that skip the lock. The public constructor also allows separate dispatchers, each
     * with its own map.
     */
    @Nullable
    private static volatile UriDispatcher instance;

    private Map<String, ListenerHolder> listenerMap;

    public UriDispatcher() {
        listenerMap = new HashMap<>();
    }

    public static UriDispatcher getInstance() {
        if (instance == null) {
            synchronized (UriDispatcher.class) {
                if (instance == null) {
                    instance = new UriDispatcher();
                }
            }
        }
        return instance;
    }

    public synchronized void dispatch(String uri, @Nullable BadgeInfo badge) {
        // Events without a badge are dropped, so listeners never receive a null badge through this
        // method.
        if (!TextUtils.isEmpty(uri) && badge != null) {
            String key = UriNormalizer.normalize(uri);
            ListenerHolder listenerHolder = listenerMap.get(key);
            if (listenerHolder != null && listenerHolder.listeners != null) {
                // Iterates over a copy so a listener can register or unregister during its
                // callback without a ConcurrentModificationException; such changes apply from the
                // next dispatch. Callbacks run on the dispatching thread while the lock is held.
                for (UriListener listener : new ArrayList<>(listenerHolder.listeners)) {
                    listener.onUriEvent(uri, badge);
                }
            }
        }
    }


    /**
     * 注册一个uri监听器
     *
     * @param uri      需要监听的uri
     * @param listener 监听器
     */
    public synchronized void register(String uri, UriListener listener) {
        if (!TextUtils.isEmpty(uri) && listener != null) {
            uri = UriNormalizer.normalize(uri);

            ListenerHolder listenerHolder = listenerMap.get(uri);
            if (listenerHolder == null) {
                listenerHolder = new ListenerHolder();
                listenerMap.put(uri, listenerHolder);
            }

            if (listenerHolder.listeners == null) {
                listenerHolder.listeners = new ArrayList<>();
                listenerHolder.listeners.add(listener);
            } else if (!listenerHolder.listeners.contains(listener)) {
                // Duplicates, judged by equals, are ignored, so each listener gets one call per
                // event.
                listenerHolder.listeners.add(listener);
            }
        }
    }

    /**
     * 移除一个uri监听器
     *
     * @param uri      所监听的uri
     * @param listener 监听器
     */
    public synchronized void unregister(String uri, @Nullable UriListener listener) {
        if (!TextUtils.isEmpty(uri) && listener != null) {
            uri = UriNormalizer.normalize(uri);

            ListenerHolder listenerHolder = listenerMap.get(uri);
            if (listenerHolder != null && listenerHolder.listeners != null) {
                // Holders stay in the map even after their list becomes empty.
                listenerHolder.listeners.remove(listener);
            }
        }
    }

    /* package */
    static class ListenerHolder {

        @Nullable
        public List<UriListener> listeners;
    }
}
