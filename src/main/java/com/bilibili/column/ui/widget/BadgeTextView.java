/*
 * A TintTextView subclass that adds no behaviour; its three constructors pass the context,
 * attributes and default style straight to the parent.
 */
package com.bilibili.column.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.TintTextView;

public class BadgeTextView extends TintTextView{
    public BadgeTextView(Context context) {
        super(context);
    }

    public BadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
