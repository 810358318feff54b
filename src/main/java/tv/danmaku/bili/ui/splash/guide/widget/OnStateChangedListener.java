/*
 * Callback that reports a view's new switched state after a tap.
 */
package tv.danmaku.bili.ui.splash.guide.widget;

import android.view.View;

public interface OnStateChangedListener {
    void onStateChanged(View v, boolean switched);
}
