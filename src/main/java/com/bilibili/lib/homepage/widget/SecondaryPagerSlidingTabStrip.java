/*
 * A horizontally scrolling tab strip bound to a ViewPager: it builds one tab view per adapter page
 * inside a LinearLayout, draws an indicator bar under the current tab, and keeps its scroll
 * position in step with page swipes. setViewPager registers the InternalPageListener and then
 * calls populateTabStrip. From then on the listener writes currentPosition and positionOffset,
 * which onDraw reads to slide the bar between neighbouring tabs, and it forwards each event to an
 * optional external listener. Tab clicks go through one shared handler that either reports a
 * reselect or switches pages. Selected titles can optionally animate their text size, tabs can
 * show badges, and tint() re-resolves the indicator color.
 */
package com.bilibili.lib.homepage.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import app.player.BadgeInfo;
import android.support.v4.content.res.ResourcesCompat;
import app.player.HomepageResources.IdResources;
import app.player.HomepageResources.LayoutResources;
import app.player.HomepageResources.StyleResources;
import app.player.HomepageResources.StyleableResources;
import app.player.ThemeColors;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.Tintable;

public class SecondaryPagerSlidingTabStrip extends HorizontalScrollView implements Tintable {
    /**
     * One listener instance, so setViewPager can detach it from a previous pager before attaching
     * it to the new one.
     */
    private final InternalPageListener internalPageListener = new InternalPageListener();

    private com.bilibili.lib.homepage.widget.badge.BadgeManager badgeController;

    /**
     * Two shared LayoutParams objects: tabParams has no margins, and sparseTabParams carries
     * tabSparseSpacing margins on both sides. addTab picks one by tab count.
     */
    private LinearLayout.LayoutParams tabParams;
    private LinearLayout.LayoutParams sparseTabParams;

    /**
     * External listener; every ViewPager event is forwarded to it after the strip has updated
     * itself.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;
    private TabReselectListener tabReselectListener;
    private TabClickListener tabClickListener;
    private TabShowListener tabShowListener;

    private LinearLayout tabContainer;
    private ViewPager viewPager;

    /**
     * Taken from the adapter in populateTabStrip before any tab is added, because addTab reads it
     * to choose the layout params.
     */
    private int tabCount;

    /**
     * Index of the tab the indicator starts from while dragging. It is updated on every
     * onPageScrolled and is saved and restored through SavedState.
     */
    private int currentPosition = 0;
    /**
     * Tab counts up to this value get spaced margins; larger counts pack the tabs with no margins.
     */
    private int sparseCount = 3;
    /**
     * Fraction 0..1 of the way from currentPosition toward the next tab, used by onDraw to
     * interpolate the bar.
     */
    private float positionOffset = 0;

    private int indicatorColor = 0xff666666;
    private int indicatorBottomMargin;

    private Paint indicatorPaint;

    /**
     * Kept so that tint() and setIndicatorColorResource can re-resolve the color; 0 means no
     * resource is known, and tint() then does nothing.
     */
    @ColorRes
    private int indicatorColorResId;

    private boolean allCaps = true;
    /**
     * When true the bar is sized to the title text (plus indicatorWrapOffset) rather than to the
     * tab minus tabPaddingLeftRight.
     */
    private boolean indicatorWrapContent = false;
    private int indicatorWrapOffset = 0;
    /**
     * Text widths measured by getIndicatorInset, keyed by tab position. It is cleared when tabs
     * are rebuilt or the text appearance changes.
     */
    private SparseArray<Float> tabWidthCache = new SparseArray<>();

    /**
     * These defaults are in dp and are converted to pixels in initialize before any styled
     * attribute can override them.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int tabPaddingLeftRight = 24;
    private int tabSparseSpacing = 16;
    private int tabTextAppearance;

    /**
     * Last x passed to scrollTo, so scrollToTab can skip calls that would not move anything.
     */
    private int scrollPosition = 0;
    private int tabBackground = 0;

    /**
     * Unselected title size in px, read from the text appearance. It stays 0 if no textSize is
     * set, which turns off the size animation.
     */
    private float titleSize;

