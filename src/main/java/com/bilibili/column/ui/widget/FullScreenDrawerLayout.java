package com.bilibili.column.ui.widget;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;

/**
 * A drawer layout over a whole screen: the article pager (WebViewPager) asks the one it sits in
 * not to intercept its touches while it scrolls sideways.
 */
public class FullScreenDrawerLayout extends DrawerLayout {

    public FullScreenDrawerLayout(Context context) {
        super(context);
    }

    public FullScreenDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullScreenDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
