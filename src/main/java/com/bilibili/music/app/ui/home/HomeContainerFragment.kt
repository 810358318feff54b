/*
 * Builds the music home screen: its own toolbar with a back button, an optional search action, and
 * a ViewPager of DynamicHomePageFragment pages with a tab strip. onViewCreated links the adapter
 * to the pager and the pager to the strip before it requests the tab list, so a single default
 * page shows at first. The request's result or error both go through applyTabs, which fills the
 * shared tab list and refreshes the adapter and the strip. The getters for the current position,
 * tab id and title read the pager's current page against that same list. onDestroyView cancels the
 * request and resets the view lookups.
 */
package com.bilibili.music.app.ui.home

import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import app.player.ApiCall
import app.player.AppResources11
import app.player.PageOpener
import app.player.StatusBarUtils
import app.player.TeenagerModeManager
import app.player.ThemeUtils

import com.bilibili.lib.ui.BaseAppCompatActivity
import com.bilibili.lib.ui.UiResources
import com.bilibili.music.app.base.rx.RxApiUtils
import com.bilibili.music.app.base.rx.RxSchedulers
import com.bilibili.music.app.base.statistic.DataStatistics
import com.bilibili.music.app.context.MusicFragment
import com.bilibili.music.app.domain.ServiceFactory
import com.bilibili.music.app.domain.home.v2.HomePageV2
import com.bilibili.music.app.ui.search.SearchResultPager
import com.bilibili.okretro.GeneralResponse

import retrofit2.http.BaseUrl
import retrofit2.http.GET

import rx.Subscription
import rx.functions.Action1

import tv.danmaku.bili.widget.PagerSlidingTabStrip

@Suppress("ALL")
class HomeContainerFragment : MusicFragment(), HomeContainer {

    /**
     * Looked up on first access and then cached until onDestroyView; view!! throws if this is read
     * before the view exists.
     */
    private var tabViewLazy: Lazy<PagerSlidingTabStrip> = lazy { view!!.findViewById<PagerSlidingTabStrip>(AppResources11.IdRes2.tabs) }
    /**
     * Same lookup as tabViewLazy; both are vars so onDestroyView can swap in fresh Lazy instances.
     */
    private var pagerViewLazy: Lazy<ViewPager> = lazy { view!!.findViewById<ViewPager>(AppResources11.IdRes2.pager) }
    /**
     * A val built on childFragmentManager, so the same adapter is reused when the view is
     * recreated, and its pages belong to this fragment.
     */
    private val pagerAdapterLazy: Lazy<HomeAdapter> = lazy { HomeAdapter(childFragmentManager) }
    private val appBarLayoutLazy: Lazy<View> = lazy { view!!.findViewById<View>(AppResources11.IdRes2.appbar_layout) }
    /**
     * Shared by the adapter and the current-tab getters; stays empty unless a load returns more
     * than one tab.
     */
    private val tabListLazy: Lazy<ArrayList<HomePageV2.Tab>> = lazy { ArrayList<HomePageV2.Tab>() }