    private float selectedTitleSize;

    /**
     * Shared click handler for all tabs. It reads the tab's position from the Integer tag that
     * addTab sets.
     */
    private View.OnClickListener tabClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            int currentItem = viewPager.getCurrentItem();
            if (currentItem == position) {
                if (tabReselectListener != null) {
                    tabReselectListener.onPageReselected(position);
                }
            } else {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
                // Pages within two of the current one switch with smooth scrolling, and farther
                // ones jump. For example, from page 0 tab 2 animates, but tab 3 snaps.
                int distance = Math.abs(currentItem - position);
                viewPager.setCurrentItem(position, distance < 3);
            }

        }
    };

    public SecondaryPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public SecondaryPagerSlidingTabStrip(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SecondaryPagerSlidingTabStrip(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    private void initialize(Context context, @Nullable AttributeSet attrs, int defStyle) {
        // Only BadgeManager's show and hide are used, from setTabBadge and clearTabBadge.
        badgeController = new com.bilibili.lib.homepage.widget.badge.BadgeManager(2);
        // Fill viewport lets a short row of tabs stretch to the strip's width, where the
        // container's CENTER gravity centres them. setWillNotDraw(false) is needed for onDraw to
        // run and paint the indicator.
        setFillViewport(true);
        setWillNotDraw(false);
        setClipChildren(false);
        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tabContainer.setClipChildren(false);
        tabContainer.setGravity(Gravity.CENTER);
        int paddingHorizonal = (int) (getResources().getDisplayMetrics().density * 12);
        tabContainer.setPadding(paddingHorizonal, 0, paddingHorizonal, 0);
        addView(tabContainer);

        final DisplayMetrics metrics = getResources().getDisplayMetrics();

        // With the defaults at density 3, scrollOffset becomes 156 px and indicatorHeight becomes
        // 24 px. Attribute values read below replace these in pixels.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, metrics);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, metrics);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, metrics);
        tabSparseSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabSparseSpacing, metrics);
        selectedTextTopMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        // The layout editor stops here, so the attributes, paint and layout params are not set up.
        // onDraw returns early in edit mode, so the null paint is never used there.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, StyleableResources.SecondaryPagerSlidingTabStripHomrpage);
        try {
            indicatorColorResId = a.getResourceId(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorColor, 0);
            // A resource id takes precedence; without one the hard-coded grey default stays.
            indicatorColor = indicatorColorResId != 0 ? ThemeColors.getColor(context, indicatorColorResId) : indicatorColor;
            indicatorHeight = a.getDimensionPixelSize(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorHeight, indicatorHeight);

            tabPaddingLeftRight = a.getDimensionPixelSize(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsTabPaddingLeftRight, tabPaddingLeftRight);
            tabSparseSpacing = a.getDimensionPixelSize(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsTabSparseSpacing, tabSparseSpacing);
            sparseCount = a.getInteger(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsTabSparseCount, sparseCount);

            tabBackground = a.getResourceId(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsTabBackground, tabBackground);

            scrollOffset = a.getDimensionPixelSize(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsScrollOffset, scrollOffset);
            allCaps = a.getBoolean(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsTextAllCaps, allCaps);

            tabTextAppearance = a.getResourceId(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_android_textAppearance, StyleResources.TextAppearance_App_Title);
            int layoutPadding = a.getDimensionPixelSize(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsTabLayoutPadding, 0);
            // Replaces the 12dp padding set above. When the attribute is absent the padding
            // becomes 0.
            tabContainer.setPadding(layoutPadding, 0, layoutPadding, 0);

            indicatorWrapContent = a.getBoolean(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorWrapContent, indicatorWrapContent);
            indicatorWrapOffset = a.getDimensionPixelSize(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorWrapOffset, 0);
            dynamicTextUpdate = a.getBoolean(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsTextDynamicUpdate, false);
            indicatorBottomMargin = a.getDimensionPixelSize(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsIndicatorBottomMargin, 0);
            selectedTitleSize = a.getDimensionPixelSize(StyleableResources.SecondaryPagerSlidingTabStripHomrpage_pstsTabSelectedTitleSize, 0);

        } finally {
            a.recycle();
        }

        // The text appearance chosen above, or the default title style, is read again only for its
        // text size, which is the start or end of the selection animation.
        TypedArray textAppearance = context.obtainStyledAttributes(tabTextAppearance, StyleableResources.TextAppearance);
        try {
            if (textAppearance.hasValue(StyleableResources.TextAppearance_android_textSize)) {
                titleSize = textAppearance.getDimensionPixelSize(StyleableResources.TextAppearance_android_textSize, 0);
            }
        } finally {
            textAppearance.recycle();
        }

        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setStyle(Paint.Style.FILL);

        tabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        sparseTabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Margins go on both sides, so neighbouring sparse tabs end up two spacings apart.
        sparseTabParams.leftMargin = tabSparseSpacing;
        sparseTabParams.rightMargin = tabSparseSpacing;
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from a previous pager so its page events stop moving this strip. Re-binding the
        // same pager skips the removal, but addOnPageChangeListener is still called again.
        if (this.viewPager != null && this.viewPager != pager) {
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = pager;
        // An adapter is required, because populateTabStrip reads its count and titles at once.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(internalPageListener);
        populateTabStrip();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnPageReselectedListener(TabReselectListener listener) {
        this.tabReselectListener = listener;
    }

    public void setOnTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setTabShowListener(TabShowListener tabShowListener) {
        this.tabShowListener = tabShowListener;
    }

    public void populateTabStrip() {
        // The strip is rebuilt from scratch each time, so call this again after the adapter's page
        // set or titles change.
        tabContainer.removeAllViews();
        tabWidthCache.clear();
        tabCount = viewPager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            // An adapter implementing TabIconProvider gets image tabs only, and none of them has a
            // title TextView.
            if (viewPager.getAdapter() instanceof TabIconProvider) {
                addIconTab(i, ((TabIconProvider) viewPager.getAdapter()).getPageIconResId(i));
            } else {
                addTextTab(i, viewPager.getAdapter().getPageTitle(i));
            }
        }
        updateTabStyles();
        // Runs once after the next layout, when tab positions are known, to mark the pager's
        // current tab selected and scroll it into view. The listener removes itself first, using
        // the old method name below API 16 where the newer one is unavailable.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                currentPosition = viewPager.getCurrentItem();
                View currentTabView = tabContainer.getChildAt(currentPosition);
                if (currentTabView != null) {
                    currentTabView.setSelected(true);
                    scrollToTab(currentPosition, 0);
                }
            }
        });
    }

    private void addTextTab(final int position, CharSequence title) {
        View tabView = createTabView(position, title);
        addTab(position, tabView);
    }

    private void addIconTab(final int position, int resId) {
        TintImageView iv = new TintImageView(getContext());
        iv.setImageResource(resId);
        addTab(position, iv);
    }

    public int getTabCount() {
        return tabCount;
    }

    public View getTabView(int pos) {
        // Valid indexes are 0..tabCount-1; anything else throws rather than returning null.
        if (pos >= tabCount || pos < 0) {
            throw new ArrayIndexOutOfBoundsException("index=" + pos + ",length=" + tabCount);
        }
        return tabContainer.getChildAt(pos);
    }

    public int getTabTextAppearance() {
        return tabTextAppearance;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a real change is pushed to every tab, so repeated calls do not touch the children.
        if (isEnabled() != enabled) {
            for (int i = 0; i < tabCount; i++) {
                tabContainer.getChildAt(i).setEnabled(enabled);
            }
            super.setEnabled(enabled);
        }
    }

    private void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        // The Integer tag is how tabClickHandler and getTabPosition recover the tab index.
        tabView.setTag(position);
        tabView.setOnClickListener(tabClickHandler);

        // tabCount must already hold the final count. With sparseCount 3, a 3-tab strip uses
        // spaced params and a 4-tab strip packs its tabs.
        LinearLayout.LayoutParams params = tabCount > sparseCount ? tabParams : sparseTabParams;
        tabContainer.addView(tabView, position, params);
        // Called for each tab as it is added, during populateTabStrip.
        if (tabShowListener != null) {
            tabShowListener.onTabShow(position);
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View view = tabContainer.getChildAt(i);
            // A background id of 0 clears any background the tab layout defined.
            view.setBackgroundResource(tabBackground);
            if (view instanceof TextView) {
                applyTabTextStyle((TextView) view);
            } else if (view instanceof ViewGroup) {
                updateTabTextStyles((ViewGroup) view);
            }
        }
    }

    /**
     * Walks the whole subtree of a tab, so a title nested at any depth receives the text
     * appearance.
     */
    private void updateTabTextStyles(ViewGroup parent) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof TextView) {
                applyTabTextStyle((TextView) view);
            } else if (view instanceof ViewGroup) {
                updateTabTextStyles((ViewGroup) view);
            }
        }
    }

    private void applyTabTextStyle(TextView textView) {
        // Only the view with the tab_title id is styled, so badge text or other TextViews keep
        // their own look. When allCaps is false, an existing all-caps setting is left unchanged.
        if (textView.getId() == IdResources.tab_title) {
            textView.setTextAppearance(textView.getContext(), tabTextAppearance);
            if (allCaps) {
                textView.setAllCaps(true);
            }
        }
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabCount == 0) {
            return;
        }

        View tabView = tabContainer.getChildAt(tabIndex);
        // Tab left edges are relative to tabContainer, so they already include its left padding.
        int newScrollX = tabView == null ? positionOffset : tabView.getLeft() + positionOffset;
        // The first tab at rest scrolls to x = positionOffset with no margin. Any other case keeps
        // scrollOffset of space before the target. For example, a tab at left 300 with
        // scrollOffset 156 scrolls to 144.
        if (tabIndex > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;
        }
        if (newScrollX != scrollPosition) {
            scrollPosition = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * Set from an attribute. When true, titles are pinned to the top and selection animates their
     * size.
     */
    private boolean dynamicTextUpdate;

    /**
     * 8dp top margin given to pinned titles in createTabView.
     */
    private int selectedTextTopMargin;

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
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();

        indicatorPaint.setColor(indicatorColor);

        // draw indicator line
        View currentTab = tabContainer.getChildAt(currentPosition);
        // Tab coordinates are relative to the container, so its left is added to convert them to
        // strip coordinates.
        int translationX = currentTab.getLeft() + tabContainer.getLeft();
        float indicatorInset = getIndicatorInset(currentTab);
        float lineLeft = (translationX + indicatorInset);
        float lineRight = (currentTab.getRight() + tabContainer.getLeft() - indicatorInset);

        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (positionOffset > 0 && currentPosition < tabCount - 1) {
            View nextView = tabContainer.getChildAt(currentPosition + 1);
            float nextIndicatorInset = getIndicatorInset(nextView);
            float nextTabLeft = (nextView.getLeft() + tabContainer.getLeft() + nextIndicatorInset);
            float nextTabRight = (nextView.getRight() + tabContainer.getLeft() - nextIndicatorInset);

            // Linear blend between the two tabs' bar edges. At offset 0.25 with the current left
            // at 100 and the next left at 300, lineLeft = 0.25*300 + 0.75*100 = 150.
            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }

        // The bar is indicatorHeight tall and sits indicatorBottomMargin above the bottom edge.
        canvas.drawRect(lineLeft, height - indicatorBottomMargin - indicatorHeight, lineRight, height - indicatorBottomMargin, indicatorPaint);
    }

    private float getIndicatorInset(View currentTab) {
        if (!indicatorWrapContent) {
            return tabPaddingLeftRight;
        } else {
            // A view without an Integer tag cannot be cached by position, so it gets the plain
            // padding inset.
            int position = getTabPosition(currentTab);
            if (position < 0) {
                return tabPaddingLeftRight;
            }
            Float tabWidth = tabWidthCache.get(position);
            // A missing or non-positive cached width triggers measurement. A result of 0, such as
            // from an icon tab, falls back to the padding inset and is not cached.
            if (tabWidth == null || tabWidth <= 0) {
                tabWidth = measureTabText(currentTab);
            }
            if (tabWidth <= 0) {
                return tabPaddingLeftRight;
            }
            tabWidthCache.put(position, tabWidth);
            // Centres the bar on the text and widens it by the offset on each side. For a 200 px
            // tab with 80 px text and offset 10, the inset is 50 and the bar is 100 px wide.
            return (currentTab.getMeasuredWidth() - tabWidth) / 2 - indicatorWrapOffset;
        }
    }

    private int getTabPosition(View tab) {
        Object tag = tab.getTag();

        if (!(tag instanceof Integer)) {
            return -1;
        }

        return (int) tag;
    }

    public void animateTextSize(@NonNull final TextView textView, final boolean selected) {
        // Posted so it runs on the view's message queue rather than inside the caller. The two
        // sizes swap as start and end depending on direction.
        textView.post(new Runnable() {
            @Override
            public void run() {
                ValueAnimator animator;
                if (selected) {
                    animator = ValueAnimator.ofFloat(titleSize, selectedTitleSize).setDuration(150L);
                } else {
                    animator = ValueAnimator.ofFloat(selectedTitleSize, titleSize).setDuration(150L);
                }
                animator.addUpdateListener(animation -> textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) animation.getAnimatedValue()));
                // The bold or normal typeface is applied only when the 150 ms size change has
                // finished.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (selected) {
                            textView.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                            textView.setTypeface(Typeface.DEFAULT);
                        }
                    }
                });
                animator.start();
            }
        });

    }

    /**
     * Set the color of the indicator line.
     */
    @Deprecated
    public void setIndicatorColor(@ColorInt int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(@ColorRes int resId) {
        indicatorColorResId = resId;
        // Unlike the constructor and tint(), this resolves the color through plain resources
        // rather than ThemeColors.
        indicatorColor = ResourcesCompat.getColor(getResources(), resId, null);
        invalidate();
    }

    public int getIndicatorColor() {
        return indicatorColor;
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

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
    }

    /**
     * Clearing the width cache matters because a new text appearance changes the measured title
     * widths that getIndicatorInset uses.
     */
    public void setTabTextAppearance(int resId) {
        this.tabTextAppearance = resId;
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
        // Expects the SavedState written by onSaveInstanceState; any other Parcelable type throws
        // ClassCastException here.
        SavedState savedState = (SavedState) state;
        currentPosition = savedState.savedPosition;

        // clear the RTL flag of the restored super state
        Parcelable superState = savedState.getSuperState();
        try {
            // Uses reflection to set a field named isLayoutRtl to false when the superclass state
            // has one. Any failure, such as the field not existing, is silently ignored.
            Field layout_rtl = superState.getClass().getDeclaredField("isLayoutRtl");
            layout_rtl.setAccessible(true);
            layout_rtl.setBoolean(superState, false);
        } catch (Exception ignored) {
        }
        super.onRestoreInstanceState(superState);

        // Requests a new layout so the view is laid out and redrawn with the restored position.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.savedPosition = currentPosition;
        return savedState;
    }

    @Override
    public void tint() {
        // Runs only when the color came from a resource. It redraws through setIndicatorColor only
        // if the re-resolved color differs.
        if (indicatorColorResId != 0) {
            int color = ThemeColors.getColor(getContext(), indicatorColorResId);
            if (color != indicatorColor) {
                setIndicatorColor(color);
            }
        }
    }

    protected View createTabView(int position, CharSequence title) {
        // Each tab inflates its own copy of the layout, which must contain a TextView with the
        // tab_title id.
        ViewGroup root = (ViewGroup) inflate(getContext(), LayoutResources.bili_app_list_item_homepage_tab, null);
        TextView textView = (TextView) root.findViewById(IdResources.tab_title);
        textView.setText(title);
        textView.setIncludeFontPadding(false);
        if (dynamicTextUpdate) {
            // The cast requires the title's parent to be a FrameLayout. TOP gravity with a fixed
            // margin keeps the title's top edge in place while its size animates.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) textView.getLayoutParams();
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = selectedTextTopMargin;
            textView.setLayoutParams(layoutParams);
        }
        return root;
    }

    protected float measureTabText(View tab) {
        TextView title = (TextView) tab.findViewById(IdResources.tab_title);
        if (title == null) {
            return 0;
        }
        // Measures the full title with the TextView's current paint, so the size and style in
        // effect at that moment decide the width.
        return title.getPaint().measureText(title.getText(), 0, title.length());
    }

    public interface TabIconProvider {
        int getPageIconResId(int position);
    }

    public interface TabReselectListener {
        void onPageReselected(int position);
    }

    public interface TabClickListener {
        void onTabClick(int position);
    }

    public interface TabShowListener {
        void onTabShow(int position);
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Positions beyond the built tabs are ignored and are not forwarded to
            // pageChangeListener either.
            if (position < tabContainer.getChildCount()) {
                currentPosition = position;
                SecondaryPagerSlidingTabStrip.this.positionOffset = positionOffset;
                View selectedChild = tabContainer.getChildAt(position);
                // Scrolls in proportion to the drag. Halfway (0.5) across a 240 px tab adds 120
                // px.
                int extraOffset = selectedChild != null
                        ? (int) (positionOffset * selectedChild.getWidth())
                        : 0;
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
                // Once the pager settles, the current tab is re-aligned with no drag offset.
                scrollToTab(viewPager.getCurrentItem(), 0);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View tabView = tabContainer.getChildAt(i);

                // Without dynamic text or with either size unset, tabs only toggle their selected
                // state and text sizes are left untouched.
                if (!dynamicTextUpdate || !(selectedTitleSize > 0) || !(titleSize > 0)) {
                    tabView.setSelected(position == i);
                    continue;
                }

                TextView textView = ((TextView) tabView.findViewById(IdResources.tab_title));
                if (textView == null) {
                    tabView.setSelected(position == i);
                    continue;
                }
                if (position == i) {
                    animateTextSize(textView, true);
                } else if (tabView.isSelected()) {
                    animateTextSize(textView, false);
                } else {
                    // Tabs that were not involved are reset directly, without an animation.
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
                    textView.setTypeface(Typeface.DEFAULT);
                }
                tabView.setSelected(position == i);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    public void setTabBadge(int position, BadgeInfo nodeInfo) {
        // Out-of-range positions are ignored silently here, rather than reaching getTabView, which
        // would throw.
        if (position >= getTabCount() || position < 0) {
            return;
        }
        ViewGroup tabParent = (ViewGroup) getTabView(position);
        View tabTitle = tabParent.findViewById(IdResources.tab_title);
        // May be null when the tab has no BadgeView as a direct child; the null is passed on to
        // BadgeManager.
        final com.bilibili.lib.homepage.widget.badge.BadgeView badgeView = findBadgeView(tabParent);
        badgeController.show(badgeView, tabTitle, tabParent, nodeInfo);
    }

    @Nullable
    private com.bilibili.lib.homepage.widget.badge.BadgeView findBadgeView(ViewGroup parent) {
        // Searches only the direct children of the tab and returns the first BadgeView found.
        final int count = parent.getChildCount();
        com.bilibili.lib.homepage.widget.badge.BadgeView badgeView = null;
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            if (view instanceof com.bilibili.lib.homepage.widget.badge.BadgeView) {
                badgeView = (com.bilibili.lib.homepage.widget.badge.BadgeView) view;
                break;
            }
        }
        return badgeView;
    }

    public void clearTabBadge(int position) {
        if (position >= getTabCount() || position < 0) {
            return;
        }
        ViewGroup tabParent = (ViewGroup) getTabView(position);
        final com.bilibili.lib.homepage.widget.badge.BadgeView badgeView = findBadgeView(tabParent);
        badgeController.hide(badgeView);
    }

    static class SavedState extends BaseSavedState {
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
        /**
         * Written after the superclass state and read back in the same order; changing that order
         * would corrupt restored state.
         */
        int savedPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            savedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(savedPosition);
        }
    }

}
