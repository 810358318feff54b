package com.mall.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The tips line of a mall page (MallBaseFragment's, filled by TipsController): shown at a distance
 * from the top of the content, or put away.
 */
public class TipsView extends TextView {

    public TipsView(Context context) {
        super(context);
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Puts the tips away until a page state shows them again. */
    public void reset() {
        setVisibility(View.GONE);
    }

    /** Shows the tips, their top at topMargin pixels from the content's top. */
    public void show(int topMargin) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
            setLayoutParams(params);
        }
        setVisibility(View.VISIBLE);
    }
}
