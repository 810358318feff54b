/*
 * A horizontally scrolling tab strip bound to a ViewPager. It builds one tab view per adapter
 * page, either an icon or a title, inside a LinearLayout held by the scroll view, and draws an
 * indicator line that slides under the current tab. setViewPager registers an internal page
 * listener and calls populateTabs. That listener records the page index and scroll fraction,
 * scrolls the strip and invalidates, so onDraw can interpolate the indicator between neighbouring
 * tabs; it then forwards every event to delegatePageListener. Every tab shares one click listener,
 * which reads the page index from the tab's tag, and the pager's adapter must be set before
 * setViewPager is called.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.ColorRes
import android.support.annotation.ColorInt
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.R
import app.player.R.styleable as PreferenceStyleables
import app.player.R.style as Styles
import app.player.ThemeUtils
import android.support.v4.util.SparseArrayCompat

import com.bilibili.magicasakura.widgets.Tintable
import com.bilibili.magicasakura.widgets.TintImageView
import com.bilibili.magicasakura.widgets.TintTextView

class WrapPagerSlidingTabStrip @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : HorizontalScrollView(context, attrs, defStyle), Tintable {

    /**
     * Receives each page event after the strip has handled it, so callers can observe the pager
     * without replacing the strip's own listener.
     */
    var delegatePageListener: ViewPager.OnPageChangeListener? = null

    /**
     * While true, onDraw skips the indicator and onPageScrolled stops auto-scrolling the strip;
     * the next onPageSelected resets it to false.
     */
    var mTempDisableAnimator: Boolean = false
    private var pageReselectedListener: PageReselectedListener? = null
    private var tabClickListener: TabClickListener? = null

    /**
     * The page index comes from the tag set in addTab. Tapping the pager's current tab reports a
     * reselection; any other tab notifies tabClickListener and then moves the pager. Without an
     * attached pager, currentPosition is null, so only tabClickListener fires and no page changes.
     */
    private val onTabViewClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val newPosition = v.tag as Int
            val currentPosition = viewPager?.currentItem

            if (currentPosition != null && currentPosition == newPosition) {
                pageReselectedListener?.onPageReselected(newPosition)
            } else {
                tabClickListener?.onTabClick(newPosition)
                if (currentPosition != null) {
                    // The move animates only when fewer than 3 pages apart: going from page 1 to 3
                    // gives a distance of 2 and animates, while going from 1 to 4 jumps directly.
                    viewPager?.setCurrentItem(newPosition, Math.abs(currentPosition - newPosition) < 3)
                }
            }
        }
    }

    private var viewPager: ViewPager? = null
    private val wrapTabLayoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT)
    /**
     * A weight of 1 gives every expanded tab an equal share of the leftover width; both params
     * objects are shared by all tabs.
     */
    private val expandedTabLayoutParams = LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT, 1.0f)
    private val pageListener = TabPageChangeListener()
    var tabCount: Int = 0
        private set
    /**
     * currentPosition and positionOffset are written by the page listener and read by onDraw;
     * positionOffset is the 0..1 fraction of the way toward the next page.
     */
    private var currentPosition = 0
    private var positionOffset = 0f
    val dm: DisplayMetrics
    /**
     * Holds measured content widths by tab position for the wrap-content indicator. It is cleared
     * when tabs are rebuilt or the text appearance changes, because either makes the stored widths
     * stale.
     */
    private val tabWidthCache = SparseArrayCompat<Float>()

    private val tabsContainer: LinearLayout = LinearLayout(context)
    /**
     * The default is an opaque grey in ARGB form, used when no indicator colour attribute is
     * given.
     */
    private var indicatorColor = 0xFF666666.toInt()
    @ColorRes
    private var indicatorColorResId: Int = 0
    private val indicatorPaint: Paint
    /**
     * addTab chooses the layout params when each tab is added, so a new value only reaches tabs
     * added afterwards; the setter itself just requests a layout.
     */
    var shouldExpand = false
        set(shouldExpand) {
            field = shouldExpand
            requestLayout()
        }
    var textAllCaps = true
        private set
    /**
     * When true, the indicator spans the tab's measured content width instead of the tab minus its
     * padding, widened on each side by indicatorWrapOffset.
     */
    private var wrapContentIndicator = false
    private var indicatorWrapOffset = 0
    /**
     * Pixels kept visible to the left of the selected tab when scrolling. The 52 default is in dp
     * and is converted in init.
     */
    var scrollOffset = 52
        set(scrollOffset) {
            field = scrollOffset
            invalidate()
        }
    /**
     * Indicator thickness in pixels, drawn up from the bottom edge; the 8 default is dp and is
     * converted in init.
     */
    var indicatorHeight = 8
        set(indicatorLineHeightPx) {
            field = indicatorLineHeightPx
            invalidate()
        }
    /**
     * Horizontal padding of each tab in pixels. It is also the indicator's inset from each tab
     * edge when the indicator does not wrap its content.
     */
    var tabPaddingLeftRight = 24
        set(tabPaddingLeftRight) {
            field = tabPaddingLeftRight
            updateTabStyles()
        }
    /**
     * Handed to every text tab as maxWidth; longer titles are ellipsized at the end.
     */
    var tabTextMaxWidth = Integer.MAX_VALUE
        private set
    /**
     * When true, populateTabs sets shouldExpand only if the estimated total tab width is narrower
     * than the display. A few tabs then stretch to fill, while many tabs keep their natural widths
     * and scroll.
     */
    var wrapWidthExpand: Boolean = false
    /**
     * Background resource set on every tab by updateTabStyles.
     */
    var tabBackground: Int = 0

    /**
     * Changing the appearance changes text metrics, so the cached widths are dropped before the
     * tabs are restyled.
     */
    var tabTextAppearance: Int = 0
        set(value) {
            field = value
            tabWidthCache.clear()
            updateTabStyles()
        }
    /**
     * The last x given to scrollTo, so repeated scroll callbacks with the same target skip the
     * call.
     */
    private var lastScrollX = 0
    var tabTextColor: ColorStateList? = null
        set(textColor) {
            field = textColor
            updateTabStyles()
        }

    interface TabClickListener {
        fun onTabClick(position: Int)
    }

    interface PageReselectedListener {
        fun onPageReselected(position: Int)
    }

    /**
     * An adapter that implements this interface gets image tabs built from drawable resource IDs
     * instead of title tabs.
     */
    interface IconTabProvider {

        fun getPageIcon(position: Int): Int
    }

    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener) {
        this.delegatePageListener = listener
    }

    fun setOnPageReselectedListener(l: PageReselectedListener) {
        pageReselectedListener = l
    }

    fun setOnTabClickListener(l: TabClickListener) {
        tabClickListener = l
    }

    /**
     * The pager is stored before the adapter check, so the strip keeps the reference even when
     * this throws.
     */
    fun setViewPager(pager: ViewPager) {
        viewPager = pager
        if (pager.adapter == null) {
            throw IllegalStateException("ViewPager does not have adapter instance.")
        }
        pager.addOnPageChangeListener(pageListener)
        populateTabs()
    }

    /**
     * Rebuilds every tab from the adapter's current count, so it must be called again when the
     * page set changes. Tab left edges are only known after layout, so a one-shot global layout
     * listener marks the pager's current tab selected and scrolls to it.
     */
    fun populateTabs() {
        tabsContainer.removeAllViews()
        tabWidthCache.clear()
        tabCount = viewPager?.adapter?.count ?: 0
        // This must run before the tabs are added, because addTab reads shouldExpand to choose
        // each tab's layout params.
        if (wrapWidthExpand) {
            shouldExpand = calculateTabsWidth() < dm.widthPixels
        }
        for (i in 0 until tabCount) {
            val adapter = viewPager?.adapter
            if (adapter is IconTabProvider) {
                addIconTab(i, adapter.getPageIcon(i))
            } else {
                addTextTab(i, viewPager?.adapter?.getPageTitle(i))
            }
        }
        updateTabStyles()
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            override fun onGlobalLayout() {
                // Before Jelly Bean the removal method had a different name; the listener removes
                // itself so it runs only once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    viewTreeObserver.removeGlobalOnLayoutListener(this)
                } else {
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                currentPosition = viewPager?.currentItem ?: 0
                val selectedTab = tabsContainer.getChildAt(currentPosition)
                if (selectedTab != null) {
                    selectedTab.isSelected = true
                    scrollToTab(currentPosition, 0)
                }
            }
        })
    }

    /**
     * Estimates the strip's width without a layout pass. A throwaway TintTextView styled with
     * tabTextAppearance measures each title, icon tabs use the drawable's intrinsic width, and
     * each tab adds padding on both sides. For example, titles of 80 and 120 px with 24 px padding
     * give 80+48+120+48 = 296, plus the container padding.
     */
    private fun calculateTabsWidth(): Float {
        var tabWidth = 0f
        val textView = TintTextView(context)
        textView.setTextAppearance(textView.context, tabTextAppearance)
        for (i in 0 until tabCount) {
            val adapter = viewPager?.adapter
            if (adapter is IconTabProvider) {
                val resources = context.resources
                val drawable = resources.getDrawable(adapter.getPageIcon(i))
                tabWidth += drawable?.intrinsicWidth?.toFloat() ?: 0F
            } else {
                tabWidth += textView.paint?.measureText(viewPager?.adapter?.getPageTitle(i) ?: "", 0, viewPager?.adapter?.getPageTitle(i)?.length
                        ?: 0) ?: 0F
            }
            tabWidth += tabPaddingLeftRight * 2
        }
        return (tabWidth + tabsContainer.paddingLeft
                + tabsContainer.paddingRight)
    }

    private fun addTextTab(position: Int, title: CharSequence?) {
        addTab(position, createTextTab(title))
    }

    /**
     * The tab_title id is what updateTextViewStyle looks for, so only views carrying it get the
     * text appearance, caps and colour.
     */
    protected fun createTextTab(title: CharSequence?): View {
        val textView = TintTextView(context)
        textView.text = title
        textView.maxWidth = tabTextMaxWidth
        textView.gravity = Gravity.CENTER
        textView.ellipsize = TextUtils.TruncateAt.END
        textView.setSingleLine()
        textView.setPadding(tabPaddingLeftRight, 0, tabPaddingLeftRight, 0)
        textView.id = R.id.tab_title
        return textView
    }

    /**
     * Returns -1 when nothing can be measured, which makes getTabIndicatorOffset fall back to the
     * plain padding inset.
     */
    private fun measureTabWidth(view: View?): Float {
        if (view is TextView) {
            val paint = view.paint
            return paint.measureText(view.text, 0, view.length()).toFloat()
        } else if (view is ImageView) {
            val drawable = view.drawable
            return if (drawable != null) {
                drawable.intrinsicWidth.toFloat()
            } else {
                -1f
            }
        }
        return -1f
    }

    private fun addIconTab(position: Int, iconResId: Int) {
        val imageButton = TintImageView(context)
        imageButton.setImageResource(iconResId)
        addTab(position, imageButton)
    }

    /**
     * Pushes the state down to each tab. The early return skips walking the tabs when the state is
     * unchanged, and the touch overrides below refuse events while disabled.
     */
    override fun setEnabled(enabled: Boolean) {
        if (isEnabled == enabled) {
            return
        }
        val count = tabCount
        for (i in 0 until count) {
            val child = tabsContainer.getChildAt(i)
            child.isEnabled = enabled
        }
        super.setEnabled(enabled)
    }

    /**
     * The position tag is read back by the click listener and by getTabPosition.
     */
    private fun addTab(position: Int, tabView: View) {
        tabView.isFocusable = true
        tabView.tag = position
        tabView.setOnClickListener(onTabViewClickListener)
        tabsContainer.addView(tabView, position, if (shouldExpand)
            expandedTabLayoutParams
        else
            wrapTabLayoutParams)
    }

    /**
     * Text tabs are styled directly and ViewGroup tabs are searched recursively, so a tab_title
     * TextView nested in a custom layout is styled too.
     */
    private fun updateTabStyles() {
        for (i in 0 until tabCount) {
            val v = tabsContainer.getChildAt(i)
            v.setBackgroundResource(tabBackground)
            if (v is TextView) {
                updateTextViewStyle(v)
            } else if (v is ViewGroup) {
                updateTabStylesInGroup(v)
            }
        }
    }

    private fun updateTabStylesInGroup(tabView: ViewGroup) {
        val tabChildCount = tabView.childCount
        for (i in 0 until tabChildCount) {
            val v = tabView.getChildAt(i)
            if (v is TextView) {
                updateTextViewStyle(v)
            } else if (v is ViewGroup) {
                updateTabStylesInGroup(v)
            }
        }
    }

    private fun updateTextViewStyle(textView: TextView) {
        if (textView.id == R.id.tab_title) {
            textView.setTextAppearance(textView.context, tabTextAppearance)
            // Caps are only switched on here, never off, so clearing textAllCaps does not undo
            // caps already applied.
            if (textAllCaps) {
                textView.isAllCaps = true
            }
            if (tabTextColor != null) {
                textView.setTextColor(tabTextColor)
            }
        }
    }

    /**
     * The target is the tab's left edge plus the in-progress offset, minus scrollOffset, except
     * for the first tab at rest, which stays flush with the start. For example, a tab at left 300
     * with offset 50 and scrollOffset 156 gives 194, while tab 0 with offset 0 gives 0.
     */
    private fun scrollToTab(tabPosition: Int, positionOffset: Int) {
        if (tabCount == 0) {
            return
        }

        val tabView = tabsContainer.getChildAt(tabPosition)
        var newScrollX = if (tabView == null) positionOffset else tabView.left + positionOffset
        if (tabPosition > 0 || positionOffset > 0) {
            newScrollX -= scrollOffset
        }
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX
            scrollTo(newScrollX, 0)
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return isEnabled && super.onInterceptTouchEvent(event)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return isEnabled && super.onTouchEvent(ev)
    }

    /**
     * The container's left is added to convert tab coordinates into the scroll view's space. With
     * positionOffset 0.25, a current line of 24..176 and a next line of 224..376, the line runs
     * from 0.25*224 + 0.75*24 = 74 to 0.25*376 + 0.75*176 = 226.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isInEditMode || tabCount == 0 || mTempDisableAnimator) {
            return
        }

        val height = height
        // draw indicator line
        indicatorPaint.color = indicatorColor
        // default: line below current tab
        val currentTab = tabsContainer.getChildAt(currentPosition)
        val left = tabsContainer.left
        val offset = getTabIndicatorOffset(currentTab)
        var lineLeft = currentTab.left.toFloat() + left + offset
        var lineRight = (currentTab.right + left - offset).toFloat()
        // if there is an offset, start interpolating left and right coordinates between current and next tab
        if (positionOffset > 0f && currentPosition < tabCount - 1) {
            val nextTab = tabsContainer.getChildAt(currentPosition + 1)
            val nextLeftOffset = getTabIndicatorOffset(nextTab)
            val nextTabLeft = nextTab.left.toFloat() + left + nextLeftOffset
            val nextTabRight = (nextTab.right + left - nextLeftOffset).toFloat()
            lineLeft = positionOffset * nextTabLeft + (1f - positionOffset) * lineLeft
            lineRight = positionOffset * nextTabRight + (1f - positionOffset) * lineRight
        }
        canvas.drawRect(lineLeft, (height - indicatorHeight).toFloat(), lineRight, height.toFloat(), indicatorPaint)
    }

    /**
     * Returns the indicator inset from each edge of the tab. With wrapping, a tab measured at 200
     * px with content of 120 px and a wrap offset of 4 gives (200-120)/2 - 4 = 36. A missing or
     * non-positive cached width triggers a fresh measurement.
     */
    private fun getTabIndicatorOffset(view: View): Float {
        if (!wrapContentIndicator) {
            return tabPaddingLeftRight.toFloat()
        }

        val position = getTabPosition(view)
        if (position < 0) {
            return tabPaddingLeftRight.toFloat()
        }

        var textWidth = tabWidthCache.get(position)
        if (textWidth == null || textWidth <= 0) {
            textWidth = measureTabWidth(view)
        }

        if (textWidth <= 0) {
            // fail to get tab width as fallback
            return tabPaddingLeftRight.toFloat()
        }
        // cache result for each tab
        tabWidthCache.put(position, textWidth)

        return (view.measuredWidth - textWidth) / 2 - indicatorWrapOffset
    }

    /**
     * Returns -1 when the view is null or its tag is not an Int, so callers fall back to the
     * padding inset.
     */
    private fun getTabPosition(view: View?): Int {
        var index = -1
        val pos = view?.tag

        if (pos is Int) {
            index = pos
        }
        return index
    }

    /**
     * Sets a raw colour but leaves indicatorColorResId as it is, so a later tint() can replace
     * this colour with the theme-resolved one.
     */
    @Deprecated("")
    fun setIndicatorColor(@ColorInt color: Int) {
        this.indicatorColor = color
        invalidate()
    }

    fun getIndicatorColor(): Int {
        return indicatorColor
    }

    /**
     * Hides the indicator and stops auto-scrolling until the next page selection.
     */
    fun disableTempAnimator() {
        mTempDisableAnimator = true
    }

    /**
     * Stores the resource id so tint() can re-resolve it against the theme later; for now the
     * colour is read straight from resources.
     */
    fun setIndicatorColorResource(@ColorRes resId: Int) {
        indicatorColorResId = resId
        indicatorColor = resources.getColor(resId)
        invalidate()
    }

    /**
     * Takes effect only on the next updateTabStyles call, for example from populateTabs or a style
     * setter.
     */
    fun setAllCaps(textAllCaps: Boolean) {
        this.textAllCaps = textAllCaps
    }

    /**
     * The field is looked up only on the saved state's own class, so when it is not declared there
     * the exception is ignored and restoration continues. requestLayout redraws using the restored
     * position.
     */
    public override fun onRestoreInstanceState(state: Parcelable) {
        val savedState = state as SavedState
        currentPosition = savedState.savedPosition
        val superState = savedState.superState
        // force the restored scroll state to left-to-right before handing it to the superclass
        try {
            val field = superState.javaClass.getDeclaredField("isLayoutRtl")
            field.isAccessible = true
            field.setBoolean(superState, false)
        } catch (e: Exception) {
        }
        super.onRestoreInstanceState(superState)
        requestLayout()
    }

    /**
     * Only the page index is added on top of the superclass's scroll state.
     */
    public override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val savedState = SavedState(superState)
        savedState.savedPosition = currentPosition
        return savedState
    }

    /**
     * Acts only when the colour came from a resource, and skips the redraw when the resolved
     * colour is unchanged.
     */
    override fun tint() {
        if (indicatorColorResId != 0) {
            val resolveColor = ThemeUtils.resolveColor(context, indicatorColorResId)
            if (resolveColor != indicatorColor) {
                setIndicatorColor(resolveColor)
            }
        }
    }

    /**
     * An inner class, so it writes the strip's position fields directly.
     */
    private inner class TabPageChangeListener : ViewPager.OnPageChangeListener {

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            // Ignores positions with no tab built yet, such as when the adapter grew before
            // populateTabs ran again.
            if (position >= tabsContainer.childCount) {
                return
            }
            currentPosition = position
            this@WrapPagerSlidingTabStrip.positionOffset = positionOffset
            val selectedChild = tabsContainer.getChildAt(position)
            // The strip scrolls in proportion to the page drag: a 200 px tab at offset 0.5 adds
            // 100 px.
            val extraOffset = if (selectedChild != null) (positionOffset * selectedChild.width).toInt() else 0
            if (!mTempDisableAnimator) {
                scrollToTab(position, extraOffset)
            }
            invalidate()
            delegatePageListener?.onPageScrolled(position, positionOffset, positionOffsetPixels)
        }

        override fun onPageScrollStateChanged(state: Int) {
            // When scrolling settles, the strip snaps to the pager's current item with zero
            // offset, so any drift from fractional scrolling is corrected.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                scrollToTab(viewPager?.currentItem ?: 0, 0)
            }
            delegatePageListener?.onPageScrollStateChanged(state)
        }

        /**
         * Exactly one tab ends up selected. The temporary disable is cleared and a redraw queued
         * here, so the indicator reappears once a page settles.
         */
        override fun onPageSelected(position: Int) {
            val tabCount = tabsContainer.childCount
            for (i in 0 until tabCount) {
                val tab = tabsContainer.getChildAt(i)
                tab.isSelected = position == i
            }

            if (mTempDisableAnimator) {
                mTempDisableAnimator = false
                invalidate()
            }
            delegatePageListener?.onPageSelected(position)
        }
    }

    /**
     * Fields are read in the private constructor in the same order writeToParcel writes them.
     */
    class SavedState : View.BaseSavedState {
        var savedPosition: Int = 0

        constructor(superState: Parcelable) : super(superState) {}

        private constructor(input: Parcel) : super(input) {
            savedPosition = input.readInt()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            super.writeToParcel(dest, flags)
            dest.writeInt(savedPosition)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SavedState> = object : Parcelable.Creator<SavedState> {
                override fun createFromParcel(`in`: Parcel): SavedState {
                    return SavedState(`in`)
                }

                override fun newArray(size: Int): Array<SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }

    /**
     * The dp defaults are converted to pixels before attributes are read, so each attribute
     * fallback is already in pixels. setWillNotDraw(false) lets onDraw run for the indicator, and
     * fillViewport stretches the container to full width so expanded tabs can fill it.
     */
    init {
        isFillViewport = true
        setWillNotDraw(false)
        tabsContainer.orientation = LinearLayout.HORIZONTAL
        val tabsLayoutParams = FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        tabsContainer.layoutParams = tabsLayoutParams
        tabsContainer.clipChildren = false
        addView(tabsContainer)
        dm = resources.displayMetrics
        scrollOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scrollOffset.toFloat(), dm).toInt()
        indicatorHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorHeight.toFloat(), dm).toInt()
        tabPaddingLeftRight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPaddingLeftRight.toFloat(), dm).toInt()

        val a = context.obtainStyledAttributes(attrs, PreferenceStyleables.PagerSlidingTabStrip)

        try {
            indicatorColorResId = a.getResourceId(PreferenceStyleables.PagerSlidingTabStrip_pstsIndicatorColor, 0)
            // A resource colour is resolved through the theme; otherwise the grey default stays.
            indicatorColor = if (indicatorColorResId != 0) ThemeUtils.resolveColor(context, indicatorColorResId) else indicatorColor
            indicatorHeight = a.getDimensionPixelSize(PreferenceStyleables.PagerSlidingTabStrip_pstsIndicatorHeight, indicatorHeight)
            tabPaddingLeftRight = a.getDimensionPixelSize(PreferenceStyleables.PagerSlidingTabStrip_pstsTabPaddingLeftRight, tabPaddingLeftRight)
            tabBackground = a.getResourceId(PreferenceStyleables.PagerSlidingTabStrip_pstsTabBackground, tabBackground)
            shouldExpand = a.getBoolean(PreferenceStyleables.PagerSlidingTabStrip_pstsShouldExpand, shouldExpand)
            scrollOffset = a.getDimensionPixelSize(PreferenceStyleables.PagerSlidingTabStrip_pstsScrollOffset, scrollOffset)
            textAllCaps = a.getBoolean(PreferenceStyleables.PagerSlidingTabStrip_pstsTextAllCaps, textAllCaps)
            tabTextMaxWidth = a.getDimensionPixelSize(PreferenceStyleables.PagerSlidingTabStrip_pstsTabMaxWidth, tabTextMaxWidth)
            // Falls back to the app's title text appearance when the layout gives none.
            tabTextAppearance = a.getResourceId(PreferenceStyleables.PagerSlidingTabStrip_android_textAppearance, Styles.TextAppearance_App_Title)
            val tabLayoutPadding = a.getDimensionPixelSize(PreferenceStyleables.PagerSlidingTabStrip_pstsTabLayoutPadding, 0)
            // Only horizontal padding is set; calculateTabsWidth includes it in its estimate.
            tabsContainer.setPadding(tabLayoutPadding, 0, tabLayoutPadding, 0)
            wrapContentIndicator = a.getBoolean(PreferenceStyleables.PagerSlidingTabStrip_pstsIndicatorWrapContent, wrapContentIndicator)
            indicatorWrapOffset = a.getDimensionPixelSize(PreferenceStyleables.PagerSlidingTabStrip_pstsIndicatorWrapOffset, 0)
        } finally {
            a.recycle()
        }


        // The paint is created last, since the val must be assigned exactly once in init and
        // onDraw only sets its colour.
        indicatorPaint = Paint()
        indicatorPaint.isAntiAlias = true
        indicatorPaint.style = Paint.Style.FILL
    }
}
