/*
 * Passes a click to onSingleClick only when more than 500 ms have passed since the last click it
 * passed on; quicker repeats are ignored.
 */
package app.player;

import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {

    private long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // Starting from 0 lets the first click through. Only clicks that pass move the mark, so
        // clicks at t, t+300 and t+600 ms pass the first and the third.
        if ((now - lastClickTime) > 500) {
            lastClickTime = now;
            onSingleClick(v);
        }
    }

    public abstract void onSingleClick(View v);
}
