/*
 * Sets a text view's minimum width to the measured width of a reference string plus its horizontal
 * padding. The string comes from the staffText attribute at construction or is passed later to
 * setStaffStr, so the view keeps that width however short its own text is.
 */
package com.bilibili.bilibililive.uibase.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import common.R;

/**
 * 设置一个staff字符串在xml中作为minWidth，该控件会计算字符串宽度并将minWidth设为字符串宽度。
 */
public class MeasurableMinWidthTextView extends AppCompatTextView{

    String staffText;

    public MeasurableMinWidthTextView (Context context) {
        super(context);
    }

    public MeasurableMinWidthTextView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initStaffText(context, attrs);
    }

    public MeasurableMinWidthTextView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStaffText(context, attrs);
    }

    private void initStaffText(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MeasurableMinWidthView);
        staffText = a.getString(R.styleable.MeasurableMinWidthView_staffText);
        a.recycle();
        if (!TextUtils.isEmpty(staffText)) {
            // Example: a string measuring 120.6 px with 8 px of padding on each side gives 136.6,
            // which is truncated to a minimum width of 136.
            setMinWidth((int) (getPaint().measureText(staffText) + getPaddingLeft() + getPaddingRight()));
        }
    }

    public void setStaffStr(String staffStr){
        // A null or empty string leaves the current minimum width unchanged.
        if (!TextUtils.isEmpty(staffStr)){
            setMinWidth((int) (getPaint().measureText(staffStr) + getPaddingLeft() + getPaddingRight()));
        }
    }
}
