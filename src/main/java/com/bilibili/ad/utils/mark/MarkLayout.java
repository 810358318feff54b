package com.bilibili.ad.utils.mark;

import android.content.Context;
import android.util.AttributeSet;

import com.bilibili.magicasakura.widgets.TintTextView;

/**
 * The view that shows an ad card's mark; {@link MarkBinder} fills it.
 */
public class MarkLayout extends TintTextView {

    public MarkLayout(Context context) {
        super(context);
    }

    public MarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
