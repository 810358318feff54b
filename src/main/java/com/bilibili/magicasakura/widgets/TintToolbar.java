package com.bilibili.magicasakura.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

import com.bilibili.magicasakura.R;

/**
 * A Toolbar whose icons (navigation and overflow, iconTint) and background (backgroundTint) take
 * the theme's colour resources, again on each {@link #tint()}.
 */
public class TintToolbar extends Toolbar implements Tintable {
    private int iconTintId;
    private int backgroundTintId;

    public TintToolbar(Context context) {
        this(context, null);
    }

    public TintToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, android.support.v7.appcompat.R.attr.toolbarStyle);
    }

    public TintToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int[] ids = TintInfo.resIds(this, attrs, R.styleable.TintToolbar, defStyleAttr,
                R.styleable.TintToolbar_iconTint, R.styleable.TintToolbar_backgroundTint);
        iconTintId = ids[0];
        backgroundTintId = ids[1];
        tint();
    }

    /** Whether the toolbar's icons take the theme's tint, so that its menu icons should too. */
    public boolean hasIconTint() {
        return iconTintId != 0;
    }

    @Override
    public void setNavigationIcon(Drawable icon) {
        super.setNavigationIcon(iconTintId != 0 ? TintInfo.tinted(getContext(), icon, iconTintId) : icon);
    }

    @Override
    public void tint() {
        if (iconTintId != 0) {
            Drawable navigation = getNavigationIcon();
            if (navigation != null) {
                setNavigationIcon(navigation);
            }
            Drawable overflow = getOverflowIcon();
            if (overflow != null) {
                setOverflowIcon(TintInfo.tinted(getContext(), overflow, iconTintId));
            }
        }
        TintInfo.tintBackground(this, backgroundTintId);
    }
}
