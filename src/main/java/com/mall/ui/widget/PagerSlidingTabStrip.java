package com.mall.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.annotation.LayoutRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.R;

/**
 * The mall's tab strip over a pager: one tab a title (inflated from the tab layout, its title in
 * tab_title), the pager's page selected, an indicator under it. A tab click turns the pager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener pageListener;
    private List<String> tabs;
    private int tabRes;
    protected ColorStateList tabTextColor;
    private OnTabClickListener tabClickListener;

    /** A tab was clicked (before the pager turns to it). */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.pink));
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MallTabStrip);
        tabRes = a.getResourceId(R.styleable.MallTabStrip_mallTabLayout, 0);
        a.recycle();
    }

    public void setTabRes(@LayoutRes int tabRes) {
        this.tabRes = tabRes;
    }

    public void setTabs(List<String> tabs) {
        this.tabs = tabs;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (pageListener != null) {
                    pageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageListener != null) {
                    pageListener.onPageScrollStateChanged(state);
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    /** Builds the tabs again from the titles. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        int count = tabs == null ? 0 : tabs.size();
        for (int i = 0; i < count; i++) {
            View tab = LayoutInflater.from(getContext()).inflate(tabRes, tabsContainer, false);
            TextView title = (TextView) tab.findViewById(R.id.tab_title);
            title.setText(tabs.get(i));
            if (tabTextColor != null) {
                title.setTextColor(tabTextColor);
            }
            final int position = i;
            tab.setOnClickListener(v -> {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
                if (pager != null) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
            bindTabView(i, tab);
        }
        selectTab(pager == null ? 0 : pager.getCurrentItem());
    }

    /** A subclass fills a tab's other views. */
    protected void bindTabView(int position, View cellView) {
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    /** The tab's cell, or null past the tabs. */
    public View getTabView(int position) {
        return tabsContainer.getChildAt(position);
    }

    public int getTabCount() {
        return tabsContainer.getChildCount();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setTabTextColor(@ColorRes int colorRes) {
        tabTextColor = ContextCompat.getColorStateList(getContext(), colorRes);
        notifyDataSetChanged();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View selected = pager == null ? null : tabsContainer.getChildAt(pager.getCurrentItem());
        if (selected != null) {
            int height = getHeight();
            canvas.drawRect(selected.getLeft(), height - 4, selected.getRight(), height, indicatorPaint);
        }
    }
}
