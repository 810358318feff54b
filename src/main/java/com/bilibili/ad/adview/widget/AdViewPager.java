/*
 * Extends ViewPager to keep its own copy of the page-change listeners, kept in step by the add,
 * remove and clear overrides. With that copy, setting item 0 while already on item 0 still sends
 * onPageSelected(0) to each listener, because ViewPager itself reports no selection when the item
 * does not change.
 */
package com.bilibili.ad.adview.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

public class AdViewPager extends ViewPager {

    /**
     * Each add appends, so a listener added twice is called twice by the loops below, and one
     * remove drops one copy.
     */
    protected List<OnPageChangeListener> pageChangeListeners = new ArrayList<>();

    public AdViewPager(@NonNull Context context) {
        super(context);
    }

    public AdViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
        pageChangeListeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(@NonNull OnPageChangeListener listener) {
        super.removeOnPageChangeListener(listener);
        pageChangeListeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        super.clearOnPageChangeListeners();
        pageChangeListeners.clear();
    }

    @Override
    public void setCurrentItem(int item) {
        // Read before super changes the item. Going from 0 to 0 sets the flag; going from 2 to 0
        // does not, and ViewPager's own dispatch reports that change.
        boolean shouldTriggerAbort = (super.getCurrentItem() == 0 && item == 0);
        super.setCurrentItem(item);
        if (shouldTriggerAbort && pageChangeListeners != null && pageChangeListeners.size() > 0) {
            for (OnPageChangeListener listener : pageChangeListeners) {
                listener.onPageSelected(0);
            }
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Same check as the one-argument overload, with smoothScroll passed through to ViewPager.
        boolean shouldTriggerAbort = (super.getCurrentItem() == 0 && item == 0);
        super.setCurrentItem(item, smoothScroll);
        if (shouldTriggerAbort && pageChangeListeners != null && pageChangeListeners.size() > 0) {
            for (OnPageChangeListener listener : pageChangeListeners) {
                listener.onPageSelected(0);
            }
        }
    }

}
