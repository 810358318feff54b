/*
 * Static helpers that recolor views and drawables. Most wrap a mutated drawable with
 * DrawableCompat, so a tint doesn't leak into other users of the same resource. Backgrounds are
 * recolored in place according to their drawable type. tintSwitch2 rebuilds a SwitchCompat's thumb
 * and track from theme color state lists.
 */
package app.player;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.magicasakura.widgets.Tintable;

@SuppressWarnings("unused")
public class TintHelper {

    @SuppressWarnings("deprecation")
    public static void tintBackground(View view, int color) {
        // Only color, shape and gradient backgrounds change; any other type, or a null background,
        // is left as it is.
        Drawable oldBg = view.getBackground();
        if (oldBg instanceof ColorDrawable) {
            ((ColorDrawable) oldBg).setColor(color);
        } else if (oldBg instanceof ShapeDrawable) {
            ((ShapeDrawable) oldBg).getPaint().setColor(color);
        } else if (oldBg instanceof GradientDrawable) {
            ((GradientDrawable) oldBg).setColor(color);
        }
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // mutate gives this drawable its own state, so tinting leaves other drawables from the
        // same resource unchanged; a null drawable throws.
        Drawable tintDrawable = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tintDrawable, color);
        return tintDrawable;
    }

    public static void tintText(TextView textView, int color) {
        textView.setTextColor(color);
    }

    public static void tintImage(ImageView imageView, int color) {
        // The image view must already hold a drawable, because tintDrawable dereferences it.
        imageView.setImageDrawable(tintDrawable(imageView.getDrawable(), color));
    }

    public static Drawable getTintedDrawable(Context context, int drawableResId, int color) {
        // Same mutate, wrap and tint sequence as tintDrawable, starting from a resource id.
        Drawable tintDrawable = context.getResources().getDrawable(drawableResId).mutate();
        tintDrawable = DrawableCompat.wrap(tintDrawable);
        DrawableCompat.setTint(tintDrawable, color);
        return tintDrawable;
    }

    public static void tintView(Tintable tintable) {
        // A null tintable is ignored.
        if (null != tintable) tintable.tint();
    }

    public static void tintSwitch2(Context context, SwitchCompat switchCompat) {
        Drawable track = context.getResources().getDrawable(AppCompatR.drawable.abc_switch_track_mtrl_alpha).mutate();

        Drawable thumb = DrawableCompat.wrap(
                context.getResources().getDrawable(AppCompatR.drawable.abc_switch_thumb_material).mutate());

        Drawable drawableTrack = DrawableCompat.wrap(track);
        // MULTIPLY keeps the thumb's own shading under the tint, while SRC_IN paints the track's
        // color inside its alpha mask.
        DrawableCompat.setTintMode(thumb, PorterDuff.Mode.MULTIPLY);
        DrawableCompat.setTintMode(drawableTrack, PorterDuff.Mode.SRC_IN);
        // Color state lists let the thumb and track colors follow the switch's drawable state.
        DrawableCompat.setTintList(thumb, ThemeUtils.getColorStateList(context,
                ResourceIds4.SwitchResIdValues.selector_switch_thumb));
        DrawableCompat.setTintList(drawableTrack, ThemeUtils.getColorStateList(context,
                ResourceIds4.SwitchResIdValues.selector_switch_track));

        switchCompat.setThumbDrawable(thumb);
        switchCompat.setTrackDrawable(drawableTrack);
        // Refreshing makes the newly set drawables pick up the switch's current state.
        switchCompat.refreshDrawableState();
    }
}
