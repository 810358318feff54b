/*
 * A menu row with text and an optional tinted icon. It implements MenuItem2 for both the float
 * menu and the bottom dialog. createView inflates or reuses a row view and fills it. A click
 * closes whichever popup or dialog is showing, then calls the listener. The popup, dialog and
 * divider references are kept in fields, so the latest ones set apply.
 */
package com.bilibili.lib.ui.menu;

import android.app.Dialog;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bilibili.lib.ui.R;
import com.bilibili.magicasakura.widgets.TintImageView;

/**
 * 带文字和可选图标的列表项
 */

public class NormalMenuItem implements MenuItem2 {

    /**
     * 0 means no icon. The text-only constructor leaves it at 0.
     */
    @DrawableRes
    private int iconRes = 0;
    private String text;
    private OnItemClickListener listener;
    private PopupWindow popupWindow;//点击后关闭
    private Dialog dialog;//点击后关闭
    private View divider;

    public NormalMenuItem (@DrawableRes int iconRes, String text, @Nullable OnItemClickListener listener) {
        this.iconRes = iconRes;
        this.text = text;
        this.listener = listener;
    }

    public NormalMenuItem (String text, @Nullable OnItemClickListener listener) {
        this.text = text;
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    @Override
    public View createView(@Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            // The click handler is attached only when inflating. Reused views keep their handler,
            // which reads the fields at click time, so the popup or dialog set later is the one
            // dismissed.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bili_app_layout_list_item_normal_menu, parent, false);
            /**
             *每个item都要带有自己的点击处理
             */
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu is dismissed before the listener runs, so the callback sees it
                    // already closing.
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (listener != null) {
                        listener.onItemClick(v);
                    }
                }
            });
        }
        TintImageView icon = (TintImageView) convertView.findViewById(R.id.menu_icon);
        if (iconRes != 0) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(iconRes);
        } else {
            icon.setVisibility(View.GONE);
        }
        // The tint is applied whether or not the icon is visible.
        icon.setImageTintList(R.color.theme_color_secondary);
        TextView textView = (TextView) convertView.findViewById(R.id.menu_text);
        textView.setText(text);
        // Only the divider of the most recently created view is kept. setDividerVisibility affects
        // that view, and does nothing before the first createView.
        divider = convertView.findViewById(R.id.divider);
        return convertView;
    }

    @Override
    public void setDividerVisibility(int visibility) {
        if (divider != null) {
            divider.setVisibility(visibility);
        }
    }

    @Override
    public int getType() {
        // Ordinal 0, within the float menu adapter's view type count.
        return FloatMenuWindow.MenuType.TYPE_NORMAL.ordinal();
    }

    @Override
    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    @Override
    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }
}
