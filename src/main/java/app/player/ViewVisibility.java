/*
 * Re-exports the View.VISIBLE and View.INVISIBLE constants under another class.
 */
package app.player;

import android.view.View;

public class ViewVisibility {
    public static final int VISIBLE = View.VISIBLE;
    public static final int INVISIBLE = View.INVISIBLE;

}
