/*
 * Supplies notch detection, a density-scaled notch rectangle and immersive-mode switching for
 * devices that expose a feature-query class through the class loader. hasNotch loads that class
 * once into a static cache and calls its static isFeatureSupport method. getNotchRects converts a
 * fixed dp size to pixels and centers it at the top of the display. The immersive-mode methods add
 * and then clear the same window flags and visibility bits.
 */
package app.player;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

final class VivoNotchImpl extends NotchHelper {
    /**
     * Cached after the first successful load; a failed load leaves it null, so the next call tries
     * again.
     */
    private static Class<?> ftFeatureClass = null;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean hasNotch(@NonNull final Window window) {
        try {
            if (ftFeatureClass == null) {
                ftFeatureClass = window.getContext().getClassLoader().loadClass("android.util.FtFeature");
            }
            final Method method = ftFeatureClass.getMethod("isFeatureSupport", int.class);
            // The receiver argument is ignored for a static method. A null result fails on
            // unboxing and, like any other failure in this block, yields false.
            return (Boolean) method.invoke(ftFeatureClass, 32);
        } catch (final Exception e) {
            return false;
        }
    }

    @Override
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<Rect> getNotchRects(@NonNull final Window window) {
        final List<Rect> notchRects = new ArrayList<>();
        final Rect rect = new Rect();
        final DisplayMetrics metric = window.getContext().getResources().getDisplayMetrics();

        // Notch of 100dp x 27dp, centered at the top
        final int wid = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metric);
        // applyDimension multiplies by the display density and the cast truncates. At density 3.0
        // this gives 300 by 81 pixels, and on a display 1080 pixels wide, left = 390 and right =
        // 690.
        final int hei = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 27, metric);
        rect.left = (metric.widthPixels - wid) / 2;
        rect.right = rect.left + wid;
        rect.top = 0;
        rect.bottom = hei;
        notchRects.add(rect);
        return notchRects;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void enterImmersiveMode(@NonNull final Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Keeps the other visibility bits and only ORs in the two layout flags.
        int flag = window.getDecorView().getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(flag);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void exitImmersiveMode(@NonNull final Window window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Removes only the flags and bits that were added on entry, so other visibility state
        // survives.
        int flag = window.getDecorView().getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(flag);
    }
}
