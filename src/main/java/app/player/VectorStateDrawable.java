/*
 * Combines the two resources of a StateIcons into a StateListDrawable: one drawable for the
 * selected state and one for every other state. CachedDrawable builds it once and serves copies
 * after that.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;

public class VectorStateDrawable extends CachedDrawable {

    private Context context;
    private StateIcons icons;

    public VectorStateDrawable(Context context, StateIcons icons) {
        this.context = context;
        this.icons = icons;
    }

    @Override
    protected Drawable createDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        Drawable selectedDrawable = loadVector(icons.getSelectedRes());
        if (selectedDrawable != null) {
            // Selected must be added first. StateListDrawable uses the first matching entry, and
            // the empty state set added below matches every state, so adding it earlier would hide
            // the selected icon.
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
        }

        Drawable normalDrawable = loadVector(icons.getDefaultRes());
        if (normalDrawable != null) {
            drawable.addState(new int[0], normalDrawable);
        }
        // A resource for which loadVector returns null is left out; if both are left out, the
        // result is an empty StateListDrawable, not null.
        return drawable;
    }

    private Drawable loadVector(@DrawableRes int resId) {
        return VectorDrawableCompat.create(context.getResources(), resId, context.getTheme());
    }
}
