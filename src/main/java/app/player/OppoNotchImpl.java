/*
 * Supplies notch detection, a fixed-size notch rectangle and immersive-mode switching for devices
 * that advertise a screen-shape system feature. hasNotch asks the package manager for that
 * feature. getNotchRects computes one rectangle centered on the current display width.
 * enterImmersiveMode and exitImmersiveMode add and then clear the same window flags and layout
 * visibility bits.
 */
package app.player;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

final class OppoNotchImpl extends NotchHelper {

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public boolean hasNotch(@NonNull final Window window) {
        try {
            return window.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
        } catch (final Exception e) {
            // Any failure while querying the package manager counts as no notch.
            return false;
        }
    }

    @Override
    @NonNull
    @RequiresApi(api = Build.VERSION_CODES.O)
    public List<Rect> getNotchRects(@NonNull final Window window) {
        // Notch in pixels, centered at the top:
        // X = (screen width - 324) / 2
        // Y = 0
        // width = 324
        // height = 80

        final List<Rect> notchRects = new ArrayList<>();
        final Context context = window.getContext();
        final Rect rect = new Rect();
        // Example: on a display 1080 pixels wide, left = (1080 - 324) / 2 = 378 and right = 702;
        // integer division drops the half pixel when the difference is odd.
        rect.left = (context.getResources().getDisplayMetrics().widthPixels - 324) / 2;
        rect.right = rect.left + 324;
        rect.top = 0;
        rect.bottom = 80;
        notchRects.add(rect);
        return notchRects;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void enterImmersiveMode(@NonNull final Window window) {
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // OR-ing into the current visibility keeps the bits already set; only layout-fullscreen
        // and layout-stable are added.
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
        // Clears exactly the flags and bits that enterImmersiveMode added, leaving any other
        // visibility bits in place.
        int flag = window.getDecorView().getSystemUiVisibility()
                & ~View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                & ~View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        window.getDecorView().setSystemUiVisibility(flag);
    }
}
