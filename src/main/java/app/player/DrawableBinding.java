package app.player;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/** The icon binding of the comment rows: the icon before a text, its other icons kept. */
public final class DrawableBinding {

    private DrawableBinding() {
    }

    public static void setDrawable(TextView view, Drawable drawable) {
        Drawable[] drawables = view.getCompoundDrawablesRelative();
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, drawables[1], drawables[2], drawables[3]);
    }
}
