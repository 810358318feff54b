/*
 * A TintTextView subclass whose constructors and tint() pass straight through to the parent class.
 */
package com.bilibili.bplus.followingcard.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.TintTextView;

public class FollowingTextView extends TintTextView {

    public FollowingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FollowingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void tint() {
        super.tint();
    }
}
