/*
 * Hosts the ranking tabs. onSafeCreate builds a pager adapter with one RankListFragment2 per entry
 * of the tab string array, using the tab index as the ranking type. onSafeViewCreated attaches
 * that adapter to the ViewPager and tab layout, so onSafeCreate must run first. The fragment
 * reports page start and stop itself while it is the activity's target tab. It forwards load start
 * and finish events to child fragments that are PageStateListener.
 */
package app.player

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.biligame.report.ReportHelper
import com.bilibili.biligame.ui.GameCenterHomeActivity
import com.bilibili.biligame.ui.PageStateListener
import com.bilibili.biligame.widget.CustomTabLayout
import com.bilibili.biligame.widget.SafeFragment

class RankTabFragment : SafeFragment(), PageStateListener {
    /**
     * not need report page string,
     * use [onLoadStart] to report instead
     */
    override fun isReportEnabled(): Boolean {
        return false
    }

    private var tabLayout: CustomTabLayout? = null
    /**
     * Built in onSafeCreate and null until then; onSafeViewCreated gives it to the pager.
     */
    private var pagerAdapter: PagerAdapter? = null

    override fun onSafeViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onSafeViewCreated(view, savedInstanceState)
        tabLayout = view?.findViewById(AppResources6.IdRes2.biligame_rank_tablayout)
        val viewPager = view?.findViewById<ViewPager>(AppResources6.IdRes2.biligame_rank_viewpager)
        viewPager?.currentItem = 0
        // If pagerAdapter is still null here, the pager gets no pages.
        viewPager?.setAdapter(pagerAdapter)
        tabLayout?.setupWithViewPager(viewPager)
        // Indicator width and corner come from dimension resources.
        tabLayout?.setIndicatorStyle(resources.getDimensionPixelOffset(AppResources6.DimenIds.biligame_tab_indicator_width), resources.getDimensionPixelOffset(AppResources6.DimenIds.biligame_tab_indicator_corner))
    }

    override fun onSafeCreate(savedInstanceState: Bundle?) {
        super.onSafeCreate(savedInstanceState)
        val tabs = resources.getStringArray(AppResources6.Arrays2.biligame_rank_tabs)
        pagerAdapter = object : FragmentPagerAdapter(getChildFragmentManager()) {
            override fun getItem(position: Int): Fragment {
                // The tab index is the ranking type, so the array order must match types 0 to 3 in
                // RankListFragment2. Any index above 3 falls back to the hot ranking.
                return RankListFragment2.newInstance(position)
            }

            override fun getCount(): Int {
                // The page count follows the string array, and each title is the entry at the same
                // index.
                return tabs.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabs[position]
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources6.LayoutIds.biligame_fragment_rank, container, false)
    }

    public override fun onSafeResume() {
        super.onSafeResume()
        if (getActivity() is GameCenterHomeActivity) {
            // Page start is reported only while this fragment's tag is the activity's target tab,
            // paired with the same check in onSafePause.
            if ((getActivity() as GameCenterHomeActivity).isTargetTab(tag)) {
                ReportHelper.getInstance(getContext()).onPageStart(this.javaClass.getName())
            }
        }
    }

    public override fun onSafePause() {
        super.onSafePause()
        if (getActivity() is GameCenterHomeActivity) {
            if ((getActivity() as GameCenterHomeActivity).isTargetTab(tag)) {
                ReportHelper.getInstance(getContext()).onPageStop(this.javaClass.getName())
            }
        }
    }

    /**
     * must implement
     * handle PagedListFragment life cycles
     */
    override fun onLoadStart() {
        val fragments = getChildFragmentManager().getFragments()
        if (!ListUtils.isListEmpty(fragments)) {
            for (fragment in fragments) {
                // Only children that are both listeners and currently added are told to start.
                if (fragment is PageStateListener && fragment.isAdded()) {
                    (fragment as PageStateListener).onLoadStart()
                }
            }
        }
        // Page start is reported here without the target tab check used in onSafeResume.
        ReportHelper.getInstance(getContext()).onPageStart(this.javaClass.getName())
    }

    override fun onLoadError() {
        // An error only stops the page report and is not forwarded to child fragments.
        ReportHelper.getInstance(getContext()).onPageStop(this.javaClass.getName())
    }

    override fun onLoadFinish() {
        val fragments = getChildFragmentManager().getFragments()
        for (fragment in fragments) {
            // Unlike onLoadStart, finish goes to every listener child without the isAdded check.
            if (fragment != null && fragment is PageStateListener) {
                (fragment as PageStateListener).onLoadFinish()
            }
        }
    }
}
