/*
 * Puts a tinted vector icon on one side of a VectorTextView, sized in dp. The short overload fixes
 * the size at 15 by 15 dp.
 */
package app.player;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.graphics.drawable.VectorDrawableCompat;

import tv.danmaku.bili.widget.VectorTextView;

public class VectorTextViewHelper {
    public static void setVectorDrawable(Context context, VectorTextView tv, @DrawableRes int vectorId, @ColorRes int tintResId, int position) {
        setVectorDrawable(context,tv,vectorId,tintResId,position,15,15);
    }

    public static void setVectorDrawable(Context context, VectorTextView tv, @DrawableRes int vectorId, @ColorRes int tintResId, int position, float iconWidthDp, float iconHeightDp) {
        // Returns without changes for a null context or view, or when either resource id is 0.
        if (context == null || tv == null || vectorId == 0 || tintResId == 0) {
            return;
        }
        VectorDrawableCompat vector = null;
        try {
            // The drawable is loaded only to test that the resource resolves. The view receives
            // vectorId, not this object.
            vector = VectorDrawableCompat.create(context.getResources(), vectorId, context.getTheme());
        } catch (Resources.NotFoundException e) {
        }

        // A missing resource is swallowed above and leads to the else branch, which clears all
        // four compound drawables.
        if (vector != null) {
            // dp values become pixels through ThumbnailLoader.dpToPx, using this context.
            int iconWidth = ThumbnailLoader.dpToPx(iconWidthDp, context);
            int iconHeight = ThumbnailLoader.dpToPx(iconHeightDp, context);
            // 1 means left, 2 top, 3 right and 4 bottom; any other value leaves the view
            // untouched.
            switch (position) {
                case 1:
                    tv.setVectorDrawableLeft(vectorId, tintResId, iconWidth, iconHeight);
                    break;
                case 2:
                    tv.setVectorDrawableTop(vectorId, tintResId, iconWidth, iconHeight);
                    break;
                case 3:
                    tv.setVectorDrawableRight(vectorId, tintResId, iconWidth, iconHeight);
                    break;
                case 4:
                    tv.setVectorDrawableBottom(vectorId, tintResId, iconWidth, iconHeight);
                    break;
                default:
                    break;
            }
        } else {
            tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }
}
