/*
 * Renders a tab bar from an SATabBar configuration, either at the top (title tabs with a sliding
 * cursor) or at the bottom (icon tabs with a badge and red dot). updateTabBar builds or reuses one
 * child view per list item, each wrapped by a TabItemHolder stored in the view's tag.
 * updateTabItems and selectTab then recolor titles and swap icons for the chosen index. A tab
 * click goes through selectTab with animate=true, which reports the click and emits a (previous,
 * new) index pair on tabSelectedObservable until the view detaches.
 */
package com.bilibili.lib.fasthybrid.uimodule.widget

import android.content.Context
import android.net.Uri
import android.support.v4.view.ViewCompat
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.player.ViewFactory
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.container.TabPageContainer
import com.bilibili.lib.fasthybrid.packages.SATabBar
import com.bilibili.lib.fasthybrid.report.PageReporter
import com.bilibili.lib.fasthybrid.utils.dpToPx
import com.bilibili.lib.fasthybrid.utils.forEachChild
import com.bilibili.lib.fasthybrid.utils.parseColorOr
import com.bilibili.lib.image.ScalableImageView
import kotlin.jvm.JvmOverloads
import rx.Observable
import rx.subjects.BehaviorSubject

class TabBarWidget @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FrameLayout(context, attributeSet) {

    /**
     * Binds one tab view to its position. Tagging the view with the holder lets later passes find
     * it again through getChildAt(index).tag. A click always calls selectTab with animate=true, so
     * user taps are reported and emitted. index is fixed when the holder is built.
     */
    inner class TabItemHolder(val view: View, val index: Int) {
        val title: TextView = view.findViewById(R.id.text)
        val badge: TextView = view.findViewById(R.id.badge)
        /**
         * The icon and dot lookups are lazy, and only the bottom-bar branches in this class read
         * them.
         */
        private val iconLazy: Lazy<ScalableImageView> =
            lazy { view.findViewById<ScalableImageView>(R.id.icon) }
        val icon by iconLazy

        private val dotLazy: Lazy<View> = lazy { view.findViewById<View>(R.id.red_dot) }
        val dot by dotLazy

        init {
            view.tag = this
            view.setOnClickListener {
                this@TabBarWidget.selectTab(index, true)
            }
        }
    }

    /**
     * updateTabBar compares an incoming bar against this with != to decide whether to rebuild.
     * selectTab reads list, colors and position from it.
     */
    private var tabBar: SATabBar = SATabBar.DEFAULT

    private val tabContainer: LinearLayout
    private val border: View
    private val cursor: View

    private val cursorWidthLazy = lazy { context.resources.getDimensionPixelSize(R.dimen.small_app_tab_bar_cursor_width) }
    private val cursorWidth by cursorWidthLazy


    /**
     * A BehaviorSubject replays the latest (previous, new) pair to each new subscriber. previous
     * is -1 on the first emitted selection.
     */
    private val tabSelectedSubject = BehaviorSubject.create<Pair<Int, Int>>()
    val tabSelectedObservable: Observable<Pair<Int, Int>>
        get() = tabSelectedSubject.asObservable()

    /**
     * -1 means nothing has been selected yet. Only selectTab assigns it.
     */
    var currentSelected: Int = -1


    init {
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.small_app_widget_tabbar, this, true)

