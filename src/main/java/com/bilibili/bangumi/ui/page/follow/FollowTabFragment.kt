/*
 * Hosts a three-page pager of follow lists (want, watching, watched) under a row of tab buttons, a
 * manager button that toggles an edit mode, and a bottom bar for select-all and for moving
 * selected items to one of the other two statuses. The start page comes from the fragment
 * arguments in onCreate; onViewCreated binds the views, subscribes to the view model, builds the
 * adapter that a subclass fills in setupPager, and selects the tab. Clicks drive tab changes and
 * editing, while LiveData events from BangumiFollowViewModel enter edit mode and enable or dim the
 * buttons. The bottom bar is shifted as the enclosing AppBarLayout scrolls, and the visible page
 * fragment is found by tag through the child fragment manager. Tab positions 0, 1 and 2 map to
 * follow status codes 1, 2 and 3.
 */
package com.bilibili.bangumi.ui.page.follow

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.player.BangumiHelper
import app.player.CallbackRegistry
import app.player.GrayscaleFilter
import app.player.ItemPagerAdapter2
import app.player.ResourceIds2
import app.player.ThemeUtils

import com.bilibili.bangumi.logic.page.follow.BangumiFollowViewModel
import com.bilibili.bangumi.ui.widget.DisableSlideViewPager
import com.bilibili.lib.ui.BaseFragment

/**
 * Subclasses supply the pages through setupPager and react to tab clicks through onTabChanged;
 * this class handles clicks, app bar offsets and CallbackRegistry events itself.
 */
