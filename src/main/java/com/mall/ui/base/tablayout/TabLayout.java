package com.mall.ui.base.tablayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The show pages' tab layout in their toolbar: the design library's, whose tabs the page also
 * selects itself (back to the first tab when it comes back from another page).
 */
public class TabLayout extends android.support.design.widget.TabLayout {

    public TabLayout(Context context) {
        super(context);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Selects the tab (its listeners hear it); nothing when there is no such tab. */
    public void setSelect(Tab tab) {
        if (tab != null) {
            tab.select();
        }
    }
}
