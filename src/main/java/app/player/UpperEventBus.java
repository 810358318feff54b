/*
 * Process-wide wrapper around an Otto Bus that delivers every event on the main thread. Posts made
 * on the main looper go straight to the bus, and others are forwarded through a main-thread
 * Handler. A static list tracks registered objects, so repeated register or unregister calls reach
 * the bus only once each.
 */
package app.player;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 事件传递公共类
 */

public class UpperEventBus {
    private static final List<Object> registeredObjects = new ArrayList<>();
    private static UpperEventBus instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Bus bus;

    private UpperEventBus() {

    }

    /**
     * The static bus is created along with the singleton, so getInstance must run before any post,
     * register or unregister.
     */
    public synchronized static UpperEventBus getInstance() {
        if (instance == null) {
            instance = new UpperEventBus();
            bus = new Bus();

        }
        return instance;

    }

    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(event);
        } else {
            mainHandler.post(() -> {
                bus.post(event);
            });
        }
    }

    public void register(Object object) {
        // contains uses equals, so two equal objects count as one registration.
        if (!registeredObjects.contains(object)) {
            registeredObjects.add(object);
            bus.register(object);
        }
    }

    public void unregister(Object object) {
        if (registeredObjects.contains(object)) {
            bus.unregister(object);
            registeredObjects.remove(object);
        }
    }
}
