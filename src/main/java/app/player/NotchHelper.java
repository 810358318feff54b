package app.player;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.view.Window;

import java.util.List;

/**
 * A maker's way of telling a screen's notch and of laying content around it (AndroidPNotchImpl,
 * OppoNotchImpl, VivoNotchImpl). Makers that keep no snapshot answer with the live values.
 */
abstract class NotchHelper {

    public abstract boolean hasNotch(@NonNull Window window);

    public abstract List<Rect> getNotchRects(@NonNull Window window);

    public abstract void enterImmersiveMode(@NonNull Window window);

    public abstract void exitImmersiveMode(@NonNull Window window);

    public boolean isCutoutPresent(@NonNull Window window) {
        return hasNotch(window);
    }

    public List<Rect> getCachedCutoutRects(@NonNull Window window) {
        return getNotchRects(window);
    }

    /** Leaves the window's cutout mode to the system. */
    public void setCutoutModeDefault(@NonNull Window window) {
    }
}
