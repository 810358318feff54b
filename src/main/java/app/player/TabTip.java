/*
 * Plain settings for a tab tip bubble: label, icon, size, text, gravity and delay, plus a callback
 * that decides whether to show it and handles dismissal.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class TabTip {

    public interface TabTipCallback {
        boolean shouldShow(Context context);
        void dismiss(Context context);
    }

    public CharSequence tipLabel;
    public Drawable tipIcon;
    public int tipWidth;
    public int tipHeight;
    public String tipText;
    public int tipGravity;
    public long tipDelay;
    public TabTipCallback tipCallback;
}
