/*
 * Builds a drawable once through createDrawable and serves each later request as a fresh copy made
 * from the first one's shared constant state.
 */
package app.player;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

public abstract class CachedDrawable implements MenuIcon {

    @Nullable
    private Drawable.ConstantState constantState;

    @Override
    @Nullable
    public final synchronized Drawable getDrawable() {
        Drawable d;
        // If createDrawable returns null or the drawable has no constant state, nothing is cached,
        // so the next call runs createDrawable again.
        if (constantState == null) {
            d = createDrawable();
            if (d != null) {
                constantState = d.getConstantState();
            }
        } else {
            d = constantState.newDrawable();
        }
        return d;
    }

    @Nullable
    protected abstract Drawable createDrawable();
}
