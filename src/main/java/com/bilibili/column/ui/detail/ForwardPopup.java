/*
 * Shows a full-width bottom popup with three items, tagged 1, 2 and 3. Tags 1 and 2 go to the
 * listener, whose return value decides whether the popup closes, and tag 3 just closes it. The
 * content view is inflated once and reused, while show builds a new window each time. setHidden
 * hides item 2.
 */
package com.bilibili.column.ui.detail;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.player.ColumnResources;
import app.player.ErrorLogger2;

import com.bilibili.column.ui.widget.BackgroundPopupWindow;

public class ForwardPopup implements View.OnClickListener {
    private BackgroundPopupWindow popupWindow;
    private Context context;
    private ViewGroup contentView;
    private View anchorView;
    private ItemClickListener itemClickListener;
    private boolean hidden;
    private View repoItem;

    public ForwardPopup(View view) {
        context = view.getContext();
        this.anchorView = view;
        contentView = (ViewGroup) LayoutInflater.from(context).inflate(ColumnResources.LayoutRes2.bili_column_layout_detail_forward_bottom, null);
        initViews();
    }

    private void initViews() {
        // Tag values identify the clicked item in onClick
        bindMenuItem(ColumnResources.IdRes2.item_dyna, 1);
        // Kept so setHidden can toggle its visibility later.
        repoItem = bindMenuItem(ColumnResources.IdRes2.item_repo, 2);
        bindMenuItem(ColumnResources.IdRes2.menu_cancel, 3);
    }

    /**
     * The old window is dismissed first, so only one window holds the shared content view. Width
     * -1 and height -2 are MATCH_PARENT and WRAP_CONTENT.
     */
    public void show() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        popupWindow = new BackgroundPopupWindow(context);
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(-1);
        popupWindow.setHeight(-2);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setAnimationStyle(ColumnResources.StyleRes2.ColumnDetailForwardMenu);
        popupWindow.setMaskColor(ColumnResources.ColorRes2.black_alpha40);
        // Anchored to the screen's bottom-left with no offset, so it opens as a bottom sheet.
        popupWindow.showAtLocation(anchorView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
    }

    public ForwardPopup setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        int tag;
        try {
            // A clicked view without an Integer tag throws here; the error is logged and the click
            // ignored.
            tag = (int) v.getTag();
        } catch (Exception ex) {
            ErrorLogger2.log(ex);
            return;
        }
        switch (tag) {
            case 1:
            case 2:
                if (itemClickListener != null) {
                    // Returning true closes the popup; false leaves it open.
                    boolean ret = itemClickListener.onClick(tag);
                    if (ret && popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
                break;
            case 3:
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                break;
            default:
        }
    }

    /**
     * If the id is missing from the layout, the item stays unbound and null is returned.
     */
    private View bindMenuItem(int resId, int type) {
        View view = contentView.findViewById(resId);
        if (view != null) {
            view.setTag(type);
            view.setOnClickListener(this);
        }
        return view;
    }

    public ForwardPopup setHidden(boolean hidden) {
        this.hidden = hidden;
        if (repoItem != null) {
            // GONE rather than INVISIBLE, so the sheet collapses the space the item used.
            repoItem.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    /**
     * Receives tag 1 or 2 and returns true to close the popup.
     */
    interface ItemClickListener {
        boolean onClick(int id);
    }
}
