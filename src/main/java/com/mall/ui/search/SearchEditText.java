/*
 * Provides an edit text with a clear icon as its right compound drawable. The icon is shown only
 * while the field has focus and holds text. A touch released over the icon's column empties the
 * field.
 */
package com.mall.ui.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.player.ResourceIds10;

public class SearchEditText extends AppCompatEditText implements View.OnFocusChangeListener {

    private Drawable clearIcon;
    private boolean focused;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        clearIcon = ContextCompat.getDrawable(context, ResourceIds10.DrawableRes.mall_icon_clear);
        // 清空图标边距区域
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth() + 10, clearIcon.getIntrinsicHeight() + 10);
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isClear;

        // Only a release counts, and only while the right drawable is present, which is only while
        // the icon is visible.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                isClear = (event.getX() > (getWidth() - getPaddingRight() + 80));
                // 判断 x 坐标是否在右侧图标区间内
                isClear = (event.getX() > (getWidth() - getTotalPaddingRight())) &&
                        (event.getX() < ((getWidth() - getPaddingRight())));
                //判断是否点击的是自定义drawableright
                if (isClear) {
                    this.setText("");
                }
            }
        }
        // The event still reaches the superclass, so cursor and focus handling run even after a
        // clear.
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focused = hasFocus;
        if (focused) {
            // On focus the icon appears only for non-empty text; on losing focus it is always
            // hidden.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    public void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // Replaces only the right drawable and keeps the other three.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

}
