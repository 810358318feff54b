/*
 * Menu icon inflated from one vector resource with the context's resources and theme;
 * CachedDrawable inflates it on first request and copies it after that.
 */
package app.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;

public final class ResourceMenuIcon extends CachedDrawable {

    private Context context;
    @DrawableRes
    private int resId;

    public ResourceMenuIcon(Context context, @DrawableRes int resId) {
        this.context = context;
        this.resId = resId;
    }

    @Override
    protected Drawable createDrawable() {
        return VectorDrawableCompat.create(context.getResources(), resId, context.getTheme());
    }
}
