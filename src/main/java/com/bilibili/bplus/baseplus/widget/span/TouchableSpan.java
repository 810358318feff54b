/*
 * A ClickableSpan drawn without underline in a given color or a theme color. It paints a
 * background while marked pressed, a flag that TouchableSpanMovementMethod sets. By default a
 * click passes the view to the listener, and subclasses may pass something else.
 */
package com.bilibili.bplus.baseplus.widget.span;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import app.player.ThemeUtils;

import com.bilibili.bplus.baseplus.AppResources;

/**
 * 可点击的span
 * 需配合 @TouchableSpanMovementMethod 使用
 */
public class TouchableSpan extends ClickableSpan {
    @Nullable
    protected Context mContext;

    private boolean mIsPressed;
    @Nullable
    protected SpanClickListener mListener;
    protected int mTextColor;
    /**
     * Background painted only while the span is pressed.
     */
    private int mBgColor = Color.parseColor("#B6C5D5");
    @Nullable
    private String mTag;

    public TouchableSpan(@Nullable Context context, @Nullable SpanClickListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public TouchableSpan(@Nullable Context context, SpanClickListener listener, int colorId) {
        this(context, listener);
        // The int is stored as the text color value itself and used as it is by updateDrawState.
        mTextColor = colorId;
    }

    public void setPressed(boolean pressed) {
        mIsPressed = pressed;
    }

    @Override
    public void onClick(View view) {
        // Nothing happens when the listener or the view is null.
        if (mListener != null && view != null) mListener.onSpanClick(view);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // A stored 0 means "no color set" and selects the theme color, so a color value of 0
        // itself cannot be chosen.
        ds.setColor(mTextColor == 0  ? ThemeUtils.getColor(mContext, AppResources.AppColor.following_at_text) : mTextColor);
        // Fully transparent when not pressed, so the background shows only during a press.
        ds.bgColor = mIsPressed ? mBgColor : 0x00000000;
        ds.setUnderlineText(false);
    }

    public CharSequence getTag() {
        return mTag;
    }


    public void setTag(String tag) {
        mTag = tag;
    }

    @Keep
    public interface SpanClickListener<E> {
        void onSpanClick(E object);
    }
}
