/*
 * Builds an animator that moves a PointF property along a Path. API 21 and later animate along the
 * path directly. Older versions animate a float from 0 to 1 through a PathFloatProperty built from
 * the property and path.
 */
package app.player;

import android.animation.ObjectAnimator;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.Property;

class PathAnimatorUtil {

    static <T> ObjectAnimator createPathAnimator(T object, Property<T, PointF> property,
                                                 Path path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ObjectAnimator.ofObject(object, property, null, path);
        } else {
            return ObjectAnimator.ofFloat(object, new PathFloatProperty(property, path), 0, 1);
        }
    }
}
