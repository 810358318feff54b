/*
 * Works out how far down the screen the comment content begins, less the display cutout height.
 * The result is 0 for a non-Activity context or when neither layout is found.
 */
package com.bilibili.app.comm.comment2.comments.view.webview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import app.player.AppResources2;
import app.player.BarUtils;
import app.player.DisplayUtils;

import java.util.List;

public class ViewOffsetUtils {

    public static int getContentTopOffset(Context context) {
        int bottomPadding = 0;
        int topOffset = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Prefers the nested comment layout. When it is absent, it falls back to the root
            // container and also subtracts 30 dp.
            View contentView = activity.findViewById(AppResources2.Id.comment_nested_layout);
            if (contentView == null) {
                contentView = activity.findViewById(AppResources2.Id.root_container);
                bottomPadding = DisplayUtils.dp2px(activity, 30.0F);
            }
            if (contentView != null) {
                int[] location = new int[2];
                contentView.getLocationOnScreen(location);
                // Example: if the fallback view sits at y=400, 30 dp is 90 px and the cutout is 80
                // px high, the offset is 400 − 90 − 80 = 230. The result can be negative.
                topOffset = location[1] - bottomPadding - getNotchHeight(activity);
            }
        }
        return topOffset;
    }

    /**
     * Returns 0 below API 26 or when there is no cutout. Otherwise it returns the height of only
     * the first cutout rectangle.
     */
    public static int getNotchHeight(Activity context) {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && BarUtils.hasDisplayCutout(context.getWindow())) {
            List<Rect> rects = BarUtils.getDisplayCutoutRects(context.getWindow());
            if (rects.size() > 0) {
                result = rects.get(0).height();
            }
        }
        return result;
    }
}
