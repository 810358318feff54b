package com.bilibili.lib.biliwallet.ui.widget.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A banner: its pages in a pager (child 0) and a page indicator, "current/count" (child 1). Auto
 * scroll moves to the next page every interval and wraps to the first; a tap on a page goes to the
 * click listener.
 */
public class BaseBanner extends FrameLayout {
    private final Pager pager;
    private final TextView indicator;
    private final List<BannerItems.Item> items = new ArrayList<>();
    private BannerItems.OnBannerClickListener clickListener;
    private int interval;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size());
            }
            postDelayed(this, interval);
        }
    };

    public BaseBanner(Context context) {
        this(context, null);
    }

    public BaseBanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new Pager(context);
        pager.setAdapter(new Pages());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        addView(pager, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new TextView(context);
        addView(indicator, 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
    }

    public Pager getPager() {
        return pager;
    }

    public void setBannerItems(List<? extends BannerItems.Item> bannerItems) {
        items.clear();
        items.addAll(bannerItems);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0);
        showIndicator(0);
    }

    public void setOnBannerClickListener(BannerItems.OnBannerClickListener listener) {
        clickListener = listener;
    }

    public void startAutoScroll(int intervalMillis) {
        interval = intervalMillis;
        removeCallbacks(next);
        postDelayed(next, interval);
    }

    public void stopAutoScroll() {
        removeCallbacks(next);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAutoScroll();
    }

    private void showIndicator(int position) {
        indicator.setText(items.isEmpty() ? "" : (position + 1) + "/" + items.size());
    }

    /** The banner's pager; with scrolling off it takes no swipes. */
    public static class Pager extends ViewPager {
        private boolean scroll = true;

        public Pager(Context context) {
            super(context);
        }

        public void setScroll(boolean scroll) {
            this.scroll = scroll;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return scroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return scroll && super.onTouchEvent(ev);
        }
    }

    private final class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final BannerItems.Item item = items.get(position);
            View view = item.createView(container);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(item);
                    }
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
