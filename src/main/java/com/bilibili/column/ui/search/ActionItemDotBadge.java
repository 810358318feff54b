/*
 * A frame layout that inflates an icon and a dot into itself from a layout resource. Callers can
 * toggle the dot and reach the icon view to set its image.
 */
package com.bilibili.column.ui.search;

import android.content.Context;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.player.ColumnResources;

/**
 * 红点角标（Badge）
 */

@Keep
public class ActionItemDotBadge extends FrameLayout {

    private ImageView mIcon;
    private View mDot;

    public ActionItemDotBadge(Context context) {
        this(context, null);
    }

    public ActionItemDotBadge(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActionItemDotBadge(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(ColumnResources.LayoutRes2.bili_column_view_action_menu_dot_badge, this, true);
        mIcon = (ImageView) findViewById(ColumnResources.IdRes2.icon);
        mDot = findViewById(ColumnResources.IdRes2.dot);
    }

    public ImageView getIconView() {
        return mIcon;
    }

    /**
     * isShown also returns false while any ancestor is hidden, so in that case the dot is set
     * visible again, which leaves it unchanged.
     */
    public void showDot() {
        if (mDot != null && !mDot.isShown()) {
            mDot.setVisibility(VISIBLE);
        }
    }

    /**
     * GONE means the hidden dot takes no layout space. Both methods do nothing if the layout has
     * no dot view.
     */
    public void hideDot() {
        if (mDot != null && mDot.getVisibility() != GONE) {
            mDot.setVisibility(GONE);
        }
    }
}
