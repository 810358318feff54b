package com.mall.ui.base;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall's banner pages: a pager of the items' views (each item makes its own), the page shown
 * and each turn told to the listeners, a click on a page told with its item.
 */
public class BannerLayout extends FrameLayout {

    public interface BannerItem {
        View createView(ViewGroup parent);
    }

    public interface BannerClickListener {
        void onClick(BannerItem item);
    }

    public interface BannerSlideListener {
        void onSlide(BannerItem item);
    }

    private final GesturePager pager;
    private final List<BannerItem> items = new ArrayList<>();
    private BannerClickListener clickListener;
    private BannerSlideListener slideListener;

    public BannerLayout(Context context) {
        this(context, null);
    }

    public BannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new GesturePager(context);
        pager.setAdapter(new Pages());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
                if (slideListener != null && position < items.size()) {
                    slideListener.onSlide(items.get(position));
                }
            }
        });
        addView(pager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBannerItems(List<? extends BannerItem> bannerItems) {
        items.clear();
        if (bannerItems != null) {
            items.addAll(bannerItems);
        }
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        onPageShown(0);
    }

    public int getCount() {
        return items.size();
    }

    /** The position of the page shown. */
    public int getCurrent() {
        return pager.getCurrentItem();
    }

    protected ViewPager getPager() {
        return pager;
    }

    /** The page shown changed (also after new items: page 0). */
    protected void onPageShown(int position) {
    }

    public void setOnBannerClickListener(BannerClickListener listener) {
        clickListener = listener;
    }

    public void setOnBannerSlideListener(BannerSlideListener listener) {
        slideListener = listener;
    }

    /** Whether a swipe turns the pages. */
    public void setAllowGesture(boolean allowGesture) {
        pager.allowGesture = allowGesture;
    }

    public void setPageTransformer(ViewPager.PageTransformer transformer) {
        pager.setPageTransformer(true, transformer);
    }

    private static class GesturePager extends ViewPager {
        boolean allowGesture = true;

        GesturePager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return allowGesture && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return allowGesture && super.onTouchEvent(ev);
        }
    }

    private class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerItem item = items.get(position);
            View view = item.createView(container);
            view.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onClick(item);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
