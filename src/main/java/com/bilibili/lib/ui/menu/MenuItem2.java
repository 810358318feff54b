/*
 * Defines what a menu row must supply to both FloatMenuWindow and BottomMenuDialog: building its
 * view, setting its divider, reporting its view type, and keeping the popup or dialog it should
 * close.
 */
package com.bilibili.lib.ui.menu;

import android.app.Dialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public interface MenuItem2 {

    /**
     * 创建对应ListItem的view
     */
    View createView(@Nullable View parentView, @NonNull ViewGroup parent);

    /**
     * 设置是否显示divider
     */
    void setDividerVisibility(int visibility);

    /**
     * 返回类型（决定是哪种样式）
     */
    int getType();

    /**
     * 悬浮菜单的回调(回调popupWindow保证点击操作完成后悬浮菜单可消失)
     */
    void setPopupWindow(PopupWindow popupWindow);

    /**
     * 底部菜单的回调
     */
    void setDialog(Dialog dialog);
}
