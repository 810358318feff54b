/*
 * Shows a horizontally scrolling row of tabs, as text views or as icons from an IconProvider, and
 * draws a colored indicator bar under the selected one. setTabs stores the titles and populateTabs
 * builds one child per position in tabsContainer, tagging each with its index. After the first
 * layout pass, the matching child is selected and scrolled into view. A click reads the tag, moves
 * the selection, notifies a click or reselect listener and redraws, and onDraw places the bar from
 * the selected child's bounds. The selected index survives instance-state saving, and tint()
 * re-resolves a resource-based indicator color from the theme.
 */
package com.bilibili.bplus.following.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.player.AppResources8;
import app.player.PreferenceResources;
import app.player.ThemeUtils;

import android.support.v4.util.SparseArrayCompat;

import com.bilibili.magicasakura.widgets.Tintable;
import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import tv.danmaku.bili.widget.PagerSlidingTabStrip;

public class SlidingTabLayout extends HorizontalScrollView implements Tintable {

    /**
     * Holds one child per tab in position order, so child index equals the position stored in its
     * tag; getChildAt(selectedPosition) lookups depend on this.
     */
    protected LinearLayout tabsContainer;

    private IconProvider iconProvider;
    private PagerSlidingTabStrip.OnTabReselectedListener reselectedListener;
    private PagerSlidingTabStrip.OnTabClickListener tabClickListener;
    /**
     * Reset to 0 by setTabs, changed by tab clicks, and saved and restored with instance state.
     */
    private int selectedPosition = 0; // 选中的position
    /**
     * Fraction between the selected tab and the next one; onDraw interpolates the indicator only
     * when this is above zero.
     */
    private float positionOffset = 0f; // 位置的偏移量

    private int indicatorColor = 0xFF666666;
    /**
     * When nonzero, tint() resolves indicatorColor again from this resource; setIndicatorColor
     * sets it to 0 so a raw color is not overwritten.
     */
    @ColorRes
    private int indicatorColorResource;
    /**
     * Read only in addTab, so a change affects tabs added afterwards, not ones already in the
     * container.
     */
    private boolean shouldExpand = false;
    private boolean allCaps = true;
    private Paint indicatorPaint;

    private LinearLayout.LayoutParams tabLayoutParams;
    private LinearLayout.LayoutParams expandedLayoutParams;
    /**
     * When true, the indicator spans each tab's measured content (plus indicatorWrapOffset per
     * side) instead of the tab width minus its horizontal padding.
     */
    private boolean indicatorWrapContent = false;
    private int indicatorWrapOffset = 0;
    // measured content width per tab position, used when the indicator wraps its content
    private SparseArrayCompat<Float> widthCache = new SparseArrayCompat<>();

    private ArrayList<String> tabTitles = new ArrayList<>();

    /**
     * These three defaults are in dp and are converted to pixels in the constructor before styled
     * attributes may override them.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int tabPaddingLeftRight = 24;
    /**
     * Integer.MAX_VALUE means tab width is not capped unless the attribute sets a limit.
     */
    private int tabMaxWidth = Integer.MAX_VALUE;

    /**
     * Last scroll target, so scrollToTab skips a scrollTo when the target has not changed.
     */
    private int lastScrollX = 0;

    private int tabTextAppearance;
    private int tabBackground = 0;

    public void setReselectedListener(
            PagerSlidingTabStrip.OnTabReselectedListener reselectedListener) {
        this.reselectedListener = reselectedListener;
    }

