/*
 * Wraps a click listener so that any click within 500 ms of the last click it passed through is
 * dropped. Only passed clicks update lastClickTime, so taps 300 ms apart pass every other one.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;

public class ThrottledClickListener2 implements View.OnClickListener {

    @NonNull
    private View.OnClickListener listener;

    private final int intervalMillis = 500;
    private long lastClickTime = 0L;

    public ThrottledClickListener2(@NonNull View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        final long nowMillis = System.currentTimeMillis();
        // The comparison is strict, so a click exactly 500 ms after the last one is still dropped.
        if (nowMillis - lastClickTime > intervalMillis) {
            lastClickTime = nowMillis;
            listener.onClick(view);
        }
    }
}
