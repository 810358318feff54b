/*
 * Static lookups of strings and colors through the Resources of the application held by
 * MallContext, for callers with no Context at hand.
 */
package com.mall.ui.order.detail;

import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;

import com.mall.base.context.MallContext;

public class ResourceHelper {
    public static String getString(@StringRes int resId) {
        return MallContext.getInstance().getApplication().getResources().getString(resId);
    }

    public static int getColor(@ColorRes int resId) {
        return MallContext.getInstance().getApplication().getResources().getColor(resId);
    }
}
