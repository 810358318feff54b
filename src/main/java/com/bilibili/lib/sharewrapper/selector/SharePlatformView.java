/*
 * Text view that shows a platform icon above its text and can scale that top icon to fit a box set
 * by the icon_width and icon_height attributes. setTopIcon loads the drawable at its intrinsic
 * size, then applyIconSize rescales it while keeping its aspect ratio.
 */
package com.bilibili.lib.sharewrapper.selector;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.bilibili.lib.sharewrapper.SharePlatformResources;

public class SharePlatformView extends AppCompatTextView {

    /**
     * -1 means no size box, so the icon keeps its intrinsic size.
     */
    private float iconWidth = -1f;
    private float iconHeight = -1f;

    public SharePlatformView(Context context, @Nullable AttributeSet attrs,
                             int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
        applyIconSize();
    }

    public SharePlatformView(Context context) {
        this(context, null);
    }

    public SharePlatformView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, @Nullable AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, SharePlatformResources.styleable.share_platform);
        iconWidth = array.getDimension(SharePlatformResources.styleable.share_platform_icon_width, -1);
        iconHeight = array.getDimension(SharePlatformResources.styleable.share_platform_icon_height, -1);
        array.recycle();
    }

    private void applyIconSize() {
        // Scales only when both box dimensions are positive.
        if (iconWidth <= 0 || iconHeight <= 0) {
            return;
        }

        Drawable[] drawables = getCompoundDrawables();
        // Compound drawables are ordered left, top, right, bottom, so index 1 is the top icon.
        Drawable topDrawable = drawables[1];
        if (topDrawable == null) {
            return;
        }

        float dw = topDrawable.getIntrinsicWidth();
        float dh = topDrawable.getIntrinsicHeight();

        // The smaller ratio keeps the icon inside the box. For example, a 100x50 icon in a 48x48
        // box gives min(0.48, 0.96) = 0.48, so the icon becomes 48x24.
        float scale = Math.min(iconWidth / dw, iconHeight / dh);
        // At a scale of exactly 1, the intrinsic bounds already set are kept.
        if (scale != 1.0) {
            topDrawable.setBounds(0, 0, (int) (dw * scale), (int) (dh * scale));
            setCompoundDrawables(drawables[0], topDrawable, drawables[2], drawables[3]);
        }
    }

    public void setTopIcon(@DrawableRes int iconResId) {
        Drawable[] drawables = getCompoundDrawables();
        Drawable topDrawable = getResources().getDrawable(iconResId);
        // Replaces only the top drawable and keeps the left, right and bottom ones.
        setCompoundDrawablesWithIntrinsicBounds(drawables[0], topDrawable, drawables[2], drawables[3]);
        applyIconSize();
    }

    /**
     * Setters only store the value; the new size is applied on the next setTopIcon.
     */
    public void setIconWidth(float iconWidth) {
        this.iconWidth = iconWidth;
    }

    public void setIconHeight(float iconHeight) {
        this.iconHeight = iconHeight;
    }
}
