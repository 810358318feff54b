/*
 * Thin static wrappers over the floating menu library. createMenuItem resolves the title string
 * and builds a menu item, and showMenu hands a list of items and an anchor to
 * FloatMenuWindow.show. No state is kept between calls.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.View;

import com.bilibili.lib.ui.menu.FloatMenuWindow;
import com.bilibili.lib.ui.menu.MenuItem2;
import com.bilibili.lib.ui.menu.NormalMenuItem;

import java.util.List;

/**
 * 浮动菜单的创建与显示
 */

public class MenuHelper {

    @NonNull
    public static NormalMenuItem createMenuItem(Context context,
                                                @DrawableRes int iconResId,
                                                @StringRes int titleResId,
                                                NormalMenuItem.OnItemClickListener listener) {
        // The title is resolved now with the given context, so the item holds text rather than the
        // resource id.
        return new NormalMenuItem(iconResId, context.getString(titleResId), listener);
    }

    public static void showMenu(Context context,
                                View anchorView,
                                List<MenuItem2> menuItems) {
        FloatMenuWindow.show(context, anchorView, menuItems);
    }
}
