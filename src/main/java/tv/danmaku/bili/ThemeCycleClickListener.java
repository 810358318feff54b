/*
 * Dialog click listener that cycles the held main activity's theme on any button press, ignoring
 * which button was clicked. The activity is fixed at construction and held for the listener's
 * lifetime.
 */
package tv.danmaku.bili;

import android.content.DialogInterface;

import tv.danmaku.bili.ui.theme.ThemeManager;

class ThemeCycleClickListener implements DialogInterface.OnClickListener {

    private final MainActivityV2 activity;

    ThemeCycleClickListener(MainActivityV2 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ThemeManager.cycleTheme(activity);
    }
}
