package app.player;

import com.squareup.otto.Bus;

/** A host (an activity) whose event bus its fragments post to and subscribe on. */
public interface EventBusProvider {
    Bus getBus();
}