    public void setTabClickListener(PagerSlidingTabStrip.OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public interface IconProvider {
        int getIconResource(int index);
    }

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Stretches the container to at least the scroll view's width, giving weighted tabs and
        // centered gravity room to spread.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; this lets the indicator be drawn.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));

        tabsContainer.setClipChildren(false);
        tabsContainer.setGravity(Gravity.CENTER);

        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();


        // For example, 52 dp at a density of 2.0 gives 104 px; these pixel values then serve as
        // defaults for the attribute reads below.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);

        // In the layout editor no attributes are read and indicatorPaint and the layout params
        // stay null, which is why onDraw returns early in edit mode.
        if (!this.isInEditMode()) {
            // get custom attrs
            TypedArray a = context.obtainStyledAttributes(attrs, AppResources8.styleable.PagerSlidingTabStrip);
            try {
                indicatorColorResource = a.getResourceId(AppResources8.styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0);
                // Resolved through the theme helper and the resource id is kept, so tint() can
                // resolve it again later.
                indicatorColor = indicatorColorResource != 0 ? ThemeUtils.getColor(context, indicatorColorResource) : indicatorColor;
                indicatorHeight = a.getDimensionPixelSize(AppResources8.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
                tabPaddingLeftRight = a.getDimensionPixelSize(AppResources8.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);
                tabBackground = a.getResourceId(AppResources8.styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackground);
                shouldExpand = a.getBoolean(AppResources8.styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
                scrollOffset = a.getDimensionPixelSize(AppResources8.styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
                allCaps = a.getBoolean(AppResources8.styleable.PagerSlidingTabStrip_pstsTextAllCaps, allCaps);
                tabMaxWidth = a.getDimensionPixelSize(AppResources8.styleable.PagerSlidingTabStrip_pstsTabMaxWidth, tabMaxWidth);
                tabTextAppearance = a.getResourceId(AppResources8.styleable.PagerSlidingTabStrip_android_textAppearance, AppResources8.style.TextAppearance_App_Title);
                // Horizontal padding on the container itself, outside the first and last tab.
                final int paddingSize = a.getDimensionPixelSize(AppResources8.styleable.PagerSlidingTabStrip_pstsTabLayoutPadding, 0);
                tabsContainer.setPadding(paddingSize, 0, paddingSize, 0);
                indicatorWrapContent = a.getBoolean(AppResources8.styleable.PagerSlidingTabStrip_pstsIndicatorWrapContent, indicatorWrapContent);
                indicatorWrapOffset = a.getDimensionPixelSize(AppResources8.styleable.PagerSlidingTabStrip_pstsIndicatorWrapOffset, 0);
            } finally {
                // Recycled in finally so the TypedArray is returned even if a read throws.
                a.recycle();
            }

            // initialize
            indicatorPaint = new Paint();
            indicatorPaint.setAntiAlias(true);
            indicatorPaint.setStyle(Paint.Style.FILL);

            tabLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Zero width with weight 1 makes expanded tabs share the container width equally.
            expandedLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        }
    }

    /**
     * A null or empty list is ignored and the current tabs stay; otherwise old views, cached
     * widths and the selection are cleared before rebuilding.
     */
    public void setTabs(List<String> tabs) {
        if (tabs != null && tabs.size() > 0) {
            this.tabTitles.clear();
            this.tabsContainer.removeAllViews();
            widthCache.clear();
            selectedPosition = 0;
            this.tabTitles.addAll(tabs);
            populateTabs();
        }
    }

    /**
     * The tab count always comes from tabTitles, even when the icon provider supplies image tabs
     * instead of text.
     */
    public void populateTabs() {

        for (int i = 0; i < getItemCount(); i++) {
            if (null != iconProvider) {
                addIconTab(i, iconProvider.getIconResource(i));
            } else {
                addTextTab(i, getTabTitle(i));
            }
        }

        updateTabStyles();

        // Child positions are only known after layout, so selection and scrolling wait for the
        // next global layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // The listener removes itself first so it runs once; older platforms only
                    // offer this older method name.
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                View child = tabsContainer.getChildAt(selectedPosition);
                if (child != null) {
                    child.setSelected(true);
                    scrollToTab(selectedPosition, 0);
                }
            }
        });
    }

    private CharSequence getTabTitle(int position) {
        // Positions beyond the title list get an empty title instead of throwing.
        return tabTitles != null && tabTitles.size() > position ? tabTitles.get(position) : "";
    }


    private int getItemCount() {
        return tabTitles == null ? 0 : tabTitles.size();
    }

    private void addTextTab(final int position, CharSequence title) {
        addTab(position, createTabView(position, title));
    }

    public int getTabTextMaxWidth() {
        return tabMaxWidth;
    }

    /**
     * Overridable; the tab_title id marks the view for text-appearance and padding updates, so
     * views built without that id are not restyled.
     */
    protected View createTabView(final int position, CharSequence title) {
        final TextView textView = new TintTextView(getContext());
        textView.setText(title);
        textView.setMaxWidth(tabMaxWidth);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        textView.setId(PreferenceResources.IdRes2.tab_title);
        return textView;
    }

    /**
     * Returns -1 for views that are neither text nor image, or an image with no drawable; callers
     * treat non-positive widths as unknown.
     */
    protected float measureTabWidth(View view) {
        float width = -1f;
        if (view instanceof TextView) {
            final TextView textView = (TextView) view;
            width = textView.getPaint().measureText(textView.getText(), 0, textView.length());
        } else if (view instanceof ImageView) {
            final ImageView imageView = (ImageView) view;
            final Drawable drawable = imageView.getDrawable();
            if (drawable != null) {
                width = drawable.getIntrinsicWidth();
            }
        }
        // With wrap content the cap excludes both paddings: tabMaxWidth 300 and padding 24 cap the
        // content at 252.
        return Math.min(width, indicatorWrapContent ? tabMaxWidth - tabPaddingLeftRight * 2 : tabMaxWidth);
    }

