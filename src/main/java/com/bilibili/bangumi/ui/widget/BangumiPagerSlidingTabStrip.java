/*
 * Tab strip that mirrors a ViewPager's pages as a row of text or icon tabs inside a horizontal
 * scroll view, and draws an indicator bar under the current page. setViewPager registers an
 * internal page listener and calls populateTabs, which builds one tab per adapter page. From then
 * on, page scroll callbacks update selectedPosition and positionOffset, scroll the strip, and
 * trigger onDraw, which blends the bar between the current tab and the next one. Tab clicks drive
 * the ViewPager through the position tag on each tab. The selected position survives
 * instance-state saving, and tint() re-resolves a themed indicator color.
 */
package com.bilibili.bangumi.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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

import java.lang.reflect.Field;

import app.player.ResourceIds2;
import android.util.SparseArray;
import app.player.ThemeUtils;

import com.bilibili.magicasakura.widgets.TintImageView;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.bilibili.magicasakura.widgets.Tintable;

public class BangumiPagerSlidingTabStrip extends HorizontalScrollView implements Tintable {

    /**
     * Implemented by a PagerAdapter to get icon tabs: populateTabs checks for it and then asks for
     * a drawable resource per position instead of a page title.
     */
    public interface TabIconProvider {
        int getPageIconResId(int position);
    }

    /**
     * Called only when a tab other than the current page is clicked, before the ViewPager is
     * moved.
     */
    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    /**
     * Called when the tab of the page already showing is clicked; the ViewPager is left alone in
     * that case.
     */
    public interface OnPageReselectedListener {
        void onPageReselected(int position);
    }

    /**
     * Single instance, so setViewPager can remove it from a previous pager before adding it to the
     * new one.
     */
    private final PageListener pageListener = new PageListener();
    /**
     * Optional outside listener; each PageListener callback forwards to it after the strip's own
     * handling, and onPageScrolled forwards only for positions that have a tab.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Sole child of the scroll view; tabs are added in page order, so a child index equals the
     * page position.
     */
    protected LinearLayout tabsContainer;
    private ViewPager viewPager;
    /**
     * Adapter page count from the last populateTabs; loops and onDraw use it rather than the child
     * count.
     */
    private int tabCount;

    /**
     * Page at the left of the current scroll and, below, the fraction from 0 to 1 scrolled towards
     * the next page; PageListener writes both and onDraw reads them.
     */
    private int selectedPosition = 0;
    private float positionOffset = 0F;

    private Paint indicatorPaint;

    /**
     * ARGB indicator color; a color resource from the attributes or from setIndicatorColorResource
     * replaces it.
     */
    private int indicatorColor = 0xFF666666;
    private boolean shouldExpand = false;
    private boolean textAllCaps = true;
    /**
     * When set, the bar shrinks to the tab's content width instead of the tab minus its side
     * padding, and the wrap offset widens it by that many pixels on each side.
     */
    private boolean indicatorWrapContent = false;
    private int indicatorWrapOffset = 0;

    // 缓存各tab的内容宽度
    private SparseArray<Float> tabWidthCache = new SparseArray<>();

    /**
     * These defaults are in dp and are turned into pixels in the constructor before XML
     * attributes, which are already in pixels, may override them.
     */
    private int scrollOffset = 52;
    private int indicatorHeight = 8;
    private int tabPaddingLeftRight = 24;
    /**
     * Caps tab text width; Integer.MAX_VALUE means no cap.
     */
    private int tabTextMaxWidth = Integer.MAX_VALUE;
    /**
     * Shared by all tabs; the weighted one gives every tab an equal width when shouldExpand is
     * set.
     */
    private LinearLayout.LayoutParams wrapTabLayoutParams;
    private LinearLayout.LayoutParams weightTabLayoutParams;
    private OnPageReselectedListener pageReselectedListener;
    private OnTabClickListener tabClickListener;
    /**
     * Last x passed to scrollTo, so repeated page-scroll callbacks with the same target skip the
     * call.
     */
    private int lastScrollX = 0;

    private int tabBackground = 0;

    /**
     * Corner radius in pixels; zero draws a square-cornered bar.
     */
    private int indicatorRadius = 0;
    /**
     * Kept so tint() can resolve the color again; zero means a plain color with no resource behind
     * it.
     */
    @ColorRes
    private int indicatorColorRes;

    private int tabTextAppearance;

