package com.bilibili.norraria.videoliveplayer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.bangumi.ui.widget.WrapHeightViewPager;

/** The live panels' pager as tall as its tallest page: the app's wrap-height pager under the live name. */
public class WrapContentHeightViewPager extends WrapHeightViewPager {
    public WrapContentHeightViewPager(Context context) {
        super(context);
    }

    public WrapContentHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