        tabContainer = findViewById(R.id.tab_container)
        border = findViewById(R.id.border)
        cursor = findViewById(R.id.cursor)
    }

    fun updateTabBar(bar: SATabBar, selectedIndex: Int) {
        var tabChanged = false
        if (tabBar != bar) {
            // Top tabs use title views and bottom tabs use icon views, so a change of position
            // drops every old child rather than reusing a holder of the wrong kind.
            if (tabBar.position != bar.position) {
                tabContainer.removeAllViews()
            }
            // A deep copy is kept rather than the caller's object, so the next != check compares
            // against the configuration as it was applied.
            tabBar = bar.deepCopy()
            // setup tabbar
            if (bar.position == SATabBar.POSITION_TOP) {
                (border.layoutParams as LayoutParams).gravity = Gravity.BOTTOM
                (cursor.layoutParams as LayoutParams).gravity = Gravity.BOTTOM
                // The cursor is shown only for top bars, anchored to the bottom edge together with
                // the border.
                cursor.visibility = View.VISIBLE
                tabContainer.layoutParams.height =
                    resources.getDimensionPixelSize(R.dimen.small_app_tab_bar_top_height)
            } else {
                (border.layoutParams as LayoutParams).gravity = Gravity.TOP
                (cursor.layoutParams as LayoutParams).gravity = Gravity.TOP
                cursor.visibility = View.GONE
                tabContainer.layoutParams.height =
                    resources.getDimensionPixelSize(R.dimen.small_app_tab_bar_bottom_height)
            }
            // Falls back to the white resource for the background and the black resource for the
            // border.
            setBackgroundColor(context.parseColorOr(bar.backgroundColor, R.color.white))
            border.setBackgroundColor(
                context.parseColorOr(bar.borderStyle, R.color.black)
            )

            // fill tab
            val isBottomBar = bar.position == SATabBar.POSITION_BOTTOM
            bar.list.forEachIndexed { index, item ->
                val childAt = tabContainer.getChildAt(index)
                // A child at this index reuses its tagged holder. Otherwise a new, parentless view
                // is created, and it is appended further down.
                val tabItemHolder =
                    childAt?.tag as? TabItemHolder ?: TabItemHolder(
                        if (isBottomBar) ViewFactory.createIconView(
                            context
                        )
                        else ViewFactory.createTitleView(context), index
                    )
                val badgeText = item.realBadge
                if (badgeText != null) {
                    if (isBottomBar) {
                        tabItemHolder.title.text = item.text
                        tabItemHolder.badge.text = badgeText
                        tabItemHolder.badge.visibility = View.VISIBLE
                    } else {
                        // the badge sits right of the title, or at the end when it does not fit
                        post {
                            // This runs in post so the tab has been laid out and view.width is no
                            // longer 0. Example: tabWidth 200, title 80, badge text 12 plus 18
                            // padding gives badgeWidth 30. Since 30*2+80 <= 200, leftMargin is
                            // 100+40=140, just past the centred title. A 160-wide title gives 220
                            // > 200, so the badge goes to END.
                            val textWidth = tabItemHolder.title.paint.measureText(item.text)
                            val tabWidth = tabItemHolder.view.width

                            val padding = 6.dpToPx(context)
                            val badgeWidth = tabItemHolder.badge.paint.measureText(badgeText) + padding

                            val availableWidth =
                                if (textWidth >= tabWidth) tabWidth.toFloat() else textWidth

                            val lap = tabItemHolder.badge.layoutParams as LayoutParams
                            // The centred title leaves (tabWidth - availableWidth)/2 free on each
                            // side. Doubling badgeWidth checks whether the badge fits in the
                            // right-hand gap.
                            if (badgeWidth * 2 + availableWidth > tabWidth) {
                                lap.gravity = Gravity.END
                                lap.leftMargin = 0
                            } else {
                                lap.gravity = Gravity.NO_GRAVITY
                                lap.leftMargin = (tabWidth / 2 + availableWidth / 2).toInt()
                            }
                            tabItemHolder.title.text = item.text
                            tabItemHolder.badge.text = badgeText
                            tabItemHolder.badge.visibility = View.VISIBLE
                        }
                    }
                } else {
                    tabItemHolder.title.text = item.text
                    // INVISIBLE rather than GONE keeps the badge's space in the layout.
                    tabItemHolder.badge.visibility = View.INVISIBLE
                }
                // The dot is updated only for bottom bars. Top title views are never asked for it.
                if (isBottomBar) {
                    if (item.hasDot) {
                        tabItemHolder.dot.visibility = View.VISIBLE
                    } else {
                        tabItemHolder.dot.visibility = View.INVISIBLE
                    }
                }

                //ensure view is added once
                if (tabItemHolder.view.parent == null) {
                    tabContainer.addView(tabItemHolder.view)
                }
            }
            // This trims children beyond the new list size. Otherwise selectTab's forEachChild
            // would index tabBar.list past its end.
            if (tabContainer.childCount > bar.list.size) {
                tabContainer.removeViews(bar.list.size, tabContainer.childCount - bar.list.size)
            }
            // Colors and icons are applied right after a rebuild. tabChanged stops the selection
            // block below from applying them a second time.
            updateTabItems(bar, selectedIndex)
            visibility = View.VISIBLE
            tabChanged = true
        }

        // set the selected tab
        if (currentSelected != selectedIndex) {
            val isBottomBar = bar.position == SATabBar.POSITION_BOTTOM
            if (!tabChanged) {
                updateTabItems(bar, selectedIndex)
            }

            if (!isBottomBar) {
                // The cursor margin depends on width, which is 0 before the first layout, so the
                // update is deferred with post until then.
                if (ViewCompat.isLaidOut(this)) {
                    setCursorMargin(width, selectedIndex, bar.list.size)
                } else {
                    post {
                        setCursorMargin(width, selectedIndex, bar.list.size)
                    }
                }
            }
        }
    }

    private fun updateTabItems(bar: SATabBar, selectedIndex: Int) {
        val isBottomBar = bar.position == SATabBar.POSITION_BOTTOM
        bar.list.forEachIndexed { index, item ->
            val childAt = tabContainer.getChildAt(index)
            // The cast assumes that every list index already has a child tagged with a
            // TabItemHolder, as updateTabBar leaves it.
            val tabItemHolder =
                childAt.tag as TabItemHolder
            if (index == selectedIndex) {
                tabItemHolder.title.setTextColor(
                    context.parseColorOr(bar.selectedColor, R.color.pink)
                )
            } else {
                tabItemHolder.title.setTextColor(
                    context.parseColorOr(bar.color, R.color.black)
                )
            }

            if (isBottomBar) {
                if (index == selectedIndex) {
                    tabItemHolder.icon.setImageURI(Uri.parse("file://${item.selectedIconPath}"))
                } else {
                    tabItemHolder.icon.setImageURI(Uri.parse("file://${item.iconPath}"))
                }
            }
        }
    }

    private fun setCursorMargin(width: Int, selectedIndex: Int, tabCount: Int) {
        // Example: width 1080, 4 tabs, cursorWidth 60, selected index 2 gives itemWidth 270 and
        // margin 540+105=645, which centres the cursor under the third tab. Integer division drops
        // any remainder.
        val itemWidth = width / tabCount
        val newMargin = itemWidth * selectedIndex + (itemWidth - cursorWidth) / 2
        (cursor.layoutParams as LayoutParams).leftMargin = newMargin
        cursor.requestLayout()
    }


    fun selectTab(index: Int, animate: Boolean) {
        if (animate) {
            // The report runs on every animated call, even when reselecting the current tab. It
            // sends a 1-based position and needs the context to be a TabPageContainer. If
            // PageReporter.get returns null, nothing is reported.
            val item = tabBar.list[index]
            PageReporter.get((context as TabPageContainer).appInfo.clientID)?.apply {
                reportClick(
                    "mall.miniapp-window.tabbar.0.click",
                    "menu_name", item.text,
                    "menu_locat", (index + 1).toString(),
                    "menu_route", item.pagePath
                )
            }
        }
        // Reselecting the current tab changes no views and emits nothing.
        if (index != currentSelected) {
            val prevSelected = currentSelected
            currentSelected = index
            val isBottomBar = tabBar.position == SATabBar.POSITION_BOTTOM
            // This repeats updateTabItems' coloring and icon swap, but reads from the stored
            // tabBar instead of a passed-in bar.
            tabContainer.forEachChild { view, position ->
                val tabItemHolder =
                    view.tag as TabItemHolder
                val tabBarItem = tabBar.list[position]
                if (position == index) {
                    tabItemHolder.title.setTextColor(
                        context.parseColorOr(tabBar.selectedColor, R.color.pink)
                    )
                } else {
                    tabItemHolder.title.setTextColor(
                        context.parseColorOr(tabBar.color, R.color.black)
                    )
                }
                if (isBottomBar) {
                    if (position == index) {
                        tabItemHolder.icon.setImageURI(
                            Uri.parse(
                                "file://${tabBarItem.selectedIconPath}"
                            )
                        )
                    } else {
                        tabItemHolder.icon.setImageURI(Uri.parse("file://${tabBarItem.iconPath}"))
                    }
                }
            }
            if (!isBottomBar) {
                if (ViewCompat.isLaidOut(this)) {
                    setCursorMargin(width, index, tabBar.list.size)
                } else {
                    post {
                        setCursorMargin(width, index, tabBar.list.size)
                    }
                }
            }
            // Only animated (click-driven) selections are emitted. Programmatic calls change the
            // views silently.
            if (animate) {
                tabSelectedSubject.onNext(prevSelected to index)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // Completing the subject sends onCompleted to subscribers once the view leaves its window.
        tabSelectedSubject.onCompleted()
        super.onDetachedFromWindow()
    }
}
