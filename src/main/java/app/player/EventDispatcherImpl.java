/*
 * Routes named events to listeners registered per event name, keeping a map from each name to a
 * copy-on-write list of its listeners. dispatch calls the listeners for one name in registration
 * order, and clear drops every registration at once.
 */
package app.player;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcherImpl implements EventDispatcher {
    //事件和该事件的监听
    private Map<String, List<EventListener>> listeners = Collections.synchronizedMap(new HashMap<String, List<EventListener>>());
    private Map<String, Object> properties = Collections.synchronizedMap(new HashMap<String, Object>());

    @Override
    public void dispatch(String eventName, Object... extra) {
        // An unknown event name finds no list and nothing is called.
        List<EventListener> eventListeners = this.listeners.get(eventName);
        if (eventListeners != null && !eventListeners.isEmpty()) {
            for (EventListener eventListener : eventListeners) {
                // Iterates a snapshot of the copy-on-write list, so a listener added during
                // dispatch is first called on the next dispatch.
                eventListener.onEvent(eventName, extra);
            }
        }
    }

    @Override
    public void addListener(EventListener listener, String... eventNames) {
        // With no event names nothing is registered.
        if (eventNames.length > 0) {
            for (String eventName : eventNames) {
                //拿到该事件分发的监听器
                List<EventListener> eventListeners = this.listeners.get(eventName);
                if (eventListeners == null) {
                    //如果为空，创建一个该种数据结构
                    eventListeners = new CopyOnWriteArrayList<>();
                }
                //如果该监听器不在该集合
                if (!eventListeners.contains(listener)) {
                    //添加该监听器
                    eventListeners.add(listener);
                    // Stores a newly created list; for an existing list it puts the same object
                    // back.
                    listeners.put(eventName, eventListeners);
                }
            }
        }
    }

    @Override
    public void clear() {
        if (!listeners.isEmpty()) {
            listeners.clear();
        }
        if (!properties.isEmpty()) {
            properties.clear();
        }
    }
}
