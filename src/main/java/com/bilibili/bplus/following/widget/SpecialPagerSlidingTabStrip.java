/*
 * Runs a horizontal, scrollable tab strip for a ViewPager. Each tab is a TextView child of a
 * layout inflated in advance. Each child gets its page title, its index as a tag and one shared
 * click handler. Tab clicks move the pager, and the pager's callbacks come back through an inner
 * listener. That listener records the current page and scroll fraction, scrolls the strip to keep
 * the tab in view, requests a redraw and forwards each event to an optional external listener.
 * onDraw reads that shared position state to paint an indicator bar under the current tab, sliding
 * it toward the next tab as the page scrolls. No tabs are bound until setViewPager supplies a
 * pager that has an adapter.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import android.support.v4.util.SparseArrayCompat;

import com.bilibili.magicasakura.widgets.Tintable;

import common.AppResources;
import app.player.PreferenceResources;
import app.player.ThemeUtils;

@SuppressWarnings("unused")
public class SpecialPagerSlidingTabStrip extends HorizontalScrollView implements Tintable {

    public interface OnTabEventListener {
        /**
         * called when user selects any tab.
         */
        void onTabSelected(int position);

        /**
         * Called when the ViewPager scroll state becomes idle.
         */
        void onScrollIdle();
    }

    /**
     * Fired when the tab of the page that is already current is clicked, instead of changing page.
     */
    public interface OnPageReselectedListener {
        void onPageReselected(int position);
    }

    /**
     * Fired from the one-shot layout listener that populateTabs registers, after the current tab
     * has been selected and scrolled into view.
     */
    public interface OnChildrenShowOverCallback {
        void onLayoutComplete();
    }

    /**
     * Fired only for clicks that change the page, before the pager is told to move.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * One instance is registered on the pager and removed again when a different pager is set, so
     * listeners never pile up on a reused pager.
     */
    private final PageChangeListener pageChangeDispatcher = new PageChangeListener();

    private ViewPager viewPager;
    public ViewPager.OnPageChangeListener pageChangeListener;
    public boolean tabFlag;
    private OnPageReselectedListener pageReselectedListener;
    private OnTabClickListener tabClickListener;
    private LinearLayout scrollContainer;
    private RelativeLayout tabLayout;

    /**
     * Shared by the page listener, which writes it, by onDraw, which reads it, and by the saved
     * state, which persists it.
     */
    private int currentPosition = 0;
    /**
     * Fraction from 0 up to 1 of the scroll from currentPosition toward the next page. onDraw uses
     * it to place the indicator between two tabs.
     */
    private float positionOffset = 0;

    private Paint indicatorPaint;

    /**
     * Zero means no colour resource was given. tint() only re-resolves the colour when this is
     * non-zero.
     */
    @ColorRes
    private int indicatorColorRes;
    private int indicatorColor = 0xFF666666;
    private boolean shouldExpand = false;
    private boolean allCaps = true;
    private boolean indicatorWrapContent = false;
    private int indicatorWrapOffset = 0;
    // caches the measured title text width per tab position
    private SparseArrayCompat<Float> tabWidthCache = new SparseArrayCompat<>();

    /**
     * Given in dp here and converted to pixels in the constructor. An XML attribute read
     * afterwards can override the converted value.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int tabPaddingLeftRight = 4;
    private int tabTextAppearance;
    private int tabMaxWidth = Integer.MAX_VALUE;
    /**
     * The last x passed to scrollTo, kept so that repeated page-scroll callbacks with the same
     * target skip the call.
     */
    private int lastScrollX = 0;

    private int tabBackground = 0;
    private int tabCount;

    private OnTabEventListener eventListener;
    private OnChildrenShowOverCallback childsShowOverCallback;

    private View.OnClickListener tabClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index that setupTabView stored. Any view without one would
            // fail this unboxing cast.
            final int targetIndex = (int) v.getTag();
            final int current = viewPager.getCurrentItem();

            if (current == targetIndex) {
                if (pageReselectedListener != null) {
                    pageReselectedListener.onPageReselected(targetIndex);
                }
            } else {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(targetIndex);
                }
                // The pager animates only for short jumps. From page 0 to 2 the distance is 2, so
                // it animates; from 0 to 3 the distance is 3, so it jumps at once.
                viewPager.setCurrentItem(targetIndex, Math.abs(current - targetIndex) < 3);
            }
            // Called for both reselection and a real change, after the other listeners have run.
            if (eventListener != null) eventListener.onTabSelected(targetIndex);
        }
    };

    public SpecialPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public SpecialPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpecialPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFillViewport(true);
        setWillNotDraw(false);

        scrollContainer = new LinearLayout(context);
        scrollContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The inner row is fixed at the screen width rather than wrapping its content, and
        // fill-viewport stretches it as needed.
        scrollContainer.setLayoutParams(new FrameLayout.LayoutParams(app.player.ScreenUtils2.getScreenWidth(getContext()), ViewGroup.LayoutParams.MATCH_PARENT));
        scrollContainer.setClipChildren(false);
        addView(scrollContainer);
        // The tab views come from this inflated layout, not from the adapter. The child with the
        // content id must already hold one TextView per page.
        final View filterLayout = LayoutInflater.from(context).inflate(AppResources.Layouts.layout_detail_tab, null, false);
        tabLayout = (RelativeLayout) filterLayout.findViewById(AppResources.ViewIds.content);
        scrollContainer.addView(filterLayout);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Defaults become pixels before the attributes are read, so XML values replace them. At
        // density 2.0, 52 dp becomes 104 px, the 8 dp indicator becomes 16 px and the 4 dp padding
        // becomes 8 px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight,
                dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        // Attribute loading and paint creation are skipped in edit mode. onDraw returns early in
        // edit mode, so the null paint is never used there.
        if (!isInEditMode()) {
            // Load attributes from XML attrs
            TypedArray a = context.obtainStyledAttributes(attrs, PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip);
            try {
                indicatorColorRes = a.getResourceId(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsIndicatorColor, 0);
                // A resource colour is resolved through the theme helper so that tint() can
                // refresh it later. Without a resource the default grey stays.
                indicatorColor = indicatorColorRes != 0 ? ThemeUtils.getColorById(context, indicatorColorRes) : indicatorColor;
                indicatorHeight = a.getDimensionPixelSize(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
                tabPaddingLeftRight = a.getDimensionPixelSize(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);
                tabBackground = a.getResourceId(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsTabBackground, tabBackground);
                shouldExpand = a.getBoolean(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
                scrollOffset = a.getDimensionPixelSize(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
                allCaps = a.getBoolean(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsTextAllCaps, allCaps);
                tabMaxWidth = a.getDimensionPixelSize(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsTabMaxWidth, tabMaxWidth);
                tabTextAppearance = a.getResourceId(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_android_textAppearance, PreferenceResources.Styles.TextAppearance_App_Title);
                int layout_padding = a.getDimensionPixelSize(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsTabLayoutPadding, 0);
                scrollContainer.setPadding(layout_padding, 0, layout_padding, 0);

                indicatorWrapContent = a.getBoolean(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsIndicatorWrapContent, indicatorWrapContent);
                indicatorWrapOffset = a.getDimensionPixelSize(PreferenceResources.PreferenceStyleables.PagerSlidingTabStrip_pstsIndicatorWrapOffset, 0);
            } finally {
                // Recycling in finally gives the typed array back even if reading an attribute
                // throws.
                a.recycle();
            }

            // Init indicator paint
            indicatorPaint = new Paint();
            indicatorPaint.setAntiAlias(true);
            indicatorPaint.setStyle(Paint.Style.FILL);
        }
    }

    public void setViewPager(ViewPager pager) {
        // Unhooks the dispatcher from a previous, different pager so it no longer drives this
        // strip.
        if (this.viewPager != null && this.viewPager != pager) {
            this.viewPager.removeOnPageChangeListener(pageChangeDispatcher);
        }
        this.viewPager = pager;
        // The new pager is stored before this check, so a pager without an adapter stays assigned
        // but gets no listener and no tabs.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(pageChangeDispatcher);
        populateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnPageReselectedListener(OnPageReselectedListener listener) {
        this.pageReselectedListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Binds one tab per adapter page, styles them all, then waits for the next layout to mark and
     * scroll to the pager's current item. A null pager or adapter makes it do nothing.
     */
    public void populateTabs() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        // Titles may change here, so cached text widths used by the wrap-content indicator are
        // dropped.
        tabWidthCache.clear();
        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            addTab(i, viewPager.getAdapter().getPageTitle(i));
        }
        updateTabStyles();
        // Tab positions are only known after layout, so selection and scrolling are deferred to
        // the next global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Before Jelly Bean only the older spelling of the removal method exists. Either
                // way the listener removes itself so it runs only once per populateTabs call.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                currentPosition = viewPager.getCurrentItem();
                View currentTab = tabLayout.getChildAt(currentPosition);
                if (currentTab != null) {
                    currentTab.setSelected(true);
                    scrollToTab(currentPosition, 0);
                }
                if (childsShowOverCallback != null) {
                    childsShowOverCallback.onLayoutComplete();
                }
            }
        });
    }

    public void setChildsShowOverCallback(OnChildrenShowOverCallback callback) {
        this.childsShowOverCallback = callback;
    }

    private void addTab(final int position, CharSequence title) {
        View tabItemView = bindTabTitle(position, title);
        setupTabView(position, tabItemView);
    }

    public int getTabTextMaxWidth() {
        return tabMaxWidth;
    }

    /**
     * Reuses the existing child at the same index rather than creating a view. A missing child or
     * a non-TextView child throws here.
     */
    protected View bindTabTitle(final int position, final CharSequence title) {
        TextView textView = (TextView) tabLayout.getChildAt(position);
        textView.setText(title);
        return textView;
    }

    /**
     * Returns -1 for views that are not TextViews, which getTabIndicatorInset treats as having no
     * usable width.
     */
    protected float measureTextWidth(View tabItemView) {
        float width = -1;
        if (tabItemView instanceof TextView) {
            TextView textView = (TextView) tabItemView;
            width = textView.getPaint().measureText(textView.getText(), 0, textView.length());
        }
        return width;
    }

    public int getTabCount() {
        return tabCount;
    }

    public int getTabTextAppearance() {
        return tabTextAppearance;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when the state is unchanged, so the tabs are only touched on a real
        // change.
        if (isEnabled() == enabled) {
            return;
        }

        // Only the first tabCount children follow the enabled state. Any further children in the
        // layout are left as they are.
        for (int i = 0; i < tabCount; i++) {
            View view = tabLayout.getChildAt(i);
            view.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    private void setupTabView(final int position, View tabItemView) {
        tabItemView.setFocusable(true);
        tabItemView.setTag(position);
        tabItemView.setOnClickListener(tabClickHandler);
    }

    /**
     * Applies the background resource to each tab and the text appearance to every TextView,
     * walking nested groups recursively.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabLayout.getChildAt(i);
            v.setBackgroundResource(tabBackground);
            if (v instanceof TextView) {
                TextView tab = (TextView) v;
                applyTextStyle(tab);
            } else if (v instanceof ViewGroup) {
                applyTextStyleToGroup((ViewGroup) v);
            }
        }
    }

    private void applyTextStyleToGroup(ViewGroup group) {
        for (int i = 0, n = group.getChildCount(); i < n; i++) {
            final View view = group.getChildAt(i);
            if (view instanceof TextView) {
                applyTextStyle((TextView) view);
            } else if (view instanceof ViewGroup) {
                applyTextStyleToGroup((ViewGroup) view);
            }
        }
    }

    private void applyTextStyle(TextView tab) {
        tab.setTextAppearance(tab.getContext(), tabTextAppearance);
        if (allCaps) {
            tab.setAllCaps(true);
        }
    }

    /**
     * Scrolls so the given tab, shifted by a pixel offset, sits scrollOffset pixels from the left
     * edge. For example, a tab at left 300 with offset 0 and scrollOffset 104 gives scrollX 196.
     */
    private void scrollToTab(int tabPosition, int positionOffset) {
        final int tabCount = this.tabCount;
        if (tabCount == 0) {
            return;
        }

        View tabView = tabLayout.getChildAt(tabPosition);
        int newScrollX = tabView == null ? positionOffset : tabView.getLeft() + positionOffset;

        // Only the first tab with no offset is left unshifted, so the strip rests at x 0 and the
        // first tab sits against the start edge.
        if (tabPosition > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled strip neither intercepts nor handles touches, so it cannot be scrolled by
        // hand. Clicks on tab children are governed by their own enabled state.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        // draw indicator line
        indicatorPaint.setColor(indicatorColor);

        // default: line below current tab
        View currentTab = tabLayout.getChildAt(currentPosition);
        // Tab bounds are relative to tabLayout, so its left edge inside the scrolling row is added
        // to get canvas coordinates.
        float offset = tabLayout.getLeft();

        float currentInset = getTabIndicatorInset(currentTab);
        float lineLeft = currentTab.getLeft() + offset + currentInset;
        float lineRight = currentTab.getRight() + offset - currentInset;

        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (positionOffset > 0f && currentPosition < tabCount - 1) {

            View nextTab = tabLayout.getChildAt(currentPosition + 1);
            final float nextInset = getTabIndicatorInset(nextTab);
            final float nextTabLeft = nextTab.getLeft() + offset + nextInset;
            final float nextTabRight = nextTab.getRight() + offset - nextInset;

            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }

        // The bar sits on the strip's bottom edge and is indicatorHeight pixels tall.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    /**
     * Returns how far the indicator is pulled in from each side of a tab. In wrap mode a 200 px
     * tab with 80 px of text and a 10 px wrap offset gives (200 − 80) / 2 − 10 = 50, so the bar is
     * 100 px wide and centred.
     */
    private float getTabIndicatorInset(View v) {
        if (!indicatorWrapContent) {
            return tabPaddingLeftRight;
        }

        int position = getTabPosition(v);
        if (position < 0) {
            return tabPaddingLeftRight;
        }

        Float width = tabWidthCache.get(position);
        // A missing or non-positive cached width is measured again, so a failed earlier
        // measurement is retried on the next draw.
        if (width == null || width <= 0) {
            width = measureTextWidth(v);
        }
        // With no usable text width, such as a non-TextView tab, it falls back to the plain
        // padding inset.
        if (width <= 0) {
            return tabPaddingLeftRight;
        }

        tabWidthCache.put(position, width);
        return (v.getMeasuredWidth() - width) / 2 - indicatorWrapOffset;
    }

    /**
     * Reads the index stored as the view's tag by setupTabView. It returns -1 when the tag is
     * absent or not an Integer.
     */
    private int getTabPosition(View v) {
        final Object tag = v.getTag();
        if (!(tag instanceof Integer)) {
            return -1;
        }

        return (Integer) tag;
    }

    @Deprecated
    public void setIndicatorColor(@ColorInt int indicatorColor) {
        // The colour resource is left unchanged, so a later tint() with a non-zero resource can
        // replace a colour set here.
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(@ColorRes int resId) {
        this.indicatorColorRes = resId;
        // Stores the resource as well, so a later tint() re-resolves it through the theme.
        this.indicatorColor = getResources().getColor(resId);
        invalidate();
    }

    public int getIndicatorColor() {
        return this.indicatorColor;
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        this.indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    public void setTabTextAppearance(int resId) {
        this.tabTextAppearance = resId;
        // Text appearance changes the text size, so the cached widths are cleared before the
        // styles are applied again.
        tabWidthCache.clear();
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState. Any other Parcelable fails this cast.
        SavedState savedState = (SavedState) state;
        currentPosition = savedState.savedPosition;
        Parcelable superState = savedState.getSuperState();

        // Sets a field named isLayoutRtl to false on the superclass state, if that class declares
        // one. A missing field or any reflection error is swallowed and the restore continues.
        try {
            Field f = superState.getClass().getDeclaredField("isLayoutRtl");
            f.setAccessible(true);
            f.setBoolean(superState, false);
        } catch (Exception e) {
            // ignore
        }

        super.onRestoreInstanceState(superState);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        // Stores only the indicator position. The pager's own state is saved separately by the
        // pager.
        savedState.savedPosition = currentPosition;
        return savedState;
    }

    @Override
    public void tint() {
        // Only colours that came from a resource are re-resolved against the current theme.
        // setIndicatorColor is called only when the resolved value differs, so unchanged themes
        // cause no redraw.
        if (indicatorColorRes != 0) {
            int color = ThemeUtils.getColorById(getContext(), indicatorColorRes);
            if (color != indicatorColor) {
                setIndicatorColor(color);
            }
        }
    }

    public void setOnEventListener(OnTabEventListener listener) {
        this.eventListener = listener;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    static class SavedState extends BaseSavedState {
        int savedPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // The position is read after the superclass fields, in the same order writeToParcel
            // writes them. Changing one order without the other corrupts restored state.
            savedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPosition);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions with no matching child view are ignored entirely, and they are not
            // forwarded to the external listener.
            if (position < tabLayout.getChildCount()) {
                SpecialPagerSlidingTabStrip.this.currentPosition = position;
                SpecialPagerSlidingTabStrip.this.positionOffset = positionOffset;

                View selectedTab = tabLayout.getChildAt(position);
                // Converts the scroll fraction into pixels across the current tab. With offset 0.5
                // and a tab 120 px wide, the strip scrolls 60 px past that tab's left edge.
                int extraOffset = selectedTab == null ? 0
                        : (int) (positionOffset * selectedTab.getWidth());
                scrollToTab(position, extraOffset);
                invalidate();

                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, the strip snaps to the settled page's tab with no
                // fractional offset.
                scrollToTab(viewPager.getCurrentItem(), 0);

                if (eventListener != null) eventListener.onScrollIdle();
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Exactly one child, the selected page's, ends up in the selected state. This includes
            // children beyond tabCount.
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                View child = tabLayout.getChildAt(i);
                child.setSelected(position == i);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

}
