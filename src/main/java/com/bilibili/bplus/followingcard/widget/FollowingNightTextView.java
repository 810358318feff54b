/*
 * A text view that tints its background drawable and sets its text color. In night mode, fully
 * opaque colors are dimmed. Colors are read from attributes in the constructor and reapplied on
 * every tint() or setter call through applyTint.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import app.player.ColorUtils2;
import app.player.ThemeManager;
import app.player.ThemeUtils;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.magicasakura.widgets.Tintable;

public class FollowingNightTextView extends AppCompatTextView implements Tintable {

    private int backgroundTint;
    @ColorRes
    private int textColorRes;
    /**
     * White is used when no android:textColor attribute resolves to a resource.
     */
    private int textColor = Color.WHITE;

    public FollowingNightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, FollowingCardR.pagePath.FollowingNightTv, defStyle, 0);
        int bgId = array.getResourceId(FollowingCardR.pagePath.FollowingNightTv_bTint, 0);
        // Without a background tint attribute, backgroundTint stays 0. Its alpha is then 0, so the
        // night-mode dimming below does not apply.
        if (bgId != 0) {
            backgroundTint = ContextCompat.getColor(context, bgId);
        }

        int textColorId = array.getResourceId(FollowingCardR.pagePath.FollowingNightTv_android_textColor, 0);
        if (textColorId != 0) {
            textColor = ContextCompat.getColor(context, textColorId);
        }
        array.recycle();
        applyTint();
    }

    public FollowingNightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    @Override
    public void tint() {
        applyTint();
    }

    private void applyTint() {
        @ColorInt int color = backgroundTint;
        // Only fully opaque colors are dimmed; a color that already has some transparency is left
        // as it is.
        if (ThemeManager.isNightMode() && Color.alpha(color) == 255) {
            color = ColorUtils2.withAlpha(color, 179);// 179 is 70% of 255
        }
        setBackgroundDrawable(ThemeUtils.tintDrawable(getBackground(), color));
        // A color resource set through setTextColorId takes priority. It is resolved through the
        // theme each time and does not receive the night-mode alpha.
        if (textColorRes != 0) {
            @ColorInt int tColor = ThemeUtils.getThemeColor(getContext(), textColorRes);
            setTextColor(tColor);
        } else {
            @ColorInt int tColor = textColor;
            if (ThemeManager.isNightMode() && Color.alpha(tColor) == 255) {
                tColor = ColorUtils2.withAlpha(tColor, 179);// 179 is 70% of 255
            }
            setTextColor(tColor);
        }
    }

    public void setTintBackgroundColor(@ColorInt int backgroundTint) {
        this.backgroundTint = backgroundTint;
        applyTint();
    }

    public void setTextColorId(@ColorRes int color) {
        textColorRes = color;
        applyTint();
    }
}
