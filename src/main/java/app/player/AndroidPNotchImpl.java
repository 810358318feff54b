/*
 * Answers notch questions and switches the cutout layout mode through the platform DisplayCutout
 * API, which needs API level P. Every public method first calls initCutout. That call reads the
 * root window insets once and caches whether any safe inset is non-zero, together with the
 * cutout's bounding rectangles. isCutoutPresent and getCachedCutoutRects answer from that cache,
 * while hasNotch and getNotchRects query the live insets on each call. The cutout-mode setters
 * change the window's layout params and write them back with setAttributes.
 */
package app.player;

import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

final class AndroidPNotchImpl extends NotchHelper {
    /**
     * Filled at most once, by initCutout, and only when a cutout with a non-zero safe inset was
     * found; otherwise it stays empty.
     */
    private List<Rect> cutoutRects = new ArrayList<>();
    /**
     * Set only once insets were actually available, so calls made before the decor view has insets
     * keep retrying the cache fill.
     */
    private boolean cutoutInitialized;
    private boolean hasCutout;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public boolean hasNotch(@NonNull final Window window) {
        initCutout(window);

        // Read live rather than from the cache; the result is false when the insets or the cutout
        // are null, or when all four safe insets are zero.
        final WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
        boolean hasNotch = false;

        if (windowInsets != null) {
            final DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null) {
                if (cutout.getSafeInsetTop() != 0 ||
                        cutout.getSafeInsetBottom() != 0 ||
                        cutout.getSafeInsetLeft() != 0 ||
                        cutout.getSafeInsetRight() != 0) {
                    hasNotch = true;
                }
            }
        }

        return hasNotch;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public boolean isCutoutPresent(@NonNull final Window window) {
        initCutout(window);

        return hasCutout;
    }

    @Override
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.P)
    public List<Rect> getNotchRects(@NonNull final Window window) {
        initCutout(window);

        // A new list on each call, empty when no insets or cutout exist; unlike cutoutRects it is
        // filled even when every safe inset is zero.
        final List<Rect> rects = new ArrayList<>();
        final WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();

        if (windowInsets != null) {
            final DisplayCutout cutout = windowInsets.getDisplayCutout();
            if (cutout != null) {
                rects.addAll(cutout.getBoundingRects());
            }
        }

        return rects;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public List<Rect> getCachedCutoutRects(@NonNull final Window window) {
        initCutout(window);

        return cutoutRects;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void enterImmersiveMode(@NonNull final Window window) {
        initCutout(window);

        final WindowManager.LayoutParams attributes = window.getAttributes();
        // SHORT_EDGES lets the window lay out into the cutout area on the short edges;
        // setAttributes is needed for the changed params to take effect.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        window.setAttributes(attributes);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void exitImmersiveMode(@NonNull final Window window) {
        initCutout(window);

        final WindowManager.LayoutParams attributes = window.getAttributes();
        // NEVER keeps the window's content out of the cutout area.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        window.setAttributes(attributes);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.P)
    public void setCutoutModeDefault(@NonNull final Window window) {
        initCutout(window);

        final WindowManager.LayoutParams attributes = window.getAttributes();
        // Returns the window to the platform's default cutout handling.
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
        window.setAttributes(attributes);
    }

    @RequiresApi(api = Build.VERSION_CODES.P)
    private synchronized void initCutout(final Window window) {
        if (!cutoutInitialized) {
            final WindowInsets windowInsets = window.getDecorView().getRootWindowInsets();
            // getRootWindowInsets returns null while the decor view is not attached; the flag then
            // stays false so a later call tries again.
            if (windowInsets != null) {
                cutoutInitialized = true;
                final DisplayCutout cutout = windowInsets.getDisplayCutout();
                hasCutout = cutout != null &&
                        (cutout.getSafeInsetTop() != 0 ||
                                cutout.getSafeInsetBottom() != 0 ||
                                cutout.getSafeInsetLeft() != 0 ||
                                cutout.getSafeInsetRight() != 0);

                if (hasCutout) {
                    cutoutRects.addAll(cutout.getBoundingRects());
                }
            }
        }
    }
}
