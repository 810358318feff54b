package app.player;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/** The app-wide otto event bus; events are delivered on the thread that posts them. */
public final class GlobalEventBus extends Bus {
    private static final GlobalEventBus INSTANCE = new GlobalEventBus();

    private GlobalEventBus() {
        super(ThreadEnforcer.ANY, "global");
    }

    public static GlobalEventBus getInstance() {
        return INSTANCE;
    }
}
