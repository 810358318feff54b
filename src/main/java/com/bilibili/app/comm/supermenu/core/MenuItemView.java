/*
 * A text view that shows a menu item's title with its icon on top, scaled to fit a width and
 * height read from MenuItemView attributes or set in code. Scaling keeps the icon's aspect ratio
 * and runs after construction and after each setTopIcon.
 */
package com.bilibili.app.comm.supermenu.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.player.AppResources17;

public class MenuItemView extends AppCompatTextView {

    private float iconWidth = -1;
    private float iconHeight = -1;

    public MenuItemView(Context context) {
        this(context, null);
    }

    public MenuItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
        updateIconSize();
    }


    private void loadAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, AppResources17.StyleableResIds.MenuItemView);
        // -1 marks a size as unset, and a size of zero or below turns scaling off.
        iconWidth = a.getDimension(AppResources17.StyleableResIds.MenuItemView_share_platform_icon_width, -1);
        iconHeight = a.getDimension(AppResources17.StyleableResIds.MenuItemView_share_platform_icon_height, -1);
        a.recycle();
    }

    // Scales the top drawable so that it fits into the configured icon size.
    private void updateIconSize() {
        if (iconWidth <= 0 || iconHeight <= 0) return;
        Drawable[] compoundDrawables = getCompoundDrawables();
        Drawable top = compoundDrawables[1];
        if (top != null) {
            float width = top.getIntrinsicWidth();
            float height = top.getIntrinsicHeight();
            // The smaller ratio wins so the icon fits both limits; a 96x64 icon in a 48x48 box
            // gets scale 0.5 and becomes 48x32.
            float scale = Math.min(iconWidth / width, iconHeight / height);
            // At scale 1 the intrinsic bounds already fit, so nothing is changed.
            if (scale != 1.0) {
                top.setBounds(0, 0, (int) (width * scale), (int) (height * scale));
                setCompoundDrawables(compoundDrawables[0], top,
                        compoundDrawables[2], compoundDrawables[3]);
            }
        }
    }

    public void setTopIcon(@DrawableRes int icon) {
        Drawable drawable = getResources().getDrawable(icon);
        setTopIcon(drawable);
    }

    public void setTopIcon(Drawable drawable) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Intrinsic bounds are set first so scaling starts from the drawable's own size; the left,
        // right and bottom drawables are kept.
        setCompoundDrawablesWithIntrinsicBounds(compoundDrawables[0], drawable,
                compoundDrawables[2], compoundDrawables[3]);
        updateIconSize();
    }

    public void setIconWidth(float iconWidth) {
        // Takes effect at the next setTopIcon; the current icon is not rescaled.
        this.iconWidth = iconWidth;
    }

    public void setIconHeight(float iconHeight) {
        this.iconHeight = iconHeight;
    }
}
