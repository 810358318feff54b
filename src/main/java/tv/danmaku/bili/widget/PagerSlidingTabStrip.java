package tv.danmaku.bili.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.magicasakura.widgets.Tintable;

import tv.danmaku.bili.R;

/**
 * Horizontal strip with one tab per page of a ViewPager. The selected tab is underlined by an
 * indicator that slides toward the next tab while the pager is dragged.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView implements Tintable {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    public interface OnPageReselectedListener {
        void onPageReselected(int position);
    }

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    private final PageListener pageListener = new PageListener();
    private ViewPager.OnPageChangeListener pageChangeListener;
    private OnTabClickListener tabClickListener;
    private OnPageReselectedListener pageReselectedListener;

    protected LinearLayout tabsContainer;
    private ViewPager viewPager;
    private int tabCount;

    /** The pager's page and how far (0 to below 1) it is dragged toward the next one. */
    private int selectedPosition;
    private float positionOffset;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @ColorRes
    private int indicatorColorRes;
    private int indicatorColor;
    private int selectedTextColor;
    private int indicatorHeight;
    private int scrollOffset;
    private int tabPaddingLeftRight;
    private int tabTextMaxWidth = Integer.MAX_VALUE;
    private int tabBackground;
    private int tabTextAppearance;
    private boolean shouldExpand;
    private boolean textAllCaps;
    private boolean indicatorWrapContent;
    private int indicatorWrapOffset;
    private int lastScrollX;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        // The indicator is painted in onDraw, which a ViewGroup skips by default.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        try {
            indicatorColorRes = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, R.color.theme_color_secondary);
            indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, (int) (2 * density));
            tabPaddingLeftRight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, (int) (12 * density));
            scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, (int) (52 * density));
            tabTextMaxWidth = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabMaxWidth, tabTextMaxWidth);
            tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
            shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
            textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, false);
            indicatorWrapContent = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsIndicatorWrapContent, false);
            indicatorWrapOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorWrapOffset, 0);
            tabTextAppearance = a.getResourceId(R.styleable.PagerSlidingTabStrip_android_textAppearance, R.style.TextAppearance_App_Title);
            int layoutPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabLayoutPadding, 0);
            tabsContainer.setPadding(layoutPadding, 0, layoutPadding, 0);
        } finally {
            a.recycle();
        }
        indicatorColor = ThemeUtils.getColorById(context, indicatorColorRes);
    }

    /** Tabs are built from the pager's adapter at once, so the pager must already have one. */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null && this.viewPager != viewPager) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager.removeOnPageChangeListener(pageListener);
        viewPager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setOnPageReselectedListener(OnPageReselectedListener listener) {
        pageReselectedListener = listener;
    }

    /** Rebuilds every tab from the adapter's titles and selects the pager's current page. */
    public void notifyDataSetChanged() {
        if (viewPager == null) {
            return;
        }
        tabsContainer.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        tabCount = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            View tab = createTabView(i, adapter.getPageTitle(i));
            tab.setFocusable(true);
            tab.setTag(i);
            tab.setOnClickListener(tabClickHandler);
            tabsContainer.addView(tab, i, shouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        updateTabStyles();
        selectedPosition = viewPager.getCurrentItem();
        positionOffset = 0f;
        selectTab(selectedPosition);
        post(new Runnable() {
            @Override
            public void run() {
                scrollToTab(selectedPosition, 0);
            }
        });
    }

    protected View createTabView(int position, CharSequence title) {
        return generateTab(position, title);
    }

    /** The plain tab: a one-line title, padded on both sides. */
    protected View generateTab(int position, CharSequence title) {
        TextView textView = new TintTextView(getContext());
        textView.setText(title);
        textView.setMaxWidth(tabTextMaxWidth);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        textView.setId(R.id.tab_title);
        return textView;
    }

    /** The width of the tab's content, that the indicator spans in wrap-content mode. */
    protected float measureTabWidth(View tab) {
        return measureTabTextWidth(tab);
    }

    /** A title's text width; -1 for a view that is not a TextView. */
    protected float measureTabTextWidth(View tab) {
        if (tab instanceof TextView) {
            TextView textView = (TextView) tab;
            return Math.min(textView.getPaint().measureText(textView.getText(), 0, textView.length()), tabTextMaxWidth);
        }
        return -1f;
    }

    public View getTabView(int position) {
        return tabsContainer.getChildAt(position);
    }

    public int getTabCount() {
        return tabCount;
    }

    public int getTabTextMaxWidth() {
        return tabTextMaxWidth;
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    /** Applies to the tabs built from the next notifyDataSetChanged. */
    public void setTabPaddingLeftRight(int paddingLeftRight) {
        this.tabPaddingLeftRight = paddingLeftRight;
        requestLayout();
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    /** Applies to the tabs built from the next notifyDataSetChanged. */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public void setTabTextAppearance(int textAppearance) {
        tabTextAppearance = textAppearance;
        updateTabStyles();
    }

    public void setIndicatorColorResource(@ColorRes int resId) {
        indicatorColorRes = resId;
        indicatorColor = ThemeUtils.getColorById(getContext(), resId);
        invalidate();
    }

    /** A colour that no theme change re-reads (unlike a resource's). */
    public void setIndicatorColor(int color) {
        indicatorColorRes = 0;
        indicatorColor = color;
        invalidate();
    }

    /** The selected title's text colour (0: the text appearance's). */
    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    @Override
    public void tint() {
        if (indicatorColorRes != 0) {
            indicatorColor = ThemeUtils.getColorById(getContext(), indicatorColorRes);
            invalidate();
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof Tintable) {
                ((Tintable) tab).tint();
            }
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tabBackground != 0) {
                tab.setBackgroundResource(tabBackground);
            }
            applyTextStyle(tab);
        }
    }

    /** Only the title views (id tab_title) take the tab text appearance, however deep they sit. */
    private void applyTextStyle(View view) {
        if (view instanceof TextView && view.getId() == R.id.tab_title) {
            ((TextView) view).setTextAppearance(view.getContext(), tabTextAppearance);
            if (textAllCaps) {
                ((TextView) view).setAllCaps(true);
            }
            if (selectedTextColor != 0) {
                TextView title = (TextView) view;
                title.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}},
                        new int[]{selectedTextColor, title.getTextColors().getDefaultColor()}));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyTextStyle(group.getChildAt(i));
            }
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
    }

    /** Keeps the tab scrollOffset px from the left edge, but for the first tab at rest. */
    private void scrollToTab(int position, int offsetPixels) {
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        int newScrollX = tab.getLeft() + offsetPixels;
        if (position > 0 || offsetPixels > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View currentTab = tabsContainer.getChildAt(selectedPosition);
        if (isInEditMode() || currentTab == null) {
            return;
        }
        int left = tabsContainer.getLeft();
        float inset = indicatorInset(currentTab);
        float lineLeft = left + currentTab.getLeft() + inset;
        float lineRight = left + currentTab.getRight() - inset;
        View nextTab = tabsContainer.getChildAt(selectedPosition + 1);
        if (positionOffset > 0f && nextTab != null) {
            float nextInset = indicatorInset(nextTab);
            lineLeft = positionOffset * (left + nextTab.getLeft() + nextInset) + (1f - positionOffset) * lineLeft;
            lineRight = positionOffset * (left + nextTab.getRight() - nextInset) + (1f - positionOffset) * lineRight;
        }
        indicatorPaint.setColor(indicatorColor);
        int height = getHeight();
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    /** The indicator spans the tab less its padding, or in wrap-content mode its content. */
    private float indicatorInset(View tab) {
        if (indicatorWrapContent) {
            float width = measureTabWidth(tab);
            if (width > 0) {
                return (tab.getWidth() - width) / 2 - indicatorWrapOffset;
            }
        }
        return tabPaddingLeftRight;
    }

    private class PageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            if (position < tabsContainer.getChildCount()) {
                selectedPosition = position;
                positionOffset = offset;
                View tab = tabsContainer.getChildAt(position);
                scrollToTab(position, (int) (offset * tab.getWidth()));
                invalidate();
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, offset, offsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                selectedPosition = viewPager.getCurrentItem();
                positionOffset = 0f;
                scrollToTab(selectedPosition, 0);
                invalidate();
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    /** A click on the current tab tells the reselect listener; another tab's click turns the page. */
    private final View.OnClickListener tabClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            int current = viewPager.getCurrentItem();
            if (position == current) {
                if (pageReselectedListener != null) {
                    pageReselectedListener.onPageReselected(position);
                }
            } else {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
                viewPager.setCurrentItem(position, Math.abs(current - position) < 3);
            }
        }
    };
}
