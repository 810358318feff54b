/*
 * Tests whether a view shows at least half of its measured width and height on screen.
 */
package app.player;

import android.graphics.Rect;
import android.view.View;

public class VisibilityUtil {
    /**
     * 宽高至少曝光50%
     */
    public static boolean isViewMostlyVisible(View view) {
        boolean mostlyVisible = false;
        if (view != null) {
            Rect rect = new Rect();
            // Returns false when the view is fully clipped, which rules it out at once.
            boolean isVisible = view.getLocalVisibleRect(rect);
            if (isVisible
                    && rect.width() >= (view.getMeasuredWidth() / 2)
                    && rect.height() >= view.getMeasuredHeight() / 2) {
                mostlyVisible = true;
            }
        }
        return mostlyVisible;
    }

}
