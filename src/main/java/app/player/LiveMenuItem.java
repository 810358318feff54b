/*
 * Holds one menu row: a drawable resource for the icon, its label, and the callback run when the
 * row is tapped.
 */
package app.player;

import android.support.annotation.DrawableRes;

public class LiveMenuItem {
    @DrawableRes
    public int iconRes;
    public String text;

    public interface MenuAction {
        void execute();
    }

    public MenuAction action;

    public LiveMenuItem(@DrawableRes int iconRes, String text, MenuAction action) {
        this.iconRes = iconRes;
        this.text = text;
        this.action = action;
    }
}