    public BangumiPagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public BangumiPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BangumiPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab container to at least the strip's width, which the weighted layout
        // params need to spread the tabs across it.
        setFillViewport(true);
        // View groups skip onDraw by default, and the indicator is painted there.
        setWillNotDraw(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        tabsContainer.setLayoutParams(containerLp);
        tabsContainer.setClipChildren(false);
        addView(tabsContainer);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // For example, at a density of 2.0 the 8dp indicator height becomes 16 px.
        scrollOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset, dm);
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight, dm);
        tabPaddingLeftRight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight, dm);

        // 以下需要其他模块依赖，无法预览
        if (!isInEditMode()) {

            TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds2.Styleable.PagerSlidingTabStrip);
            try {
                indicatorColorRes = a.getResourceId(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsIndicatorColor, 0);
                // The color attribute is kept as a resource id and resolved against the current
                // theme so tint() can repeat it later; without it the gray default stays.
                indicatorColor = indicatorColorRes != 0 ? ThemeUtils.resolveThemeColor(context, indicatorColorRes) : indicatorColor;
                indicatorHeight = a.getDimensionPixelSize(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight);
                tabPaddingLeftRight = a.getDimensionPixelSize(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight);
                tabBackground = a.getResourceId(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsTabBackground, tabBackground);
                shouldExpand = a.getBoolean(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand);
                scrollOffset = a.getDimensionPixelSize(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset);
                textAllCaps = a.getBoolean(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps);
                tabTextMaxWidth = a.getDimensionPixelSize(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsTabMaxWidth, tabTextMaxWidth);
                // Falls back to a built-in title appearance when the layout gives none.
                tabTextAppearance = a.getResourceId(ResourceIds2.Styleable.PagerSlidingTabStrip_android_textAppearance, ResourceIds2.Style.BangumiTextAppearance_App_Title);

                // 添加首尾偏移量，用于首尾tab分隔
                int layoutPadding = a.getDimensionPixelSize(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsTabLayoutPadding, 0);
                tabsContainer.setPadding(layoutPadding, 0, layoutPadding, 0);

                indicatorWrapContent = a.getBoolean(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsIndicatorWrapContent, indicatorWrapContent);
                indicatorWrapOffset = a.getDimensionPixelSize(ResourceIds2.Styleable.PagerSlidingTabStrip_pstsIndicatorWrapOffset, 0);

            } finally {
                a.recycle();
            }

            // The second styleable only adds the indicator corner radius.
            a = context.obtainStyledAttributes(attrs, ResourceIds2.Styleable.BangumiSlidingTabStrip);
            try {
                indicatorRadius = a.getDimensionPixelSize(ResourceIds2.Styleable.BangumiSlidingTabStrip_pstsIndicatorRadius, indicatorRadius);
            } finally {
                a.recycle();
            }

            indicatorPaint = new Paint();
            indicatorPaint.setAntiAlias(true);
            indicatorPaint.setStyle(Paint.Style.FILL);

            wrapTabLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            weightTabLayoutParams = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        }
    }

    /**
     * Detaches the listener from a different previous pager, requires the new pager to already
     * have an adapter, then attaches the listener and rebuilds the tabs.
     */
    public void setViewPager(ViewPager viewPager) {
        if (this.viewPager != null && this.viewPager != viewPager) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager.addOnPageChangeListener(pageListener);
        populateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setOnPageReselectedListener(OnPageReselectedListener listener) {
        pageReselectedListener = listener;
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    /**
     * Rebuilds every tab from the adapter and must be called again after the adapter's pages
     * change. setViewPager has to run first. Background, text appearance and caps are applied here
     * through updateTabStyles.
     */
    public void populateTabs() {
        // 重置宽度缓存
        tabsContainer.removeAllViews();
        tabWidthCache.clear();
        PagerAdapter adapter = this.viewPager.getAdapter();
        if (adapter != null) {
            tabCount = adapter.getCount();
            for (int i = 0; i < tabCount; i++) {
                // The adapter type decides for all tabs at once: icons when it implements
                // TabIconProvider, otherwise page titles.
                if(adapter instanceof TabIconProvider){
                    addIconTab(i, ((TabIconProvider) adapter).getPageIconResId(i));
                }else{
                    addTextTab(i, adapter.getPageTitle(i));
                }
            }
            updateTabStyles();
            // Tab bounds exist only after layout, so marking the selection and the first scroll
            // wait for the next global layout; the listener removes itself, so it runs once per
            // populateTabs call.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The removal method was renamed at API 16, so the old name is used below that
                    // level.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    selectedPosition = viewPager.getCurrentItem();
                    // Null when the pager's current item has no tab, e.g. with an empty adapter.
                    View selectedTab = tabsContainer.getChildAt(selectedPosition);
                    if (selectedTab != null) {
                        selectedTab.setSelected(true);
                        scrollToTab(selectedPosition, 0);
                    }
                }
            });
        }
    }

    private void addTextTab(int position, CharSequence title) {
        View tabView = createTabView(position, title);
        addTab(position, tabView);
    }

    public int getTabTextMaxWidth() {
        return tabTextMaxWidth;
    }

    /**
     * Builds a one-line, centered, end-ellipsized text tab; subclasses may return any view, and
     * later styling reaches the TextViews inside it that carry the tab_title id.
     */
    protected View createTabView(int position, CharSequence title) {
        TextView textView = new TintTextView(getContext());
        textView.setText(title);
        textView.setMaxWidth(tabTextMaxWidth);
        textView.setGravity(Gravity.CENTER);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setSingleLine();
        textView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0);
        textView.setId(ResourceIds2.Id.tab_title);
        return textView;
    }

    /**
     * Returns the tab's text or icon width in pixels, or -1 when neither can be measured, capped
     * by the max width. In wrap mode the cap leaves out both side paddings: a 200 px max with 24
     * px padding caps at 152 px.
     */
    protected float measureTabWidth(View tab) {
        float tabWidth = -1F;
        if (tab instanceof TextView) {
            TextView textView = (TextView) tab;
            tabWidth = textView.getPaint().measureText(textView.getText(), 0, textView.length());
        } else if (tab instanceof ImageView) {
            Drawable drawable = ((ImageView) tab).getDrawable();
            if (drawable != null) {
                tabWidth = drawable.getIntrinsicWidth();
            }
        }

        // wrapContent模式需要减去间距字段
        return Math.min(tabWidth, indicatorWrapContent ? tabTextMaxWidth - tabPaddingLeftRight * 2 : tabTextMaxWidth);
    }

    private void addIconTab(int position, int resId) {
        ImageView imageButton = new TintImageView(getContext());
        imageButton.setImageResource(resId);
        addTab(position, imageButton);
    }

    public int getTabCount() {
        return tabCount;
    }

    public int getTabTextAppearance() {
        return tabTextAppearance;
    }

    /**
     * Pushes the state to every tab first; together with the touch overrides below, a disabled
     * strip neither scrolls nor takes clicks.
     */
    @Override
    public void setEnabled(boolean enabled) {
       if (isEnabled() != enabled) {
          for (int i = 0; i < tabCount; i++) {
             View tabView = tabsContainer.getChildAt(i);
             tabView.setEnabled(enabled);
          }
          super.setEnabled(enabled);
       }
    }

    /**
     * The position tag is what the click handler and getTabPosition read back; the layout params
     * follow shouldExpand as it is when the tab is added.
     */
    private void addTab(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setTag(position);
        tabView.setOnClickListener(tabClickHandler);
        tabsContainer.addView(tabView, position, shouldExpand ? weightTabLayoutParams : wrapTabLayoutParams);
    }

    /**
     * Only the background and text appearance are reapplied here; padding and max width are set
     * once in createTabView.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View v = tabsContainer.getChildAt(i);
            v.setBackgroundResource(tabBackground);
            if (v instanceof TextView) {
                applyTabTextStyle((TextView) v);
            } else if (v instanceof ViewGroup) {
                applyTextStyleToGroup((ViewGroup) v);
            }
        }
    }

    /**
     * Recurses into nested groups so that custom tab layouts get styled at any depth.
     */
    private void applyTextStyleToGroup(ViewGroup group) {
        final int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childAt = group.getChildAt(i);
            if (childAt instanceof TextView) {
                applyTabTextStyle((TextView) childAt);
            } else if (childAt instanceof ViewGroup) {
                applyTextStyleToGroup((ViewGroup) childAt);
            }
        }
    }

    private void applyTabTextStyle(TextView v) {
        // Only the title TextView is styled; any other text in a custom tab is left as it is.
        if(v.getId() == ResourceIds2.Id.tab_title){
            v.setTextAppearance(v.getContext(), tabTextAppearance);
            if(textAllCaps){
                v.setAllCaps(true);
            }
        }
    }

    /**
     * Scrolls so the tab's left plus positionOffset pixels sits scrollOffset px from the strip's
     * left edge; this positionOffset is a pixel count, not the float field. A tab at left 300 with
     * a 104 px scrollOffset scrolls to x = 196. The first tab at rest gets no scrollOffset, so the
     * strip rests at that tab's own left.
     */
    private void scrollToTab(int tabPosition, int positionOffset) {
        if (tabCount == 0) {
            return;
        }

        // A missing tab falls back to the offset alone.
        View tabView = tabsContainer.getChildAt(tabPosition);
        int newScrollX = tabView == null
               ? positionOffset
               : tabView.getLeft() + positionOffset;

        if (tabPosition > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset;
        }

        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    /**
     * A disabled strip passes touches on without scrolling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
       return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
       return isEnabled() && super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // This check also guards indicatorPaint, which is never created in edit mode.
        if (isInEditMode() || tabCount == 0) {
            return;
        }

        final int height = getHeight();

        // draw indicator line
        indicatorPaint.setColor(indicatorColor);

        // default: line below current tab
        View currentTab = tabsContainer.getChildAt(selectedPosition);
        // Tab bounds are relative to the container, so its own left is added to get coordinates in
        // the scroll content.
        int contLeft = tabsContainer.getLeft();
        // Inset on each side: the side padding normally, or the centering gap in wrap mode. For a
        // 200 px tab with 24 px padding, the bar spans 24 to 176.
        float indicatorOffsetLeft = computeIndicatorOffset(currentTab);
        float lineLeft = currentTab.getLeft() + contLeft + indicatorOffsetLeft;
        float lineRight = currentTab.getRight() + contLeft - indicatorOffsetLeft;

        // if there is an offset, start interpolating left and right coordinates
        // between current and next tab
        if (positionOffset > 0f && selectedPosition < tabCount - 1) {

            View nextTab = tabsContainer.getChildAt(selectedPosition + 1);

            final float nextIndicatorOffset = computeIndicatorOffset(nextTab);
            final float nextTabLeft = nextTab.getLeft() + contLeft + nextIndicatorOffset;
            final float nextTabRight = nextTab.getRight() + contLeft - nextIndicatorOffset;

            // Linear blend: at offset 0.25, with lineLeft 100 and nextTabLeft 200, the left edge
            // is 0.25*200 + 0.75*100 = 125.
            lineLeft = (positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft);
            lineRight = (positionOffset * nextTabRight + (1f - positionOffset) * lineRight);
        }

        // The bar sits flush with the strip's bottom edge and is indicatorHeight px tall.
        if (indicatorRadius > 0) {
            canvas.drawRoundRect(new RectF(lineLeft, height - indicatorHeight, lineRight, height), indicatorRadius, indicatorRadius, indicatorPaint);
        } else {
            canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
        }
    }

    /**
     * Falls back to the padding inset when the view has no position tag or its content can't be
     * measured. In wrap mode, a 120 px tab with 60 px text and a 4 px wrap offset gives
     * (120-60)/2-4 = 26, a 68 px bar centered on the text.
     */
    private float computeIndicatorOffset(View currentTab) {
        // 针对wrap_content类型的tab，indicator与文字等宽
        if (!indicatorWrapContent) {
            return tabPaddingLeftRight;
        } else {
            int position = getTabPosition(currentTab);
            if(position < 0){
                return tabPaddingLeftRight;
            }
            // 预先缓存，以防理论上的重绘
            Float tabWidth = tabWidthCache.get(position);
            // Only positive widths are cached below, so a miss or a failed measurement is measured
            // again.
            if (tabWidth == null || tabWidth <= 0) {
                tabWidth = measureTabWidth(currentTab);
            }
            if (tabWidth <= 0) {
                return tabPaddingLeftRight;
            } else {
                // 缓存宽度
                tabWidthCache.put(position, tabWidth);
                return (currentTab.getMeasuredWidth() - tabWidth) / 2 - indicatorWrapOffset;
            }
        }
    }
    /**
     * Returns -1 when the tag is not an Integer, e.g. for a view not added through addTab.
     */
    private int getTabPosition(View tab) {
        Object pos = tab.getTag();
        return pos instanceof Integer ? (int) pos : -1;
    }

    /**
     * Sets a plain color but leaves indicatorColorRes untouched, so a later tint() with a resource
     * set can replace it again.
     */
    @Deprecated
    public void setIndicatorColor(@ColorInt int indicatorColor) {
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Remembers the resource so that tint() can re-resolve it against the theme.
     */
    public void setIndicatorColorResource(@ColorRes int resId) {
        this.indicatorColorRes = resId;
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

    /**
     * Takes effect from the next scrollToTab call.
     */
    public void setScrollOffset(int scrollOffsetPx) {
        this.scrollOffset = scrollOffsetPx;
        invalidate();
    }

    public int getScrollOffset() {
        return scrollOffset;
    }

    /**
     * Tabs already added keep their layout params until populateTabs rebuilds them.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        requestLayout();
    }

    public boolean getShouldExpand() {
        return shouldExpand;
    }

    /**
     * Like setTabBackground, this is only stored and is applied by the next updateTabStyles, e.g.
     * through populateTabs.
     */
    public void setAllCaps(boolean textAllCaps) {
        this.textAllCaps = textAllCaps;
    }

    /**
     * Clears cached widths, since a new text appearance can change measured text widths, then
     * restyles the existing tabs.
     */
    public void setTabTextAppearance(int textAppearance) {
        this.tabTextAppearance = textAppearance;
        tabWidthCache.clear();
        updateTabStyles();
    }

    public void setTabBackground(int resId) {
        this.tabBackground = resId;
    }

    public int getTabBackground() {
        return tabBackground;
    }

    /**
     * Existing text tabs keep their padding; the new value affects the indicator inset and tabs
     * created later.
     */
    public void setTabPaddingLeftRight(int paddingPx) {
        this.tabPaddingLeftRight = paddingPx;
        updateTabStyles();
    }

    public int getTabPaddingLeftRight() {
        return tabPaddingLeftRight;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state came from onSaveInstanceState below.
        SavedState savedState = (SavedState) state;
        selectedPosition = savedState.position;
        Parcelable superState = savedState.getSuperState();
        // 通过反射清除父状态中保存的RTL标记
        try {
            // Sets an isLayoutRtl field on the parent's saved state to false when that state's
            // class declares one; any reflection failure is ignored and the state is restored as
            // it is.
            Field isLayoutRtl = superState.getClass().getDeclaredField("isLayoutRtl");
            isLayoutRtl.setAccessible(true);
            isLayoutRtl.setBoolean(superState, false);
        } catch (Exception e) {
        }
        super.onRestoreInstanceState(superState);
        // The new layout pass redraws the indicator under the restored position.
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.position = selectedPosition;
        return savedState;
    }

    /**
     * Re-resolves the indicator color resource against the current theme and redraws only when the
     * result has changed.
     */
    @Override
    public void tint() {
        if (indicatorColorRes != 0) {
            final int newColor = ThemeUtils.resolveThemeColor(getContext(), indicatorColorRes);
            if (newColor != indicatorColor) {
                setIndicatorColor(newColor);
            }
        }
    }

    /**
     * Adds the selected page position to the parent view state; the parcel write order and read
     * order must match.
     */
    static class SavedState extends BaseSavedState {
        int position;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            position = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(position);
        }

        /**
         * Parcelable needs this creator to rebuild the state from a parcel.
         */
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
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions beyond the built tabs; the outside listener is not told about them
            // either.
            if (position < tabsContainer.getChildCount()) {
                selectedPosition = position;
                BangumiPagerSlidingTabStrip.this.positionOffset = positionOffset;

                View selectedTab = tabsContainer.getChildAt(position);
                // Scrolls the strip in step with the page: at offset 0.5 over a 200 px tab, it
                // moves 100 px past the tab's left.
                int extraOffset = (selectedTab != null) ? (int) (positionOffset * selectedTab.getWidth()) : 0;

                scrollToTab(position, extraOffset);

                // Redraws the indicator at the new blend.
                invalidate();

                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager settles, snaps the strip to the current page's tab with no in-between
            // offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(viewPager.getCurrentItem(), 0);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // Marks exactly one tab as selected and clears the rest.
            for (int i=0; i < tabsContainer.getChildCount(); i++) {
                tabsContainer.getChildAt(i).setSelected(position == i);
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    /**
     * A click on the current page's tab only notifies the reselect listener. Otherwise the
     * tab-click listener runs first and the pager moves, animating only when the jump is under
     * three pages: 1 to 3 animates, 1 to 4 jumps.
     */
    private View.OnClickListener tabClickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int tabIndex = (int) v.getTag();
            int selectedIndex = viewPager.getCurrentItem();
            if (selectedIndex == tabIndex) {
                if (pageReselectedListener != null) {
                    pageReselectedListener.onPageReselected(tabIndex);
                }
            } else {
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(tabIndex);
                }
                viewPager.setCurrentItem(tabIndex, Math.abs(selectedIndex - tabIndex) < 3);
            }
        }
    };

}
