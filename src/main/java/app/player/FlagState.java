/*
 * Cancellable2 backed by an int flag: cancel sets it to 1, reset puts it back to 0, and getState
 * reads it.
 */
package app.player;

import android.support.annotation.NonNull;

public class FlagState implements Cancellable2 {
    private Callback3 callback;
    private int state;

    public FlagState(@NonNull Callback3 callback) {
        this.callback = callback;
    }

    public void reset() {
        state = 0;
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
