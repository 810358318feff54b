/*
 * Makes a window draw under a translucent status bar and then moves chosen views down by the
 * status bar height so they are not covered. Every public overload ends in the Window version,
 * which applies transparency before the margins. Both steps return without changes below Lollipop.
 */
package app.player;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class StatusBarMarginHelper {

  /**
   * Wraps the single view in a list for the list overload.
   */
  public static void applyStatusBarMargin(Activity activity, View view) {
    List<View> views = new ArrayList<View>();
    views.add(view);
    applyStatusBarMargin(activity, views);
  }

  public static void applyStatusBarMargin(Activity activity, List<View> topMarginViews) {
    applyStatusBarMargin(activity.getWindow(), topMarginViews);
  }

  public static void applyStatusBarMargin(Window window, List<View> topMarginViews) {
    makeStatusBarTransparent(window);
    applyTopMargin(window.getContext(), topMarginViews);
  }

  // Lets the content draw behind a translucent status bar.
  private static void makeStatusBarTransparent(Window window) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The layout flags let content extend under the status bar with stable insets; they are ORed
      // into the current visibility so other flags stay set.
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      int visibility = window.getDecorView()
          .getSystemUiVisibility()
          | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
      window.getDecorView()
          .setSystemUiVisibility(visibility);
    } else {
      window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
  }

  // Pushes the given views below the status bar.
  private static void applyTopMargin(Context context, List<View> views) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }
    if (views == null || views.isEmpty()) {
      return;
    }
    // The same height is set on every view, replacing any top margin it had rather than adding to
    // it.
    int topMargin = StatusBarUtils.getStatusBarHeight(context);
    Iterator<View> iterator = views.iterator();
    while (iterator.hasNext()) {
      // Each view's layout params must be MarginLayoutParams or the cast fails; the margin is
      // written without requesting a layout, so it applies on the next layout pass.
      ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) iterator.next().getLayoutParams();
      marginLayoutParams.topMargin = topMargin;
    }
  }

}
