/*
 * Holds a cancellation flag that callbacks poll through getState. cancel sets the flag and reset
 * clears it, so one instance can be reused.
 */
package app.player;

import android.support.annotation.NonNull;

public class CancellableState implements Cancellable2 {
    // 0 = running, 1 = cancelled
    private int state;

    private Consumer consumer;

    public CancellableState(@NonNull Consumer consumer) {
        this.consumer = consumer;
    }

    public void reset() {
        this.state = 0;
    }

    @Override
    public void cancel() {
        state = 1;
    }

    @Override
    public int getState() {
        return state;
    }

}
