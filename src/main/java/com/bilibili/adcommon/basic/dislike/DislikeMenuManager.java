/*
 * Keeps one dislike menu open at a time through a static showing flag. Both the bottom-sheet
 * dialog and the bubble menu set the flag when shown. This object's onDismiss is registered with
 * both; it clears the flag and forwards to the bubble menu's stored listener. showMenuWindow and
 * showFloatMenu open menus without consulting or changing the flag.
 */
package com.bilibili.adcommon.basic.dislike;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.PopupWindow;

import com.bilibili.app.comm.list.widget.bubble.BubblePopupWindow;
import com.bilibili.app.comm.list.widget.menu.BaseListMenuItem;
import com.bilibili.app.comm.list.widget.menu.BubbleMenuKt;
import com.bilibili.lib.ui.menu.FloatMenuWindow;
import com.bilibili.lib.ui.menu.MenuItem2;

import java.util.List;

public class DislikeMenuManager implements PopupWindow.OnDismissListener, OnDismissCallback {

    public static DislikeMenuManager instance = new DislikeMenuManager();
    /**
     * The flag is static, so it is shared by every caller of the single instance.
     */
    private static boolean showing = false;
    private PopupWindow.OnDismissListener dismissListener;

    @Override
    public void onDismiss() {
        showing = false;
        // The listener is read and cleared before it is called. It fires once per registration,
        // and a listener that opens a new bubble menu does not have its replacement wiped.
        PopupWindow.OnDismissListener listener = dismissListener;
        dismissListener = null;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    private DislikeMenuManager() {
    }

    public void show(Context context, List<DislikeReason2> data) {
        if (!showing) {
            DislikeDialog.showDislikeDialog(context, data, this);
            // The flag is set only after the dialog has been built and shown.
            showing = true;
        }
    }

    public PopupWindow showBubbleMenu(Context context, View v, List<BaseListMenuItem> data, String menuType,
                                      PopupWindow.OnDismissListener dismissListener) {
        BubblePopupWindow popWindow = null;
        // Returns null when a menu is already open or when showMenuAt returns null. The caller's
        // dismiss listener is stored only when a window was actually shown.
        if(!showing){
            popWindow = BubbleMenuKt.showMenuAt(context, v, data, false, resolveMenuStyle(menuType), true);
            if(popWindow != null){
                showing = true;
                popWindow.setOnDismissListener(this);
                this.dismissListener = dismissListener;
            }
        }
        return popWindow;
    }

    public PopupWindow showMenuWindow(Context context, View v, List<BaseListMenuItem> data,
                                      boolean reportMenu) {
        return BubbleMenuKt.showMenuAt(context, v, data, true,
                reportMenu ? BubbleMenuKt.getEdgeMargin() : BubbleMenuKt.getArrowOffset(), true);
    }

    public void showFloatMenu(Context context, View v, List<MenuItem2> data) {
        FloatMenuWindow.show(context, v, data);
    }

    private static int resolveMenuStyle(String menuType) {
        // "cm_v1" maps to the edge margin and "cm_v2_new" to the item padding. Any other value,
        // including null, which TextUtils.equals accepts, falls back to the arrow offset.
        if (TextUtils.equals(menuType, "cm_v1")) {
            return BubbleMenuKt.getEdgeMargin();
        } else if (TextUtils.equals(menuType, "cm_v2_new")) {
            return BubbleMenuKt.getItemPadding();
        }
        return BubbleMenuKt.getArrowOffset();
    }

}
