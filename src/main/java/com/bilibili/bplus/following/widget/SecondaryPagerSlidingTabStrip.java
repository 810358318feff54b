/*
 * A horizontally scrolling strip of tabs bound to a ViewPager. setViewPager registers a page
 * listener and builds one tab per adapter page: an icon tab when the adapter implements
 * TabIconProvider, otherwise an inflated text tab. Page-scroll callbacks update selectedPosition
 * and positionOffset, scroll the strip to keep the current tab in view, and trigger onDraw. onDraw
 * paints an indicator bar under the selected tab, interpolated toward the next tab during a swipe.
 * Tab clicks either switch pages or report a reselect, and the indicator color is re-resolved from
 * its theme resource on tint.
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
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import android.support.v4.content.res.ResourcesCompat;
import app.player.FollowingResources;
import app.player.HomepageResources;
import android.util.SparseArray;
import app.player.ThemeColors;

import com.bilibili.lib.homepage.widget.badge.BadgeManager;
import com.bilibili.magicasakura.widgets.Tintable;
import com.bilibili.magicasakura.widgets.TintImageView;

public class SecondaryPagerSlidingTabStrip extends HorizontalScrollView implements Tintable {

    public interface TabIconProvider {
        int getTabIconResource(int position);
    }

    public interface PageReselectedListener {
        void onPageReselected(int position);
    }

    public interface TabClickListener {
        void onTabClick(int position);
    }

    public interface TabShowListener {
        void onTabAdded(int tabPosition);
    }

    /**
     * A single instance is kept so the same object can be removed from a previous pager when
     * setViewPager switches pagers.
     */
    private final InternalPageListener internalPageListener = new InternalPageListener();

    /**
     * Receives the three page callbacks after the strip has done its own work. onPageScrolled is
     * forwarded only for positions that have a tab view.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private PageReselectedListener pageReselectedListener;
    private TabClickListener tabClickListener;
    private TabShowListener tabShowListener;

    private LinearLayout tabsContainer;
    private ViewPager viewPager;

    /**
     * Set from the adapter count in populateTabs and used by the loops and bounds checks instead
     * of the container's child count, so it must match the number of tab children.
     */
    private int tabCount;

    /**
     * Written by the page-scroll callback and read by onDraw as the tab the indicator starts from.
     */
    private int selectedPosition = 0;
    /**
     * When tabCount is at most this value, tabs get sparseTabParams with side margins. Above it
     * they are packed with tabParams, so a strip of 3 or fewer tabs is spread out by default.
     */
    private int sparseCount = 3;
    /**
     * Fraction of the swipe from selectedPosition toward the next page, from 0 up to but below 1,
     * used to blend the indicator between two tabs.
     */
    private float positionOffset = 0;

    private Paint indicatorPaint;

    @ColorRes
    private int indicatorColorResId;
    /**
     * Used when no indicator color resource is given. In that case indicatorColorResId stays 0, so
     * tint never replaces it.
     */
    private int indicatorColor = 0xFF666666;
    /**
     * indicatorHeight, tabPaddingLeftRight, tabSparseSpacing and scrollOffset start as dp numbers
     * and are converted to pixels in init. Values read from XML attributes are already pixels.
     */
    private int indicatorHeight = 8;

    private int tabPaddingLeftRight = 24;
    private int tabSparseSpacing = 16;
    private int scrollOffset = 52;

    /**
     * Last x passed to scrollTo, kept so scrollToTab skips calls that would not move the strip.
     */
    private int scrollPosition = 0;
    private int tabBackground = 0;

    private int tabTextAppearance;
    private boolean allCaps = true;

    private boolean indicatorWrapContent = false;
    /**
     * Subtracted from each side's wrap-content padding, so a positive value widens the indicator
     * beyond the measured content by twice this amount.
     */
    private int indicatorWrapOffset = 0;
    /**
     * Keyed by tab position and holding the measured content width used by the wrap-content
     * indicator. populateTabs, setTabTextAppearance and clearTabWidthCache empty it.
     */
    private SparseArray<Float> tabWidthCache = new SparseArray<>();

    private BadgeManager badge;

    /**
     * sparseTabParams carries the sparse margins. Each set of params is shared by every tab added
     * with it, and neither is built in edit mode.
     */
    private LinearLayout.LayoutParams tabParams, sparseTabParams;

    public SecondaryPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public SecondaryPagerSlidingTabStrip(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondaryPagerSlidingTabStrip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    /**
     * The dp-to-pixel conversions must come before the attribute reads, because the converted
     * values are the defaults for those attributes. The 12dp container padding set here is
     * replaced outside edit mode by the layout-padding attribute, which defaults to 0.
     */
    private void init(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        badge = new BadgeManager(2);

        setFillViewport(true);
        // ViewGroups skip onDraw by default; clearing this flag lets onDraw paint the indicator.
        setWillNotDraw(false);
        setClipChildren(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new HorizontalScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabsContainer.setClipChildren(false);
        tabsContainer.setGravity(Gravity.CENTER);
        int padding = (int) (getResources().getDisplayMetrics().density * 12);
        tabsContainer.setPadding(padding, 0, padding, 0);
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);
        tabSparseSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabSparseSpacing, dm);

        if (!isInEditMode()) {

            TypedArray a = context.obtainStyledAttributes(attrs, FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow);

            try {
                indicatorColorResId = a.getResourceId(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsIndicatorColor, 0);
                // A resource id of 0 leaves the built-in default color in place.
                indicatorColor = indicatorColorResId != 0 ? ThemeColors.getColor(context, indicatorColorResId) : indicatorColor;
                indicatorHeight = a.getDimensionPixelSize(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsIndicatorHeight, indicatorHeight);
                tabPaddingLeftRight = a.getDimensionPixelSize(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsTabPaddingLeftRight, tabPaddingLeftRight);
                tabSparseSpacing = a.getDimensionPixelSize(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsTabSparseSpacing, tabSparseSpacing);
                sparseCount = a.getInteger(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsTabSparseCount, sparseCount);
                tabBackground = a.getResourceId(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsTabBackground, tabBackground);
                scrollOffset = a.getDimensionPixelSize(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsScrollOffset, scrollOffset);
                allCaps = a.getBoolean(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsTextAllCaps, allCaps);
                tabTextAppearance = a.getResourceId(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_android_textAppearance, FollowingResources.style.TextAppearance_App_Title);
                int layoutPadding = a.getDimensionPixelSize(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsTabLayoutPadding, 0);
                tabsContainer.setPadding(layoutPadding, 0, layoutPadding, 0);
                indicatorWrapContent = a.getBoolean(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsIndicatorWrapContent, indicatorWrapContent);
                indicatorWrapOffset = a.getDimensionPixelSize(FollowingResources.styleable.SecondaryPagerSlidingTabStripFollow_pstsIndicatorWrapOffset, 0);

            } finally {
                // Recycled in finally so the TypedArray is returned even if a lookup throws.
                a.recycle();
            }


            // The paint and layout params exist only outside edit mode, which is why onDraw
            // returns early in edit mode.
            indicatorPaint = new Paint();
            indicatorPaint.setAntiAlias(true);
            indicatorPaint.setStyle(Paint.Style.FILL);

            tabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            sparseTabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            sparseTabParams.leftMargin = tabSparseSpacing;
            sparseTabParams.rightMargin = tabSparseSpacing;
        }
    }

    /**
     * The pager must already have an adapter, or this throws. The listener is detached only from a
     * different previous pager, then attached to the new one before the tabs are rebuilt.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager != null && viewPager != pager) {
            viewPager.removeOnPageChangeListener(internalPageListener);
        }
        viewPager = pager;

        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        pager.addOnPageChangeListener(internalPageListener);
        populateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setOnPageReselectedListener(PageReselectedListener listener) {
        pageReselectedListener = listener;
    }

    public void setOnTabClickListener(TabClickListener listener) {
        tabClickListener = listener;
    }

    public void setTabShowListener(TabShowListener listener) {
        this.tabShowListener = listener;
    }

    /**
     * Rebuilds every tab from the adapter and must be called again after the page count or titles
     * change; viewPager must already be set. The width cache is cleared because tab positions may
     * now hold different content.
     */
    public void populateTabs() {
        tabsContainer.removeAllViews();
        tabWidthCache.clear();
        tabCount = viewPager.getAdapter().getCount();

        for (int i = 0; i < tabCount; i++) {
            // Each page's tab type is chosen by whether the adapter implements TabIconProvider.
            if (viewPager.getAdapter() instanceof TabIconProvider) {
                addTabIcon(i, ((TabIconProvider) viewPager.getAdapter()).getTabIconResource(i));
            } else {
                addTextTab(i, viewPager.getAdapter().getPageTitle(i));
            }
        }

        // Styles are applied only after every tab exists, since applyTabStyles walks tabCount
        // children.
        applyTabStyles();

        // Tab positions (getLeft) are valid only after layout. This one-shot listener therefore
        // waits for the next layout, removes itself using the API-level-specific method, marks the
        // current page's tab as selected and scrolls it into view.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                selectedPosition = viewPager.getCurrentItem();

                View currentTab = tabsContainer.getChildAt(selectedPosition);
                if (currentTab != null) {
                    currentTab.setSelected(true);

                    scrollToTab(selectedPosition, 0);
                }
            }
        });
    }

    private void addTextTab(final int position, final CharSequence title) {
        addTab(position, createTabView(position, title));
    }

    private void addTabIcon(final int position, @DrawableRes int resId) {
        ImageView imageButton = new TintImageView(getContext());
        imageButton.setImageResource(resId);
        addTab(position, imageButton);
    }

    public int getTabCount() {
        return tabCount;
    }

    /**
     * Checked against tabCount rather than the child count, so an out-of-range index throws
     * instead of returning null.
     */
    public View getTabView(int index) {
        if (index >= tabCount || index < 0) {
            throw new ArrayIndexOutOfBoundsException("index=" + index + ",length=" + tabCount);
        }
        return tabsContainer.getChildAt(index);
    }

    public int getTabTextAppearance() {
        return tabTextAppearance;
    }

    /**
     * Returns early when the state is unchanged. Otherwise each tab is switched along with the
     * strip, and the touch overrides below also read this state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        if (isEnabled() == enabled)
            return;

        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setEnabled(enabled);
        }
        super.setEnabled(enabled);
    }

    /**
     * The position tag is what the click listener and getTabPosition read back. tabCount is
     * already final when this runs, so every tab in one build gets the same params: with
     * sparseCount 3, three tabs get margins, while four tabs get none.
     */
    private void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setTag(position);
        tabView.setOnClickListener(tabOnClickListener);

        tabsContainer.addView(tabView, position, tabCount > sparseCount ? tabParams : sparseTabParams);

        if (tabShowListener != null) {
            tabShowListener.onTabAdded(position);
        }
    }

    private OnClickListener tabOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicking the current page only reports a reselect. Otherwise the click listener
            // fires first, then the page changes, animated only within two pages: 0 to 2 animates,
            // while 0 to 3 jumps.
            int tabPosition = (int) v.getTag();
            int currentPosition = viewPager.getCurrentItem();
            if (currentPosition == tabPosition) {
                if (pageReselectedListener != null) {
                    pageReselectedListener.onPageReselected(tabPosition);
                }
            } else {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(tabPosition);
                }
                viewPager.setCurrentItem(tabPosition, Math.abs(currentPosition - tabPosition) < 3);
            }
        }
    };

    /**
     * Sets each tab's background, then styles title TextViews at any depth inside the tab.
     * Settings such as tabBackground and allCaps reach existing tabs only when this runs again.
     */
    private void applyTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackground);

            if (v instanceof TextView) {
                applyTabStyleToText((TextView) v);
            } else if (v instanceof ViewGroup) {
                applyTabStylesToGroup((ViewGroup) v);
            }
        }
    }

    private void applyTabStylesToGroup(ViewGroup vg) {
        final int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof TextView) {
                applyTabStyleToText((TextView) v);
            } else if (v instanceof ViewGroup) {
                applyTabStylesToGroup((ViewGroup) v);
            }
        }
    }

    /**
     * Only views with the tab_title id are styled. A false allCaps leaves the caps state untouched
     * rather than turning it off.
     */
    private void applyTabStyleToText(TextView tFirstTitle) {
        if (tFirstTitle.getId() == FollowingResources.id.tab_title) {
            tFirstTitle.setTextAppearance(tFirstTitle.getContext(), tabTextAppearance);
            if (allCaps) {
                tFirstTitle.setAllCaps(true);
            }
        }
    }

    /**
     * The target x is the tab's left edge plus the swipe offset, minus scrollOffset, so the
     * current tab sits scrollOffset pixels in from the left. The exception is the first tab at
     * rest, which stays at 0. For example, a tab at left 300 with offset 40 and scrollOffset 156
     * scrolls to 184.
     */
    private void scrollToTab(int tabPosition, int positionOffset) {
        if (tabCount == 0) return;

        View tabView = tabsContainer.getChildAt(tabPosition);

        int newScrollPosition = tabView == null ? positionOffset : tabView.getLeft() + positionOffset;
        if (tabPosition > 0 || positionOffset > 0) {
            newScrollPosition -= scrollOffset;
        }

        if (newScrollPosition != scrollPosition) {
            scrollPosition = newScrollPosition;
            scrollTo(newScrollPosition, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A disabled strip neither intercepts nor handles touches, so it cannot be scrolled by
        // hand.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn with no tabs; the draw path reads children at selectedPosition and
        // assumes that index exists.
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        // indicator
        indicatorPaint.setColor(indicatorColor);

        final View tab = tabsContainer.getChildAt(selectedPosition);
        final int tabLeft = tabsContainer.getLeft();
        final float indicatorPaddingH = getIndicatorPadding(tab);

        // Tab edges are relative to the container, so the container's left is added to place the
        // bar in this view's coordinates, inset by the per-side padding.
        float lineLeft = tab.getLeft() + tabLeft + indicatorPaddingH;
        float lineRight = tab.getRight() + tabLeft - indicatorPaddingH;

        // if there is an offset, start interpolating left and right coordinates
        // between current and next tab
        if (positionOffset > 0f && selectedPosition < tabCount - 1) {
            final View nextTab = tabsContainer.getChildAt(selectedPosition + 1);
            final float indicatorPaddingNextH = getIndicatorPadding(nextTab);

            final float nextTabLeft = nextTab.getLeft() + tabLeft + indicatorPaddingNextH;
            final float nextTabRight = nextTab.getRight() + tabLeft - indicatorPaddingNextH;

            // Linear blend toward the next tab: with a current left of 100, a next left of 300 and
            // an offset of 0.25, the left edge is 0.25*300 + 0.75*100 = 150. No blending happens
            // on the last tab.
            lineLeft = positionOffset * nextTabLeft + (1.0f - positionOffset) * lineLeft;
            lineRight = positionOffset * nextTabRight + (1.0f - positionOffset) * lineRight;
        }

        // The bar spans the bottom indicatorHeight pixels of the strip.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    /**
     * Returns the inset on each side of the tab. Without wrap-content, or for an untagged view,
     * this is tabPaddingLeftRight. With wrap-content, it is (tab width - content width) / 2 -
     * indicatorWrapOffset. For example, a 200px tab with 120px of text and an offset of 4 gives 36
     * per side, a 128px bar.
     */
    private float getIndicatorPadding(View tab) {
        if (!indicatorWrapContent) {
            return tabPaddingLeftRight;
        } else {
            int tabPosition = getTabPosition(tab);
            if (tabPosition < 0) {
                return tabPaddingLeftRight;
            }

            Float indicatorPadding = tabWidthCache.get(tabPosition);
            // A missing or non-positive cached width is measured again, so values taken before
            // layout are retried on later frames.
            if (indicatorPadding == null || indicatorPadding <= 0) {
                indicatorPadding = measureTabWidth(tab);
            }

            if (indicatorPadding > 0) {
                tabWidthCache.put(tabPosition, indicatorPadding);
                return (tab.getMeasuredWidth() - indicatorPadding) / 2 - indicatorWrapOffset;
            } else {
                // Content widths of zero or less are not cached and fall back to the fixed
                // padding.
                return tabPaddingLeftRight;
            }
        }
    }

    private int getTabPosition(View view) {
        Object tag = view.getTag();
        // Views without an Integer tag, meaning those not added through addTab, yield -1.
        return tag instanceof Integer ? (Integer) tag : -1;
    }

    @Deprecated
    public void setIndicatorColor(@ColorInt int color) {
        // indicatorColorResId is left unchanged, so a later tint call replaces this color whenever
        // the theme color of that resource differs.
        this.indicatorColor = color;
        invalidate();
    }

    public void setIndicatorColorResource(@ColorRes int resId) {
        indicatorColorResId = resId;
        // This resolves the color with no theme, while init and tint resolve the same id through
        // ThemeColors.
        indicatorColor = ResourcesCompat.getColor(getResources(), resId, null);
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public void setIndicatorHeight(int indicatorLineHeightPx) {
        indicatorHeight = indicatorLineHeightPx;
        invalidate();
    }

    public int getIndicatorHeight() {
        return indicatorHeight;
    }

    public void setScrollOffset(int scrollOffsetPx) {
        // Used from the next scrollToTab call; invalidate alone does not move the strip.
        scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    public void setAllCaps(boolean allCaps) {
        // Applied to existing tabs only on the next applyTabStyles, for example via
        // setTabTextAppearance.
        this.allCaps = allCaps;
    }

    public void setTabTextAppearance(int textAppearanceResId) {
        tabTextAppearance = textAppearanceResId;
        // The cache is cleared because a new text appearance changes the measured title widths
        // used by the wrap-content indicator.
        tabWidthCache.clear();
        applyTabStyles();
    }

    public void setTabBackground(int resId) {
        tabBackground = resId;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    public void setTabPaddingLeftRight(int paddingPx) {
        // Used directly by the indicator padding. applyTabStyles does not read it and no
        // invalidate is issued, so the change shows on the next redraw.
        tabPaddingLeftRight = paddingPx;
        applyTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    /**
     * Keeps the strip in step with the pager and forwards each callback to pageChangeListener.
     */
    private class InternalPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions without a tab view are ignored entirely, including forwarding, which
            // covers an adapter that grew before populateTabs ran again.
            if (position < tabsContainer.getChildCount()) {
                selectedPosition = position;
                SecondaryPagerSlidingTabStrip.this.positionOffset = positionOffset;

                View selectedTab = tabsContainer.getChildAt(position);
                // The swipe fraction is turned into pixels of the current tab: 0.5 of a 200px tab
                // adds 100 to the scroll target.
                int extraOffset = selectedTab != null ? (int) (positionOffset * selectedTab.getWidth()) : 0;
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
                // When scrolling settles, the strip snaps to the current item with no offset, so a
                // partial last scroll offset does not remain.
                scrollToTab(viewPager.getCurrentItem(), 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                // Exactly one child, the one at the selected page index, is marked selected.
                tabsContainer.getChildAt(i).setSelected(position == i);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }

    }

    /**
     * Carries selectedPosition across view-state saves. The constructor reading from a Parcel must
     * read fields in the same order writeToParcel wrote them.
     */
    static class SavedState extends BaseSavedState {
        int selectedPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            selectedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(selectedPosition);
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

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The incoming state must be the SavedState produced by onSaveInstanceState, or the cast
        // throws.
        SavedState savedState = (SavedState) state;
        selectedPosition = savedState.selectedPosition;
        Parcelable parcelable = savedState.getSuperState();
        // restore the scroll state as left-to-right
        try {
            // Any failure to find or set the field is ignored, and the parent's state is restored
            // unchanged.
            Field rtlField = parcelable.getClass().getDeclaredField("isLayoutRtl");
            rtlField.setAccessible(true);
            rtlField.setBoolean(parcelable, false);
        } catch (Exception ex) {
        }
        super.onRestoreInstanceState(parcelable);
        // The restored selectedPosition is drawn on the next layout and redraw, until page
        // callbacks overwrite it.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.selectedPosition = selectedPosition;
        return savedState;
    }

    @Override
    public void tint() {
        if (indicatorColorResId != 0) {
            final int color = ThemeColors.getColor(getContext(), indicatorColorResId);
            if (color != indicatorColor) {
                setIndicatorColor(color);
            }
        }
    }

    /**
     * Subclasses can override this to supply their own tab view. The base version inflates a tab
     * layout and sets the title on its tab_title TextView.
     */
    protected View createTabView(int position, CharSequence title) {
        ViewGroup tab = (ViewGroup) View.inflate(getContext(), FollowingResources.layout.following_homepage_tab, null);
        TextView t = (TextView) tab.findViewById(HomepageResources.IdResources.tab_title);
        t.setText(title);
        return tab;
    }

    /**
     * The content width is the rendered title text plus the count badge width when that view is
     * not GONE. An INVISIBLE badge still counts. The result is 0 when there is no title view,
     * which sends getIndicatorPadding back to the fixed padding.
     */
    protected float measureTabWidth(View tab) {
        TextView tabTextView = (TextView) tab.findViewById(FollowingResources.id.tab_title);
        TextView countView = (TextView) tab.findViewById(FollowingResources.id.invite_count);

        if (tabTextView == null) {
            return 0;
        }

        int countViewWidth = 0;
        if (countView != null && countView.getVisibility() != View.GONE) {
            countViewWidth = countView.getWidth();
        }

        return tabTextView.getPaint().measureText(tabTextView.getText(), 0, tabTextView.length()) + countViewWidth;
    }

    /**
     * Call after tab titles or badge visibility change so wrap-content widths are measured again
     * on the next draw.
     */
    public void clearTabWidthCache() {
        tabWidthCache.clear();
    }
}