    /**
     * Assigned in onViewCreated and read in onDestroyView, so the view must have been created
     * first or the lateinit read throws.
     */
    private lateinit var mSubscription: Subscription

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout supplies its own toolbar, which onViewCreated installs as the action bar.
        setShowToolbar(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The status bar is tinted with the theme's primary color only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val activity = activity!!
            StatusBarUtils.applyStatusBarTint(activity, ThemeUtils.getThemeAttrColor(activity!!, UiResources.AttrRes.colorPrimary))
        }
    }

    override fun createContentView(inflater: LayoutInflater, container: FrameLayout): View {
        val view = inflater.inflate(AppResources11.LayoutRes2.music_fragment_home_container, container, false)
        return view
    }

    override fun shouldShowLoadingView(): Boolean {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)

        // The tab list is still empty here, so the adapter reports one page with the default title
        // until tabs arrive.
        mPagerView.adapter = mPagerAdapte
        mTabView.setViewPager(mPagerView)
        mPagerAdapte.notifyDataSetChanged()

        val toolbar = view.findViewById<Toolbar>(AppResources11.IdRes2.nav_top_bar)
        view.findViewById<TextView>(AppResources11.IdRes2.view_titletext).setText(AppResources11.StringRes2.music_app_name)
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Finishes only while the host is not stopped; the cast expects the host to be a
                // BaseAppCompatActivity.
                if (activity != null && !(activity as BaseAppCompatActivity).isStopped) {
                    finishPage()
                }
            }
        })

        // Results are observed on the main thread because applyTabs changes views. Success and
        // error both end in applyTabs, and an error passes null, which keeps the single default
        // page.
        mSubscription = RxApiUtils.toObservable(ServiceFactory.create<HomeTabService>(HomeTabService::class.java).homeTabList)
                .observeOn(RxSchedulers.mainThreadScheduler())
                .subscribe(object : Action1<Any> {
                    override fun call(o: Any) {
                        onTabsLoaded(o as List<HomePageV2.Tab>)
                    }

                    fun onTabsLoaded(list: List<HomePageV2.Tab>) {
                        applyTabs(list)
                    }
                }, object : Action1<Throwable> {
                    override fun call(o: Throwable) {
                        onLoadFailed(o)
                    }

                    fun onLoadFailed(e: Throwable) {
                        applyTabs(null)
                    }
                })
    }

    override fun onResume() {
        super.onResume()
        DataStatistics.getInstance().reportEvent("home_did_appear")
    }

    // The tab strip is only shown when the server returns more than one tab.
    private fun applyTabs(list: List<HomePageV2.Tab>?) {
        // Example: three tabs give three pages with the strip visible, while one tab or an empty
        // list leaves one default page.
        if (list != null && list.size > 1) {
            mTabView.visibility = View.VISIBLE
            mTabList.clear()
            mTabList.addAll(list)
            // The adapter is notified so the page count changes, and the strip is notified
            // separately so it redraws its tabs.
            mPagerAdapte.notifyDataSetChanged()
            mTabView.notifyDataSetChanged()
        } else {
            mTabView.visibility = View.GONE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The search action is added only when teenager mode does not restrict music.
        if (!TeenagerModeManager.getInstance().isRestricted("music")) {
            // The item has an empty title and only an icon, and it is always shown on the toolbar.
            menu!!.add("").setIcon(AppResources11.DrawableRes2.music_search_gray_white)
                    .setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                        override fun onMenuItemClick(item: MenuItem?): Boolean {
                            DataStatistics.getInstance().reportEvent("home_click_search")
                            PageOpener.open(context, SearchResultPager(null, 0), -1)
                            return true
                        }
                    })
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancelling keeps a late tab response from reaching views of a destroyed layout.
        if (!mSubscription.isUnsubscribed) {
            mSubscription.unsubscribe()
        }
        // New Lazy instances make the next access after view recreation look up the new views
        // instead of returning the old ones.
        tabViewLazy = lazy { view!!.findViewById<PagerSlidingTabStrip>(AppResources11.IdRes2.tabs) }
        pagerViewLazy = lazy { view!!.findViewById<ViewPager>(AppResources11.IdRes2.pager) }
    }

    @BaseUrl("https://api.bilibili.com/")
    private interface HomeTabService {

        /**
         * The path is resolved against the base URL given on the interface.
         */
        @get:GET("audio/music-service-c/firstpage/tab")
        val homeTabList: ApiCall<GeneralResponse<List<HomePageV2.Tab>>>
    }

    private val mTabView: PagerSlidingTabStrip
        get() { return tabViewLazy.value }

    private val mPagerView: ViewPager
        get() {
        return pagerViewLazy.value
    }

    private val mPagerAdapte: HomeAdapter
        get() {
        return pagerAdapterLazy.value
    }

    private val appBarLayout: View
        get() {
        return appBarLayoutLazy.value
    }

    private val mTabList: ArrayList<HomePageV2.Tab>
        get() {
        return tabListLazy.value
    }

    override fun getCurrentPosition(): Int {
        return mPagerView.currentItem
    }

    override fun getCurrentTabId(): Int {
        // Page 0 always reports id 0. Any later page means the list holds more than one tab, so
        // indexing it is in range.
        return if (mPagerView.currentItem == 0) 0 else mTabList.get(mPagerView.currentItem).id
    }

    override fun getCurrentTitle(): String {
        // Page 0 always gets the fixed default title, which matches getPageTitle when no tabs are
        // loaded.
        return if (mPagerView.currentItem == 0) "综合" else mTabList.get(mPagerView.currentItem).title
    }

    private inner class HomeAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            // Each position gets a new DynamicHomePageFragment, created without arguments.
            return DynamicHomePageFragment()
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return if (mTabList.size == 0) "综合" else mTabList.get(position).title
        }

        override fun getCount(): Int {
            // The count is never zero: 0 tabs give 1 page and 4 tabs give 4 pages.
            return if (mTabList.size == 0) 1 else mTabList.size
        }
    }
}
