/*
 * A GridLayout whose background drawable is reloaded from its android:background resource on
 * tint(), so theme-dependent resources resolve again.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.Tintable;

public class MyTintGridLayout extends GridLayout implements Tintable {

    int backgroundResId;

    public MyTintGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readBackgroundAttr(context, attrs);
    }

    public MyTintGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readBackgroundAttr(context, attrs);
    }

    private void readBackgroundAttr(Context context, AttributeSet attrs) {
        TypedArray a;
        a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.background});
        // Only a resource reference is kept; a background given as an inline color literal leaves
        // this 0.
        backgroundResId = a.getResourceId(0, 0);
        a.recycle();
    }

    /**
     * This constructor skips readBackgroundAttr, so backgroundResId stays 0 and tint() does
     * nothing.
     */
    public MyTintGridLayout(Context context) {
        super(context);
    }

    @Override
    public void tint() {
        if (backgroundResId == 0) {
            return;
        }
        setBackgroundDrawable(ContextCompat.getDrawable(getContext(), backgroundResId));
    }

}
