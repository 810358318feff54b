/*
 * A three-tab sort header that inflates a fixed layout, binds three clickable areas, labels and
 * icons by position, and cycles each tab through none, descending and ascending states. setTabs
 * must run before any click, selectTab or setCurrentTab, because tabs is lateinit and all three
 * index into it. setTabs also gives each Tab its position, which updateTabView uses to find that
 * tab's views. Selecting one tab resets all others to none and reports the chosen tab to the
 * registered listener.
 */
package com.bilibili.music.app.ui.menus.menulist

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bilibili.music.app.ui.view.DayNightImageView
import resources.R

class MenuSortView : FrameLayout, View.OnClickListener {

    companion object {
        // Sort states stored in Tab.sortState
        private const val SORT_STATE_ASC = 0
        private const val SORT_STATE_DESCENDING = 1
        private const val SORT_STATE_NONE = 2
    }

    /**
     * Holds a label and a value set by the caller; sortState and index are mutable and are
     * parcelled after name and value.
     */
    class Tab(val name: String, val value: Int) : Parcelable {
        companion object CREATOR : Parcelable.Creator<Tab> {
            override fun createFromParcel(parcel: Parcel): Tab {
                return Tab(
                        parcel = parcel
                )
            }

            override fun newArray(size: Int): Array<Tab?> {
                return arrayOfNulls(
                        size = size
                )
            }
        }

        var sortState: Int = SORT_STATE_NONE
        var index: Int = 0

        /**
         * Fields are read in the order writeToParcel writes them: name, value, sortState, index. A
         * null name makes readString()!! throw.
         */
        constructor(parcel: Parcel) : this(
                name = parcel.readString()!!,
                value = parcel.readInt()
        ) {
            sortState = parcel.readInt()
            index = parcel.readInt()
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            parcel.writeInt(value)
            parcel.writeInt(sortState)
            parcel.writeInt(index)
        }

        override fun describeContents(): Int {
            return 0
        }
    }

    private lateinit var tabs: Array<Tab>

    private val tabAreas: Array<View>

    private val tabTexts: Array<TextView>

    private val tabIcons: Array<DayNightImageView>

    private var listener: OnSortTabClickListener? = null

    private var currentIndex = 0

    constructor(context: Context) : this(
            context = context,
            attrs = null
    )

    constructor(context: Context, attrs: AttributeSet?) : this(
            context = context,
            attrs = attrs,
            defStyleAttr = 0
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
            context,
            attrs,
            defStyleAttr
    ) {
        LayoutInflater.from(context)
                .inflate(
                        R.layout.music_layout_menu_page_sort_header,
                        this
                )

        tabAreas = arrayOf(
                findViewById(R.id.tab1_area),
                findViewById(R.id.tab2_area),
                findViewById(R.id.tab3_area)
        )

        tabTexts = arrayOf(
                findViewById(R.id.tv_tab1),
                findViewById(R.id.tv_tab2),
                findViewById(R.id.tv_tab3)
        )

        tabIcons = arrayOf(
                findViewById(R.id.iv_tab1),
                findViewById(R.id.iv_tab2),
                findViewById(R.id.iv_tab3)
        )

        tabAreas.forEach { it.setOnClickListener(this) }
    }

    fun setTabs(tabs: Array<Tab>) {
        this.tabs = tabs
        // The loop runs over the three views, so the array needs at least three tabs or tabs[i]
        // throws. Extra tabs get no view and keep index 0.
        for (i in 0 until tabTexts.size) {
            tabTexts[i].text = tabs[i].name
            tabs[i].index = i
        }
    }

    override fun onClick(v: View?) {
        // indexOf gives -1 for a view that is not one of the three areas, and selectTab then
        // returns at once. A null view throws at v!!.
        val index = tabAreas.indexOf(v!!)
        selectTab(index)
    }

    fun selectTab(index: Int) {
        // Only 0 to 2 match a tab view.
        if (index < 0 || index > 2) return
        for (i in tabs.indices) {
            val tab = tabs[i]
            if (index == i) {
                // The first click on a tab sets descending, and later clicks toggle between the
                // two directions: 2 becomes 1, then 0, then 1.
                when (tab.sortState) {
                    SORT_STATE_NONE -> tab.sortState = SORT_STATE_DESCENDING
                    SORT_STATE_DESCENDING -> tab.sortState = SORT_STATE_ASC
                    SORT_STATE_ASC -> tab.sortState = SORT_STATE_DESCENDING
                }
            } else {
                tab.sortState = SORT_STATE_NONE
            }
            // Every tab is redrawn, so the tab that was active before loses its selected look.
            updateTabView(tab)
        }
        currentIndex = index
        // Fires on every selection, including repeat clicks on the same tab.
        listener?.onSortTabClick(index, tabs[index])
    }

    private fun updateTabView(tab: Tab) {
        // The label is selected for either direction. The icon falls back to the normal image for
        // none or any other value.
        tabTexts[tab.index].isSelected = tab.sortState != SORT_STATE_NONE
        when (tab.sortState) {
            SORT_STATE_ASC -> tabIcons[tab.index].setImageResource(R.drawable.music_icon_sort_asc)
            SORT_STATE_DESCENDING -> tabIcons[tab.index].setImageResource(R.drawable.music_icon_sort_desc)
            else -> tabIcons[tab.index].setImageResource(R.drawable.music_icon_sort_normal)
        }
    }

    fun setCurrentTab(tab: Tab) {
        val lastTab = tabs[currentIndex]
        // A tab with the same index and sortState as the current one changes nothing and gives no
        // listener call.
        if (lastTab.index != tab.index || lastTab.sortState != tab.sortState) {
            lastTab.sortState = SORT_STATE_NONE
            // The Tab passed in replaces the stored one, so later selectTab calls change the
            // caller's instance.
            tabs[tab.index] = tab
            currentIndex = tab.index
            tabs.forEach {
                updateTabView(it)
            }
            listener?.onSortTabClick(tab.index, tab)
        }
    }

    fun setOnSortTabClickListener(listener: OnSortTabClickListener) {
        this.listener = listener
    }

    interface OnSortTabClickListener {
        fun onSortTabClick(index: Int, tab: Tab)
    }
}
