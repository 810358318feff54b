package com.bilibili.norraria.videoliveplayer.ui.roomv3.operating3.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * One banner of the room's operation area, the Banner2 that LiveRoomOperationManager places by its
 * level and size: a paging strip of items (each inflated from its layout and bound by the item),
 * page dots, a flip to the next item at an interval, and click and slide callbacks.
 */
public abstract class BaseBannerView implements Banner2 {

    /** An item of the strip. */
    public interface BannerEntry {
        int getLayoutId();

        void bindView(View itemView);
    }

    public abstract static class BaseBannerItem implements BannerEntry {
        private boolean touchDisabled;

        /** Orders the items of a banner that mixes kinds. */
        public int getItemType() {
            return 0;
        }

        /** Higher weights are shown first where the banner sorts by weight. */
        public int getWeight() {
            return 0;
        }

        /** While this item is first, the strip can't be swiped. */
        public boolean isTouchDisabled() {
            return touchDisabled;
        }

        public void setTouchDisabled(boolean touchDisabled) {
            this.touchDisabled = touchDisabled;
        }
    }

    public interface OnBannerClickListener {
        void onClick(BannerEntry item, int position);
    }

    public interface OnBannerSlideListener {
        void onSlide(BannerEntry item, int position);
    }

    private final Context context;
    private final List<BannerEntry> items = new ArrayList<>();
    private FrameLayout root;
    private InterceptViewPager pager;
    private LinearLayout indicator;
    private boolean indicatorVisible;
    private float heightRatio;
    private int flipInterval;
    private OnBannerClickListener clickListener;
    private OnBannerSlideListener slideListener;

    private final Runnable flip = new Runnable() {
        @Override
        public void run() {
            if (items.size() > 1) {
                scrollToNext();
            }
            scheduleFlip();
        }
    };

    public BaseBannerView(Context context) {
        this(context, null, 0);
    }

    public BaseBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        initBannerView();
    }

    /** Builds the strip and its dots, once. */
    public void initBannerView() {
        if (root != null) {
            return;
        }
        root = new FrameLayout(context);
        pager = new InterceptViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(new Pages());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
                if (slideListener != null && position < items.size()) {
                    slideListener.onSlide(items.get(position), position);
                }
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setVisibility(View.GONE);
        root.addView(indicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    public Context getContext() {
        return context;
    }

    @Override
    public View getView() {
        return root;
    }

    /** Shows these items from the first. */
    public void setBannerItems(List<? extends BannerEntry> bannerItems) {
        items.clear();
        items.addAll(bannerItems);
        pager.getAdapter().notifyDataSetChanged();
        pager.setCurrentItem(0, false);
        rebuildIndicator();
        scheduleFlip();
    }

    public int getCurrentPosition() {
        return pager.getCurrentItem();
    }

    public BannerEntry getCurrentItem() {
        int position = pager.getCurrentItem();
        return position < items.size() ? items.get(position) : null;
    }

    /** Turns to the next item, from the last back to the first. */
    public void scrollToNext() {
        if (!items.isEmpty()) {
            pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
        }
    }

    /** Turns to the next item every so many milliseconds; 0 stops turning. */
    public void setBannerFlipInterval(int intervalMs) {
        flipInterval = intervalMs;
        scheduleFlip();
    }

    private void scheduleFlip() {
        root.removeCallbacks(flip);
        if (flipInterval > 0 && items.size() > 1) {
            root.postDelayed(flip, flipInterval);
        }
    }

    public void setIndicatorVisible(boolean visible) {
        indicatorVisible = visible;
        rebuildIndicator();
    }

    /** The ratio each banner gives its items; the strip itself takes the item width and height. */
    public void setHeightRatio(float heightRatio) {
        this.heightRatio = heightRatio;
    }

    /** Lets the user swipe between the items. */
    public void setTouchEnable(boolean enable) {
        pager.setPagingEnabled(enable);
        pager.setCanScroll(enable);
    }

    /** Takes a drag from the item under the finger once it moves. */
    public void setIsIntercept(boolean intercept) {
        pager.setIsIntercept(intercept);
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        clickListener = listener;
    }

    public void setOnBannerSlideListener(OnBannerSlideListener listener) {
        slideListener = listener;
    }

    public boolean post(Runnable action) {
        return root.post(action);
    }

    private void rebuildIndicator() {
        indicator.removeAllViews();
        indicator.setVisibility(indicatorVisible && items.size() > 1 ? View.VISIBLE : View.GONE);
        if (indicator.getVisibility() != View.VISIBLE) {
            return;
        }
        int size = Math.round(4 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            indicator.addView(dot, params);
        }
        updateIndicator();
    }

    private void updateIndicator() {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == pager.getCurrentItem() ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private final class Pages extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final BannerEntry item = items.get(position);
            View view = LayoutInflater.from(container.getContext()).inflate(item.getLayoutId(), container, false);
            item.bindView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(item, position);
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
