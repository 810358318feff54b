/*
 * Shows one parent area's videos as a tabbed pager, with one page per sub-area plus a leading
 * "all" page. onCreate reads the area ids from the intent and asks the presenter for the
 * sub-areas, and showSubAreas builds the pager and tabs from the result. selectedAreaId follows
 * the current page through a page listener and through the tag dialog's listener, and it is passed
 * back to that dialog when the dialog opens. setLoading and refresh switch the loading view
 * between its spinner and its error state.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area


import com.bilibili.bililive.videoliveplayer.ui.live.area.SubAreaView
import com.bilibili.bililive.videoliveplayer.ui.live.area.AreaVideoListFragment
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import app.player.LiveHybridUriDispatcher
import app.player.BaseSearchSuggestionsFragment
import app.player.LiveLog
import common.R

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea
import com.bilibili.norraria.videoliveplayer.report.EventReporter
import com.bilibili.norraria.videoliveplayer.report.ReporterMap
import com.bilibili.norraria.videoliveplayer.report.tasks.LiveClickEventTask
import com.bilibili.norraria.videoliveplayer.ui.SearchableActivity
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportAreaEvent
import com.bilibili.bililive.videoliveplayer.ui.live.search.SearchFragment
import com.bilibili.norraria.videoliveplayer.ui.live.tag.LiveAllSubareaTagFragment
import app.player.ScreenUtils
import com.bilibili.magicasakura.widgets.TintAppBarLayout
import com.bilibili.magicasakura.widgets.TintImageView

import kotlin.jvm.JvmStatic

import tv.danmaku.android.log.BLog
import tv.danmaku.bili.widget.LoadingImageView
import tv.danmaku.bili.widget.PagerSlidingTabStrip

class LiveAreaVideoListActivity : SearchableActivity(), SubAreaView {

    /**
     * Area and parent area ids come from the intent, and a missing value falls back to 0.
     */
    private var parentAreaId: Long = 0L
    private var areaId: Long = 0L
    private val dp12: Int by lazy { ScreenUtils.dpToPx(this, 12f) }
    private val dp40: Int by lazy { ScreenUtils.dpToPx(this, 40f) }
    private var parentAreaName: String = ""
    private var subAreas: List<NorraRiaNewArea.SubArea>? = null
    /**
     * This area is the one handed to the tag dialog, and it is kept in step with the pager page.
     */
    private var selectedAreaId: Long = 0
    private lateinit var presenter: LiveAreaVideoListPresenter
    private val tagListener = object : LiveAllSubareaTagFragment.OnAreaSelected {
        override fun onAreaSelected(id: Long) {
            if (!isFinishing) {
                // The list holds the "all" entry at index 0, so the index found here is a pager
                // position; a null list gives 0 and an unknown id gives -1, and -1 leaves the page
                // unchanged.
                val index = if (subAreas != null) indexOfArea(subAreas!!, id) else 0
                if (index >= 0) {
                    findViewById<ViewPager>(R.id.pager).setCurrentItem(index, false)
                    selectedAreaId = id
                }
            }
        }
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, parentAreaName: String?, parentAreaId: Long, areaId: Long): Intent {
            return Intent(context, LiveAreaVideoListActivity::class.java).apply {
                putExtra("parent_area_name", parentAreaName)
                putExtra("parent_area_id", parentAreaId)
                putExtra("area_id", areaId)
            }
        }

        // Falls back to an int extra when no long extra was stored under the name
        private fun readLongExtra(intent: Intent, name: String, default: Long): Long {
            // If the value was stored as an int, getLongExtra returns the default, so the int
            // lookup recovers it: an int 7 gives 7. A result of 0 is replaced by the default.
            var areaId = intent.getLongExtra(name, default)
            if (areaId == default) {
                areaId = intent.getIntExtra(name, 0).toLong()
            }
            if (areaId == 0L) {
                areaId = default
            }
            return areaId
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This drops the presenter's reference to this activity once it is destroyed.
        presenter.view = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bili_live_activity_live_area_list)
        setDownloadVisible(false)
        setupToolbar()
        showBackButton()
        // Both ids are needed before loadSubAreas runs below, and it is given parentAreaId.
        areaId = readLongExtra(intent, "area_id", 0L)
        parentAreaId = readLongExtra(intent, "parent_area_id", 0L)
        parentAreaName = intent.getStringExtra("parent_area_name") ?: ""
        title = parentAreaName

        // The presenter gets this activity as its SubAreaView, and showSubAreas, setLoading and
        // refresh are that view's methods.
        presenter = LiveAreaVideoListPresenter(this)
        presenter.loadSubAreas(parentAreaId)
    }

    fun collapseAppBar() {
        findViewById<TintAppBarLayout>(R.id.app_bar).setExpanded(false, true)
    }

    override fun createSearchPanel(): BaseSearchSuggestionsFragment {
        return SearchFragment.findSearchFragment(this) ?: SearchFragment()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.live_area_menu, menu)
        // The rank item stays only when parentAreaId is 5 and is removed for every other area.
        if (parentAreaId != 5L) {
            menu?.removeItem(R.id.menu_rank)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.searchable_search -> {
                EventReporter.report(LiveClickEventTask.Builder().setImmediately(true)
                        .setParams(ReporterMap.create().addParams("page", title))
                        .setEventId("areashow_search_click").build())
            }
            R.id.menu_rank -> {
                val params = ReporterMap()
                params.addParams("area_id", parentAreaId)
                LiveClickEventTask.Builder()
                        .setEventId("live_area_rankbtn_click")
                        .setParams(params, true)
                        .build().report()

                LiveHybridUriDispatcher("https://live.example/p/html/live-app-rank/?is_live_webview=1&nav=vitality&parent_id=5")
                        .tryOpen(this)
            }
        }
        // Both cases only report or navigate, and then fall through so the base class still
        // handles the item.
        return super.onOptionsItemSelected(item)
    }

    override fun showSubAreas(subAreas: List<NorraRiaNewArea.SubArea>?) {
        // The list is stored before the null check, so a null result also clears any list held
        // earlier.
        this.subAreas = subAreas
        if (null == subAreas) {
            return
        }
        val allSubArea = NorraRiaNewArea.SubArea(0, getString(R.string.live_tags_all), parentAreaId)
        (subAreas as MutableList).add(0, allSubArea)

        // For the list [all(0), A(11), B(12)], an areaId of 12 gives 2, 0 gives 0, and 99 gives
        // -1.
        val selectedAreaIndex = indexOfArea(subAreas, areaId)
        val adapter = AreaPagerAdapter(supportFragmentManager)
        adapter.setInitialPosition(selectedAreaIndex)
        adapter.setSubAreas(subAreas)
        findViewById<ViewPager>(R.id.pager).adapter = adapter
        findViewById<PagerSlidingTabStrip>(R.id.tabs).setViewPager(findViewById(R.id.pager))
        // Subtracting one counts only the real sub-areas and leaves out the added "all" entry.
        initAllTagMenu(subAreas.size - 1)
        // The selection starts from the area the activity was opened with, or from the "all"
        // entry when that area is not in the list.
        selectedAreaId = if (selectedAreaIndex >= 0) areaId else 0L
        // Indexes 0 and -1 leave the pager on its first page.
        if (selectedAreaIndex > 0) {
            findViewById<ViewPager>(R.id.pager).setCurrentItem(selectedAreaIndex)
        }

        findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                val list = this@LiveAreaVideoListActivity.subAreas
                if (list != null && position < list.size) {
                    selectedAreaId = list[position].id
                }
            }

        })
    }


    /**
     * The click handler opens the sub-area tag dialog with the current selection, and the count
     * decides whether the button that opens it shows.
     */
    private fun initAllTagMenu(size: Int) {
        if (LiveLog.isLevelEnabled(3)) BLog.i("LiveAreaVideoListActivity", "initAllTagMenu size = $size")
        findViewById<TintImageView>(R.id.menu_all_tag).setOnClickListener {
            reportAreaEvent("area_more_click", parentAreaId)
            val allTagDialog = supportFragmentManager.findFragmentByTag("LiveAllSubareaTagFragment")
            // A second click while the dialog is already added does not stack a second copy.
            if (allTagDialog == null || !allTagDialog.isAdded) {
                val tagFragment = supportFragmentManager.beginTransaction()
                val dialog = LiveAllSubareaTagFragment.newInstance(parentAreaId, selectedAreaId, parentAreaName)
                dialog.listener = tagListener
                // commitAllowingStateLoss lets the commit go through even after the activity's
                // state has been saved.
                tagFragment.add(dialog, "LiveAllSubareaTagFragment")
                        .commitAllowingStateLoss()
            } else if (LiveLog.isLevelEnabled(3)) {
                BLog.i("SHOW_FRAGMENT", "showFragmentSafely failed for (fragment != null && fragment.isAdded)")
            }
        }

        // With more than 3 real sub-areas the button shows, and the tabs get a 40dp right padding
        // to leave room for it.
        if (size > 3) {
            setAllTagVisibility(View.VISIBLE)
            findViewById<PagerSlidingTabStrip>(R.id.tabs).setPadding(dp12, 0, dp40, 0)
        } else {
            setAllTagVisibility(View.GONE)
            findViewById<PagerSlidingTabStrip>(R.id.tabs).setPadding(dp12, 0, 0, 0)
        }
    }

    private fun setAllTagVisibility(visibility: Int) {
        findViewById<TintImageView>(R.id.menu_all_tag).visibility = visibility
        findViewById<ImageView>(R.id.shadow).visibility = visibility
    }

    /**
     * The index of the first entry whose id matches is returned, or -1 when no entry matches.
     */
    private fun indexOfArea(subAreas: List<NorraRiaNewArea.SubArea>, areaId: Long): Int {
        subAreas.forEachIndexed { index, area ->
            if (areaId == area.id) {
                return index
            }
        }
        return -1
    }

    override fun setLoading(loading: Boolean) {
        // While loading, the tab strip is hidden and the loading view spins; when loading ends,
        // the reverse happens.
        if (loading) {
            findViewById<PagerSlidingTabStrip>(R.id.tabs).visibility = View.GONE
            findViewById<LoadingImageView>(R.id.loading).visibility = View.VISIBLE
            findViewById<LoadingImageView>(R.id.loading).startLoading()
        } else {
            findViewById<PagerSlidingTabStrip>(R.id.tabs).visibility = View.VISIBLE
            findViewById<LoadingImageView>(R.id.loading).visibility = View.GONE
            findViewById<LoadingImageView>(R.id.loading).stopLoading()
        }
    }

    /**
     * This leaves the loading view visible in its error state.
     */
    override fun refresh() {
        findViewById<LoadingImageView>(R.id.loading).visibility = View.VISIBLE
        findViewById<LoadingImageView>(R.id.loading).showError()
    }

    /**
     * The adapter builds one video list fragment per sub-area entry, with titles taken from the
     * entry names.
     */
    private class AreaPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        private var subAreas: List<NorraRiaNewArea.SubArea> = emptyList()
        private var initialPosition = -1

        fun setSubAreas(subAreas: List<NorraRiaNewArea.SubArea>) {
            this.subAreas = subAreas
        }

        fun setInitialPosition(position: Int) {
            this.initialPosition = position
        }

        override fun getItem(position: Int): Fragment {
            val area = subAreas[position]
            // The third argument is true only for the "all" entry, whose id is 0.
            return AreaVideoListFragment.newInstance(area.id, area.parent_id, area.id == 0L)
        }

        // When starting on a later page, the first page must not be reported as visible
        override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
            super.setPrimaryItem(container, position, obj)
            // Resetting initialPosition to -1 makes this happen once, so later primary calls for
            // page 0 leave its hint alone.
            if (position == 0 && initialPosition > 0) {
                val fragment = obj as Fragment
                fragment.userVisibleHint = false
                initialPosition = -1
            }
        }

        override fun getCount(): Int {
            return subAreas.size
        }


        override fun getPageTitle(position: Int): CharSequence? {
            return subAreas[position].name
        }

        /**
         * Returning null means no page fragment state is saved by this adapter.
         */
        override fun saveState(): Parcelable? {
            return null
        }
    }
}
