/*
 * Blocks taps on a view by clearing clickable and enabled. A Runnable posted to the view's queue
 * restores both, either after the given delay in milliseconds or after one second.
 */
package app.player;

import android.view.View;

public class ClickDelay {
    public static void disableClicksFor(View v, int delay) {
        v.setClickable(false);
        v.setEnabled(false);

        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
                v.setEnabled(true);
                v.requestLayout();
            }
        }, delay);
    }

    public static void disableClicksBriefly(View v) {
        v.setClickable(false);
        v.setEnabled(false);

        v.postDelayed(new Runnable() {
            @Override
            public void run() {
                v.setClickable(true);
                v.setEnabled(true);
                v.requestLayout();
            }
        }, 1000); // 1s delay
    }
}
