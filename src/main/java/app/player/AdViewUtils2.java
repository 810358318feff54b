/*
 * Returns padding dimension resource id zero for every ad view item.
 */
package app.player;

import android.support.annotation.DimenRes;

public abstract class AdViewUtils2 {

    @DimenRes
    public static int getItemPadding(AdViewItem item) {
        return 0;
    }
}