abstract class FollowTabFragment : BaseFragment(), AppBarLayout.OnOffsetChangedListener, View.OnClickListener,
    CallbackRegistry.Listener {
    companion object {
        /**
         * Argument key whose value ("will", "watching" or "watched") picks the starting page; a
         * missing key reads as UNKNOW.
         */
        private const val SUB_TAB = "fav_sub_tab"
        /**
         * These tab constants also serve as pager positions, because setCurrentTab assigns them
         * straight to viewPager.currentItem.
         */
        private const val WANT_TAB = 0
        private const val WATCHING_TAB = 1
        private const val WATCHED_TAB = 2
        private const val WANT = "will"
        private const val WATCHING = "watching"
        private const val WATCHED = "watched"
        private const val UNKNOW = "unknow"
    }

    /**
     * Recreated on every onViewCreated; subclasses read it inside setupPager to add their pages.
     */
    protected var pagerAdapter: ItemPagerAdapter2? = null
        private set
    private var headerLayout: ConstraintLayout? = null

    private var lineView: View? = null

    private var wantSeeTab: TextView? = null

    private var watchingTab: TextView? = null

    private var seenTab: TextView? = null

    private var managerTab: TextView? = null

    private var viewPager: DisableSlideViewPager? = null

    private var bottomLayout: ConstraintLayout? = null

    private var checkBox: ImageView? = null
    private var selectLayout: View? = null
    private var placeholder1Tab: TextView? = null
    private var placeholder2Tab: TextView? = null

    private var subTab: String? = null
    /**
     * Starts on the watching tab unless the arguments name another one.
     */
    private var currentTab = WATCHING_TAB

    /**
     * Called after pagerAdapter is created and before it is attached to the pager, so pages added
     * here are present when the pager first binds.
     */
    abstract fun setupPager()

    /**
     * Called on a tab click before setCurrentTab runs, so currentTab still holds the previous tab
     * during the call.
     */
    abstract fun onTabChanged(position: Int)

    private var viewModel: BangumiFollowViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(BangumiFollowViewModel::class.java)
        // With no arguments at all subTab is null, which is not UNKNOW, so the when below falls to
        // else and picks watching; with "watched" it picks position 2.
        subTab = arguments?.getString(SUB_TAB, UNKNOW)
        if (subTab != UNKNOW)
        currentTab = when (subTab) {
            WANT -> WANT_TAB
            WATCHING -> WATCHING_TAB
            WATCHED -> WATCHED_TAB
            else -> WATCHING_TAB
        }
        // Stays registered until onDestroy; before the first onViewCreated the view fields are
        // null and onEvent's safe calls do nothing.
        CallbackRegistry.getInstance().register(this)
    }

    /**
     * Re-reads the theme colors at call time and applies them to the bottom bar, the manager
     * button and the two move buttons only.
     */
    override fun onEvent() {
        bottomLayout?.setBackgroundColor(
                ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.daynight_color_view_background2)
        )
        managerTab?.setTextColor(ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.bangumi_text_secondary))
        placeholder1Tab?.setTextColor(ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.bangumi_text_secondary))
        placeholder2Tab?.setTextColor(ThemeUtils.getThemeColor(context, ResourceIds2.ColorIds.bangumi_text_secondary))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(ResourceIds2.LayoutIds.bangumi_fragment_follow_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // LiveData only delivers to a started owner, so the view lookups below finish before any
        // observer touches these fields.
        observeViewModel()
        headerLayout = view.findViewById(ResourceIds2.Id.layout_header)
        lineView = view.findViewById(ResourceIds2.Id.view_line)
        wantSeeTab = view.findViewById(ResourceIds2.Id.tv_want_see)
        watchingTab = view.findViewById(ResourceIds2.Id.tv_watching)
        seenTab = view.findViewById(ResourceIds2.Id.tv_seen)
        managerTab = view.findViewById(ResourceIds2.Id.tv_manager)
        viewPager = view.findViewById(ResourceIds2.Id.vp)
        bottomLayout = view.findViewById(ResourceIds2.Id.layout_manager_bottom)
        checkBox = view.findViewById(ResourceIds2.Id.cb_select)
        selectLayout = view.findViewById(ResourceIds2.Id.ll_select)
        placeholder1Tab = view.findViewById(ResourceIds2.Id.tv_placeholder_1)
        placeholder2Tab = view.findViewById(ResourceIds2.Id.tv_placeholder_2)
        registerOffsetListener()
        pagerAdapter = ItemPagerAdapter2(activity, childFragmentManager)
        setupPager()
        // A limit of 2 keeps all three pages alive, so every page fragment stays reachable by tag
        // for getCurrentFragment and refreshFragments.
        viewPager?.offscreenPageLimit = 2
        viewPager?.adapter = pagerAdapter
        // Runs after the adapter is attached so the pager position takes effect.
        setCurrentTab(currentTab)
        wantSeeTab?.setOnClickListener(this)
        watchingTab?.setOnClickListener(this)
        seenTab?.setOnClickListener(this)
        managerTab?.setOnClickListener(this)
        placeholder1Tab?.setOnClickListener(this)
        placeholder2Tab?.setOnClickListener(this)
        // The tag marks the button's non-edit state; onClick reads it to choose between starting
        // an edit and cancelling one.
        managerTab?.setTag("manager")
        selectLayout?.setOnClickListener(this)
    }

    private fun observeViewModel() {
        // A new view brings new observers, so those of the old view go first.
        viewModel?.stateEvent?.removeObservers(this)
        viewModel?.refreshEvent?.removeObservers(this)
        viewModel?.followResult?.removeObservers(this)
        viewModel?.tabChange?.removeObservers(this)
        // A null value counts as unchecked.
        viewModel?.stateEvent?.observe(this, Observer<Boolean> {
            checkBox?.isSelected = it == true
        })
        // True enters edit mode; in both cases the manager button is re-enabled, undoing the
        // dimming onClick applied while the page started editing.
        viewModel?.refreshEvent?.observe(this, Observer<Boolean> {
            if (it == true) {
                enterEditMode()
                setManagerDisabled(false)
            } else {
                setManagerDisabled(false)
            }
        })
        // The pair carries a status code and whether managing is allowed; it is ignored unless the
        // code matches the current tab, e.g. (3, false) dims the manager only on the watched tab.
        viewModel?.followResult?.observe(this, Observer<Pair<Int, Boolean>> {
            if (it != null && it.first == getStatusCode()) {
                managerTab?.apply {
                    isClickable = it.second
                    alpha = if (it.second) 1f else 0.5f
                }
            }
        })
        // Second value 0 dims both the move buttons and select-all; first value 0 with a nonzero
        // second dims only the move buttons; otherwise all are enabled. For (0, 5) the move
        // buttons are dimmed and select-all stays usable.
        viewModel?.tabChange?.observe(this, Observer<Pair<Int, Int>> {
            it?.let {
                if (it.second == 0) {
                    setPlaceholdersDisabled(true)
                    setSelectDisabled(true)
                } else {
                    if (it.first == 0) {
                        setPlaceholdersDisabled(true)
                        setSelectDisabled(false)
                    } else {
                        setPlaceholdersDisabled(false)
                        setSelectDisabled(false)
                    }

                }
            }
        })
    }

    /**
     * Leaving the user's view always ends edit mode, so a hidden page never keeps its selection
     * state.
     */
    override fun setUserVisibleCompat(isVisibleToUser: Boolean) {
        super.setUserVisibleCompat(isVisibleToUser)
        if (!isVisibleToUser) {
            exitEditMode()
        }
    }

    override fun onClick(view: View?) {
        when {
            view == wantSeeTab -> {
                onTabChanged(WANT_TAB)
                setCurrentTab(WANT_TAB)
            }
            view == watchingTab -> {
                onTabChanged(WATCHING_TAB)
                setCurrentTab(WATCHING_TAB)
            }
            view == seenTab -> {
                onTabChanged(WATCHED_TAB)
                setCurrentTab(WATCHED_TAB)
            }
            view == managerTab -> {
                // In the "manager" state the button is dimmed and the page is asked to start
                // editing; the edit UI itself appears only when refreshEvent later delivers true.
                if (managerTab?.tag == "manager") {
                    setManagerDisabled(true)
                    getCurrentFragment()?.startEditing()
                } else {
                    exitEditMode()
                }
            }
            view == selectLayout -> {
                // Flips the check box first, then passes its new state to the page and hands the
                // box and the dark-theme flag to GrayscaleFilter.setDimmed.
                checkBox?.let {
                    it.isSelected = !it.isSelected
                    getCurrentFragment()?.setSelectAll(it.isSelected)
                    GrayscaleFilter.setDimmed(it, BangumiHelper.isDarkTheme(activity))
                }
            }
            view == placeholder1Tab -> {
                // The tag holds the status code set by updatePlaceholderText when edit mode began;
                // moveItems gets it with a callback that leaves edit mode.
                val target = placeholder1Tab?.tag as Int
                getCurrentFragment()?.moveItems(target) {
                    exitEditMode()
                }
            }
            view == placeholder2Tab -> {
                val target = placeholder2Tab?.tag as Int
                getCurrentFragment()?.moveItems(target) {
                    exitEditMode()
                }
            }
        }
    }

    /**
     * Keeps currentTab, subTab, the pager position and the tab buttons' selected state in step; an
     * unknown type maps subTab to watching but is still passed to the pager.
     */
    private fun setCurrentTab(type: Int) {
        currentTab = type
        subTab = when (type) {
            WANT_TAB -> WANT
            WATCHING_TAB -> WATCHING
            WATCHED_TAB -> WATCHED
            else -> WATCHING
        }
        viewPager?.currentItem = type
        wantSeeTab?.isSelected = type == WANT_TAB
        watchingTab?.isSelected = type == WATCHING_TAB
        seenTab?.isSelected = type == WATCHED_TAB
    }


    /**
     * Locking the tabs keeps the page from changing during an edit, and pull-to-refresh on the
     * page is switched off until exitEditMode.
     */
    private fun enterEditMode() {
        managerTab?.text = getString(ResourceIds2.Strings.bangumi_common_cancel)
        managerTab?.tag = "cancel"
        setTabsDisabled(true)
        getCurrentFragment()?.setEditMode(true)
        getCurrentFragment()?.swipeRefreshLayout?.isEnabled = false
        bottomLayout?.visibility = View.VISIBLE
        updatePlaceholderText()
    }

    /**
     * INVISIBLE, not GONE, keeps the bottom bar's layout space; select-all is cleared in both the
     * check box and the page.
     */
    private fun exitEditMode() {
        managerTab?.text = getString(ResourceIds2.Strings.bangumi_fav_manager)
        managerTab?.tag = "manager"
        setTabsDisabled(false)
        getCurrentFragment()?.setEditMode(false)
        getCurrentFragment()?.swipeRefreshLayout?.isEnabled = true
        bottomLayout?.visibility = View.INVISIBLE
        checkBox?.isSelected = false
        getCurrentFragment()?.setSelectAll(false)
    }

    /**
     * Half alpha plus not clickable is the disabled look used by every set...Disabled helper here.
     */
    private fun setTabsDisabled(disabled: Boolean) {
        if (disabled) {
            wantSeeTab?.apply {
                alpha = 0.5f
                isClickable = false
            }
            watchingTab?.apply {
                alpha = 0.5f
                isClickable = false
            }
            seenTab?.apply {
                alpha = 0.5f
                isClickable = false
            }
        } else {
            wantSeeTab?.apply {
                alpha = 1f
                isClickable = true
            }
            watchingTab?.apply {
                alpha = 1f
                isClickable = true
            }
            seenTab?.apply {
                alpha = 1f
                isClickable = true
            }
        }
    }

    private fun setPlaceholdersDisabled(disabled: Boolean) {
        if (disabled) {
            placeholder1Tab?.isClickable = false
            placeholder2Tab?.isClickable = false
            placeholder1Tab?.alpha = 0.5f
            placeholder2Tab?.alpha = 0.5f
        } else {
            placeholder1Tab?.isClickable = true
            placeholder2Tab?.isClickable = true
            placeholder1Tab?.alpha = 1f
            placeholder2Tab?.alpha = 1f
        }

    }

    private fun setSelectDisabled(disabled: Boolean) {
        if (disabled) {
            selectLayout?.isClickable = false
            selectLayout?.alpha = 0.5f
            checkBox?.setBackgroundResource(ResourceIds2.Drawable2.bangumi_ic_check_forbiden_rect)
        } else {
            selectLayout?.isClickable = true
            selectLayout?.alpha = 1f
            checkBox?.setBackgroundResource(ResourceIds2.Drawable2.bangumi_follow_item_checkbox_bg)
        }
    }

    private fun setManagerDisabled(disabled: Boolean) {
        if (disabled) {
            managerTab?.isClickable = false
            managerTab?.alpha = 0.5f
        } else {
            managerTab?.isClickable = true
            managerTab?.alpha = 1f
        }
    }

    // Each tag holds the follow status the selected items are moved to (1 want, 2 watching, 3 watched)
    private fun updatePlaceholderText() {
        // Reads the pager's position, not currentTab; any other position leaves the labels and
        // tags as they were. On the watching tab, for example, the buttons move items to want (1)
        // and watched (3).
        when (viewPager?.currentItem) {
            WANT_TAB -> {
                placeholder1Tab?.text = context?.getString(ResourceIds2.Strings.bangumi_follow_move_item_watching)
                placeholder1Tab?.tag = 2
                placeholder2Tab?.text = context?.getString(ResourceIds2.Strings.bangumi_follow_move_item_watched)
                placeholder2Tab?.tag = 3
            }
            WATCHING_TAB -> {
                placeholder1Tab?.text = context?.getString(ResourceIds2.Strings.bangumi_follow_move_item_want)
                placeholder1Tab?.tag = 1
                placeholder2Tab?.text = context?.getString(ResourceIds2.Strings.bangumi_follow_move_item_watched)
                placeholder2Tab?.tag = 3
            }
            WATCHED_TAB -> {
                placeholder1Tab?.text = context?.getString(ResourceIds2.Strings.bangumi_follow_move_item_want)
                placeholder1Tab?.tag = 1
                placeholder2Tab?.text = context?.getString(ResourceIds2.Strings.bangumi_follow_move_item_watching)
                placeholder2Tab?.tag = 2
            }
        }
    }

    /**
     * Builds the page tag from the pager id and the adapter item at the current position; returns
     * null when there is no pager or the found fragment is not a FollowListFragment.
     */
    fun getCurrentFragment(): FollowListFragment? {
        viewPager?.also {
            return childFragmentManager.findFragmentByTag(
                    ItemPagerAdapter2.makeFragmentTag(ResourceIds2.Id.vp, pagerAdapter?.getItemAt(it.currentItem))) as? FollowListFragment
        }
        return null
    }

    /**
     * Reloads every page that can be found by tag; fragments of other types are skipped.
     */
    private fun refreshFragments() {
        pagerAdapter?.apply {
            for (i in 0 until count) {
                val fragment = childFragmentManager.findFragmentByTag(
                    ItemPagerAdapter2.makeFragmentTag(ResourceIds2.Id.vp, getItemAt(i))
                )
                if (fragment is FollowListFragment) {
                    fragment.reload()
                }
            }
        }
    }

    private fun registerOffsetListener() {
        findAppBarLayout()?.let {
            it.addOnOffsetChangedListener(this)
        }

    }

    override fun onOffsetChanged(appBarLayout: AppBarLayout, i: Int) {
        // The offset runs from 0 when expanded to -totalScrollRange when collapsed, so with a
        // range of 200 the bar sits at -200 when expanded and at 0 when collapsed.
        bottomLayout?.translationY = (-appBarLayout.totalScrollRange - i).toFloat()
    }


    /**
     * Walks up the parent chain to the first CoordinatorLayout and returns its first direct
     * AppBarLayout child; returns null if that layout has none or the chain ends at a parent that
     * is not a View.
     */
    private fun findAppBarLayout(): AppBarLayout? {
        var view: View? = getView()
        do {
            val parent = view?: return null
            val children = parent.parent?:return null
            view = children as? View
            if (view is CoordinatorLayout) {
                val count = view.childCount
                for (i in 0 until count) {
                    if (view.getChildAt(i) is AppBarLayout) {
                        return view.getChildAt(i) as AppBarLayout
                    }
                }
                return null
            }
        } while (true)
    }

    /**
     * These codes match the follow status codes in followResult and in the move-button tags.
     */
    private fun getStatusCode(): Int {
        return when (currentTab) {
            WANT_TAB -> 1
            WATCHING_TAB -> 2
            WATCHED_TAB -> 3
            else -> 2
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 1001 reloads all pages; other codes are ignored.
            1001 -> {
                refreshFragments()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removal depends on the same parent walk reaching the AppBarLayout that
        // registerOffsetListener used.
        findAppBarLayout()?.also {
            it.removeOnOffsetChangedListener(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate.
        CallbackRegistry.getInstance().unregister(this)
    }


    /**
     * Writes the type and status into the page fragment's arguments at construction, and the
     * fragment itself serves as the factory the adapter asks for.
     */
    class FollowPagerItem(private val type: Int, private val status: Int, private val fragment: FollowListFragment) :
            ItemPagerAdapter2.PageItem {
        init {
            val args = Bundle()
            args.putInt("status", status)
            args.putInt("type", type)
            fragment.arguments = args
        }

        override fun getFragmentFactory(): ItemPagerAdapter2.FragmentFactory {
            return fragment
        }

        override fun getId(): Int {
            // Combines type and status, e.g. type 1 with status 3 gives 13; the pairs stay
            // distinct while status is between 0 and 9.
            return type * 10 + status
        }

        override fun getTitle4(context: Context?): CharSequence {
            // Pages carry no titles; the header buttons stand in for tab labels.
            return ""
        }
    }
}