    private void addIconTab(final int position, int resId) {
        ImageView imageView = new TintImageView(getContext());
        imageView.setImageResource(resId);
        addTab(position, imageView);
    }

    public int getTabTextAppearance() {
        return tabTextAppearance;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only acts on an actual change; children are disabled along with this view so each tab
        // stops taking clicks.
        if (isEnabled() != enabled) {
            // 1. 禁用点击
            // 2. 禁用所有的tab
            for (int i = 0; i < getItemCount(); i++) {
                final View tab = tabsContainer.getChildAt(i);
                tab.setEnabled(enabled);
            }
            super.setEnabled(enabled);
        }
    }

    /**
     * The position tag is what the click handler and getIndicatorInset read back; every tab shares
     * one LayoutParams instance chosen by shouldExpand.
     */
    private void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setTag(position);
        tabView.setOnClickListener(tabClickHandler);
        tabsContainer.addView(tabView, position, shouldExpand ? expandedLayoutParams : tabLayoutParams);
    }

    /**
     * Applies the background to each tab, then styles a text tab directly or searches a tab that
     * is a ViewGroup for its title view.
     */
    private void updateTabStyles() {
        for (int i = 0; i < getItemCount(); i++) {
            View v = tabsContainer.getChildAt(i);

            v.setBackgroundResource(tabBackground);

            if (v instanceof TextView) {
                applyTabTextStyle(((TextView) v));
            } else if (v instanceof ViewGroup) {
                applyStyleToChildren(((ViewGroup) v));
            }
        }
    }

    /**
     * Recurses through nested groups so a title view at any depth is found.
     */
    private void applyStyleToChildren(ViewGroup vg) {
        int childCount = vg.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof TextView) {
                applyTabTextStyle(((TextView) v));
            } else if (v instanceof ViewGroup) {
                applyStyleToChildren(((ViewGroup) v));
            }
        }

    }

    private void applyTabTextStyle(TextView tabTitleView) {
        // Only views carrying the tab_title id are styled, leaving other text inside custom tabs
        // untouched.
        if (tabTitleView.getId() != PreferenceResources.IdRes2.tab_title) {
            return;
        }
        tabTitleView.setTextAppearance(tabTitleView.getContext(), tabTextAppearance);
        // A false allCaps leaves a view's existing caps setting as it is.
        if (allCaps) {
            tabTitleView.setAllCaps(true);
        }
    }

    /**
     * The positionOffset parameter here is pixels and shadows the fraction field of the same name.
     */
    private void scrollToTab(int tabPosition, int positionOffset) {
        int tabCount = getItemCount();
        if (tabCount == 0) {
            return;
        }

        View selectedChild = tabsContainer.getChildAt(tabPosition);
        int newScrollX;
        if (selectedChild == null) {
            newScrollX = positionOffset;
        } else {
            newScrollX = selectedChild.getLeft() + positionOffset;
        }
        // Tab 3 with its left edge at 400 px and scrollOffset 104 scrolls to 296, leaving room for
        // the previous tab; the first tab with no offset scrolls to its own left edge.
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
        // While disabled, touches are neither intercepted nor consumed, so the row cannot be
        // dragged.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isEnabled() && super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.isInEditMode() || getItemCount() == 0) {
            return;
        }
        final int height = getHeight();
        // draw indicator line
        indicatorPaint.setColor(indicatorColor);

        // default: line below current tab
        View currentTab = tabsContainer.getChildAt(selectedPosition);
        if (currentTab == null) {
            return;
        }
        // Tab bounds are relative to the container, so its left edge is added to get coordinates
        // in this view's content.
        int containerLeft = tabsContainer.getLeft();
        // The inset pulls both ends in, either by the tab padding or to the measured content
        // width.
        float currentImageInset = getIndicatorInset(currentTab);
        float lineLeft = currentTab.getLeft() + containerLeft + currentImageInset;
        float lineRight = currentTab.getRight() + containerLeft - currentImageInset;

        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (positionOffset > 0f && selectedPosition < getItemCount() - 1) {
            View nextTab = tabsContainer.getChildAt(selectedPosition + 1);
            float nextTabInset = getIndicatorInset(nextTab);
            float nextTabLeft = nextTab.getLeft() + containerLeft + nextTabInset;
            float nextTabRight = nextTab.getRight() + containerLeft - nextTabInset;

            // Linear blend toward the next tab: lineLeft 100, next left 300 and offset 0.25 give
            // 150.
            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }

        // The bar sits on the bottom edge and is indicatorHeight pixels tall.
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }


    /**
     * With wrap content, a tab measured 200 px wide with 120 px of text and offset 4 gives (200 -
     * 120) / 2 - 4 = 36, so the bar spans 128 px.
     */
    private float getIndicatorInset(View view) {
        float inset = tabPaddingLeftRight;
        if (!indicatorWrapContent) {
            return inset;
        } else {
            final int position = getTabPosition(view);
            if (position < 0) {
                return inset;
            }
            // Widths are cached per position; setTabs and setTabTextAppearance clear the cache
            // because text and size may change.
            Float width = widthCache.get(position);
            if (width == null || width <= 0) {
                width = measureTabWidth(view);
            }
            // Unknown widths fall back to the padding inset and are not cached.
            if (width <= 0) {
                return inset;
            }
            widthCache.put(position, width);
            inset = (view.getMeasuredWidth() - width) / 2 - indicatorWrapOffset;
            return inset;
        }
    }

    private int getTabPosition(View view) {
        final Object tag = view.getTag();
        // Views without an Integer tag give -1, which the inset code treats as having no cached
        // width.
        return tag instanceof Integer ? (Integer) tag : -1;
    }

    @Deprecated
    public void setIndicatorColor(@ColorInt int indicatorColor) {
        // Clearing the resource keeps tint() from replacing this raw color.
        this.indicatorColorResource = 0;
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setIndicatorColorResource(@ColorRes int colorResource) {
        this.indicatorColorResource = colorResource;
        // Resolved plainly from resources here; keeping the id lets tint() resolve it through the
        // theme later.
        this.indicatorColor = getResources().getColor(colorResource);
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
        // Tabs already added keep their old params until they are rebuilt.
        requestLayout();
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    public void setAllCaps(boolean allCaps) {
        // Takes effect the next time tab styles are applied, such as when tabs are populated.
        this.allCaps = allCaps;
    }

    public void setTabTextAppearance(int tabTextAppearance) {
        this.tabTextAppearance = tabTextAppearance;
        // A new text appearance can change text size, so cached content widths are dropped before
        // restyling.
        widthCache.clear();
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
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            // Only title text views get the new padding, matching the ones createTabView builds.
            if (tab instanceof TextView && tab.getId() == PreferenceResources.IdRes2.tab_title) {
                tab.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
            }
        }
        updateTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState below.
        SavedState savedState = (SavedState) state;
        selectedPosition = savedState.position;
        Parcelable superState = savedState.getSuperState();
        try {
            // Forces a field named isLayoutRtl on the parent's state to false if that field
            // exists; any reflection failure is ignored so restoring continues.
            final Field isLayoutRtl = superState.getClass().getDeclaredField("isLayoutRtl");
            isLayoutRtl.setAccessible(true);
            isLayoutRtl.setBoolean(superState, false);
        } catch (Exception ignored) {
        }
        super.onRestoreInstanceState(superState);
        // Relayout so the restored selection is drawn with current tab bounds.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.position = selectedPosition;
        return savedState;
    }

    private OnClickListener tabClickHandler = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is always an Integer position set in addTab.
            int newPosition = (int) v.getTag();
            for (int i = 0; i < tabsContainer.getChildCount(); i++) {
                tabsContainer.getChildAt(i).setSelected(newPosition == i);
                scrollToTab(newPosition, 0);
            }
            // Compared before selectedPosition is updated, so a click on the current tab goes to
            // the reselect listener and any other to the click listener.
            if (selectedPosition == newPosition) {
                if (reselectedListener != null) {
                    reselectedListener.onTabReselected(newPosition);
                }
            } else {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(newPosition);
                }
            }
            selectedPosition = newPosition;
            // Redraws so onDraw moves the indicator to the new tab.
            invalidate();
        }
    };


    /**
     * Carries the selected position on top of the parent's state.
     */
    static class SavedState extends BaseSavedState {
        int position;

        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read right after the parent's data, in the same order writeToParcel writes it.
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }
    }

    @Override
    public void tint() {
        // Only resource-based colors follow the theme; a raw color set through setIndicatorColor
        // is left alone.
        if (indicatorColorResource != 0) {
            int indicatorColor = ThemeUtils.getColor(getContext(), indicatorColorResource);
            // Redraws only when the theme actually changes the color.
            if (indicatorColor != this.indicatorColor) {
                this.indicatorColor = indicatorColor;
                invalidate();
            }
        }
    }
}
