package com.bilibili.bplus.followingcard.helper;

import android.graphics.Rect;
import android.view.View;

/** Pads a view by a rect's four sides. */
public class PaddingUtils {
    public static void applyPadding(View view, Rect padding) {
        if (view != null && padding != null) {
            view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }
}
