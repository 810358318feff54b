/*
 * Contract for passing events between player modules. It covers broadcast events to subscribed
 * listeners, one callable invoker per event name that can report whether its target is alive, and
 * periodic tick listeners with start and stop.
 */
package app.player;

/**
 * 事件中心。主要负责播放器各个模块间的事件传递。
 */

public interface EventHub {

    public static interface EventListener {
        void onEvent(String event, Object... args);
    }

    public static interface EventInvoker {
        <T> T invoke(Object sender, String event, Object... args);

        boolean isAlive();
    }

    public static interface TickListener {
        void onTick(int what);
    }

    void emit(String event, Object... args);

    void subscribe(EventListener listener, String... events);

    void unsubscribe(EventListener listener);

    void clear3();

    /**
     * 获取一个事件invoker
     */
    EventInvoker getInvoker(String event);

    void registerInvoker(EventInvoker invoker, String event);

    void addTickListener(TickListener listener);
    void removeTickListener(TickListener listener);
    public void startTicks();
    public void stopTicks();
}
