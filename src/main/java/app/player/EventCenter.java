/*
 * Routes named events between player modules. Listeners are kept per event name in copy-on-write
 * lists, so emit can iterate while others subscribe or leave. Each event also has at most one
 * invoker, looked up by name, and tick listeners go to a TickTimer created on first use. clear3
 * empties all three.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tv.danmaku.android.log.BLog;

public class EventCenter implements EventHub {

    /**
     * The map is synchronized per call and each list is a CopyOnWriteArrayList, so an emit never
     * sees its list change during the loop.
     */
    private Map<String, List<EventListener>> listeners = Collections.synchronizedMap(new HashMap<>());
    private Map<String, EventInvoker> invokers = Collections.synchronizedMap(new HashMap<>());
    private TickTimer tickDispatcher;

    @Override
    public void emit(String event, Object... args) {
        // Listeners run on the calling thread in subscription order; an event with no listeners is
        // ignored.
        List<EventListener> listenerHolder = listeners.get(event);
        if (listenerHolder == null || listenerHolder.isEmpty()) {
            return;
        }
        for (EventListener item : listenerHolder) {
            item.onEvent(event, args);
        }
    }

    @Override
    public void subscribe(EventListener listener, String... events) {
        // A listener already on an event's list is not added again, so each listener gets one call
        // per emit.
        if (events.length <= 0) {
            return;
        }
        for (String event : events) {
            List<EventListener> listenerHolder = listeners.get(event);
            if (listenerHolder == null) {
                listenerHolder = new CopyOnWriteArrayList<>();
            }
            if (!listenerHolder.contains(listener)) {
                listenerHolder.add(listener);
                listeners.put(event, listenerHolder);
            }
        }
    }

    @Override
    public void unsubscribe(EventListener listener) {
        // Iterating a synchronized map needs the map's own lock. The listener is removed from
        // every event, and an event whose list becomes empty loses its entry.
        synchronized (listeners) {
            Iterator<Map.Entry<String, List<EventListener>>> iterator = listeners.entrySet().iterator();
            while (iterator.hasNext()) {
                List<EventListener> listenerHolder = iterator.next().getValue();
                if (listenerHolder == null || listenerHolder.isEmpty()) {
                    continue;
                }
                if (listenerHolder.contains(listener)) {
                    listenerHolder.remove(listener);
                    if (listenerHolder.isEmpty()) {
                        iterator.remove();
                    }
                }
            }
        }
    }

    @Override
    public void clear3() {
        // The tick timer is stopped and emptied but kept, so later tick listeners reuse it.
        if (!listeners.isEmpty()) {
            listeners.clear();
        }
        if (!invokers.isEmpty()) {
            invokers.clear();
        }
        if (tickDispatcher != null) {
            tickDispatcher.stop();
            tickDispatcher.getAllListeners().clear();
        }
    }

    @Override
    public EventInvoker getInvoker(String event) {
        return invokers.get(event);
    }

    @Override
    public void registerInvoker(EventInvoker invoker, String event) {
        // The first invoker registered for an event stays; a later one is only logged and dropped.
        EventInvoker rawInvoker = invokers.get(event);
        if (rawInvoker != null) BLog.e("EventCenter", "register invoker target:" + invoker + ", rival:" + rawInvoker);
        else {
            invokers.put(event, invoker);
        }
    }

    @Override
    public void addTickListener(@NonNull TickListener listener) {
        // Tick listeners added this way are registered with isInUI false.
        addTickListenerWithFlag(listener, false);
    }

    public void addTickListenerWithFlag(TickListener listener, boolean isInUI) {
        if (tickDispatcher == null) {
            tickDispatcher = new TickTimer();
        }
        tickDispatcher.register(listener, isInUI);
    }

    @Override
    public void removeTickListener(TickListener listener) {
        if (tickDispatcher != null) {
            tickDispatcher.unregister(listener);
        }
    }

    @Override
    public void startTicks() {
        if (tickDispatcher != null) {
            tickDispatcher.onBackground();
        }
    }

    @Override
    public void stopTicks() {
        if (tickDispatcher != null) {
            tickDispatcher.onForeground();
        }
    }
}
