/*
 * Lets an activity's content draw beneath the status bar and pushes chosen views down by the
 * status bar height. The Activity and single-view entry points funnel into applyTopMarginToWindow,
 * which first makes the status bar translucent and then sets each view's top margin. Below
 * Lollipop both steps do nothing.
 */
package tv.danmaku.bili.ui.video;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.player.StatusBarHelper;

import java.util.ArrayList;
import java.util.List;

public final class StatusBarUtils {

    public static void applyTopMarginToView(Activity activity, View toolbar) {
        List<View> topViews = new ArrayList<>();
        topViews.add(toolbar);

        applyTopMarginToActivity(activity, topViews);
    }

    public static void applyTopMarginToActivity(Activity activity, List<View> topViews) {
        Window window = activity.getWindow();
        applyTopMarginToWindow(window, topViews);
    }

    public static void applyTopMarginToWindow(Window window, List<View> topViews) {
        setTranslucentStatus(window);
        applyTopMargin(window.getContext(), topViews);
    }


    private static void setTranslucentStatus(Window window) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Translucent status plus the layout-fullscreen and layout-stable flags let the decor
            // lay out content from the top of the screen, behind the status bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // The existing visibility flags are OR-ed with the new ones rather than replaced.
            int systemUiVisibility = window.getDecorView().getSystemUiVisibility();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            systemUiVisibility |= flags;
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);

        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private static void applyTopMargin(Context context, List<View> topViews) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        if (topViews != null && !topViews.isEmpty()) {
            int statusBarHeight = StatusBarHelper.getStatusBarHeight(context);
            for (View topView : topViews) {
                // Each view must use MarginLayoutParams or the cast throws; a null or empty list
                // is skipped. The margin is set, not added: with a 24px status bar, an existing
                // 8px top margin becomes 24px.
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topView.getLayoutParams();
                lp.topMargin = statusBarHeight;
            }
        }
    }
}
