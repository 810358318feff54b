package app.player;

import com.squareup.otto.Bus;

/** The otto event bus under the name that its callers use. */
public class Logger2 extends Bus {
    public Logger2() {
        super();
    }

    public Logger2(String identifier) {
        super(identifier);
    }
}
