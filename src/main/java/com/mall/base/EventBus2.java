package com.mall.base;

import com.squareup.otto.Bus;

/**
 * 事件总线
 */
public final class EventBus2 {

    /**
     * register, unregister and post all go through this one static Bus, so every EventBus2
     * shares the same subscribers.
     */
    private static final Bus bus = new Bus();

    private static final EventBus2 instance = new EventBus2();

    public static EventBus2 getInstance() {
        return instance;
    }

    public void register(Object subscriber) {
        bus.register(subscriber);
    }

    public void unregister(Object subscriber) {
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        bus.post(event);
    }

}
