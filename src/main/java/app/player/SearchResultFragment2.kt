/*
 * Shows search results as tabs in a ViewPager and swaps in a loading, empty, failed or
 * illegal-query placeholder in place of the pager. search() either redraws the stored result or
 * clears state, starts the loading animation and calls SearchRequester with this fragment as the
 * callback. onResult builds the pages from the response's nav list, puts an "all" tab first and
 * restores the tab position. Keyword, result, source tag, selected page and filter config live in
 * a headless child fragment tagged "data". Page-change and result-loaded signals go to an
 * activity-scoped SearchPageStateModel. onViewCreated must run before search() or any callback,
 * since those touch lateinit views and pageStateModel.
 */
package app.player

import android.arch.lifecycle.ViewModelProviders
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.search.api.SearchResultAll
import com.bilibili.search.eastereggs.EasterEggs
import com.bilibili.search.main.BaseSearchFragment
import com.bilibili.search.main.SearchPageTracker
import com.bilibili.search.main.data.SearchPageStateModel
import com.bilibili.search.result.pages.BiliMainSearchResultPage
import com.bilibili.search.result.pages.SearchResultPagerAdapter
import tv.danmaku.bili.widget.LoadingImageView
import tv.danmaku.bili.widget.PagerSlidingTabStrip

class SearchResultFragment2 : BaseSearchFragment(), SearchResultHost, SearchResultCallback {
    private lateinit var pagerLayout: View
    private lateinit var loadingView: LoadingImageView
    private lateinit var pager: ViewPager
    private lateinit var pagerTabs: PagerSlidingTabStrip

    /**
     * Created only when null, so the same adapter and its pages are reused when the view is
     * created again.
     */
    private var resultAdapter: SearchResultPagerAdapter? = null
    private var dataFragment: SearchResultFragment3? = null
    /**
     * Tab index asked for by the last non-refresh search(); restorePagerPosition falls back to it
     * when the stored page is 0, and onPause checks it.
     */
    private var pendingPage: Int = 0
    private lateinit var pageStateModel: SearchPageStateModel

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bili_app_fragment_main_search_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadingView = view.findViewById(R.id.loading)
        pager = view.findViewById(R.id.pager)
        pagerLayout = view.findViewById(R.id.pager_layout)
        pagerTabs = view.findViewById(R.id.tabs)
        pagerTabs.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Saving the selected tab in the data fragment lets restorePagerPosition select it
            // again after results reload.
            override fun onPageSelected(position: Int) {

                dataFragment?.page = position
                // pageStateModel is only assigned near the end of onViewCreated, so this assumes
                // no page is selected before then.
                pageStateModel.getPageChanged().value = true
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        if (resultAdapter == null) {
            resultAdapter = SearchResultPagerAdapter(childFragmentManager, null)
        }

        pager.adapter = resultAdapter
        pagerTabs.setViewPager(pager)
        val color = ThemeUtils.getThemeAttrColor(context,
                R.attr.colorPrimary)
        pagerTabs.setBackgroundColor(color)

        initDataFragment()
        // Activity scope means other fragments of the same activity see the same model; the !!
        // throws if the fragment is detached.
        pageStateModel = ViewModelProviders.of(this.activity!!).get(SearchPageStateModel::class.java)

        val visibilityTracker = ForegroundMonitor2.getInstance()
        visibilityTracker.track(pager)
    }

    override fun onSearchVisibilityChanged(visible: Boolean) {
        super.onSearchVisibilityChanged(visible)
        // When hidden, the shared elevation switches to the result value; when shown again, the
        // stored page is reset so the next rebuild starts at tab 0 unless pendingPage is set.
        if (!visible) {
            pageStateModel.getElevation().value = SearchPageStateModel.ElevationValue.RESULT_ELEVATION.value
        } else {
            resetPosition()
            EasterEggs.dismiss()
        }
    }

    fun search(query: String, fromSource: String, page: Int = 0, refresh: Boolean = false) {
        // A refresh makes no network call: it redraws the stored result and passes skipAllTab, so
        // no "all" tab is prepended on this path.
        if (refresh) {
            showResult(dataFragment?.searchResult, true)
        } else {
            // This also drops the filter config, so a new query starts unfiltered.
            clearSearchData()
            pendingPage = page
            showLoading()
            // Requests from any tab other than the first are reported with a fixed source
            val source = if (pager.getCurrentItem() != 0) "app_count" else fromSource
            SearchRequester.requestSearch(context, query, source, this)
        }
    }

    private fun showResult(all: SearchResultAll?, skipAllTab: Boolean = false) {
        // Without a nav list nothing is rebuilt and the pages already in the adapter stay.
        if (all == null || all.nav == null) return
        if (!skipAllTab) {
            val allTab = SearchResultAll.NavInfo()
            allTab.name = context?.getString(R.string.search_page_result_all) ?: ""
            allTab.type = BiliMainSearchResultPage.PageTypes.PAGE_ALL.pageType
            // This inserts into the response's own nav list, shifting every server tab by one; for
            // example, server tabs [video, user] become [all, video, user] with video at index 1.
            all.nav!!.add(0, allTab)
        }
        val pages = BiliMainSearchResultPage
                .createPages(dataFragment?.keyword, all.nav, dataFragment?.sourceTag, dataFragment?.page ?: 0)
        // Pages are not applied if the adapter is missing or the pager is bound to a different
        // one.
        if (resultAdapter == null || pager.adapter != resultAdapter) return
        // The tracker is told the page is hidden while pages are swapped and visible again only
        // after the position is restored.
        SearchPageTracker.handleVisibilityChange(false)
        resultAdapter?.setPages(pages)
        resultAdapter?.notifyDataSetChanged()
        pagerTabs.notifyDataSetChanged()
        // Every page is kept alive: 4 pages give a limit of 3. The !! throws if createPages
        // returns null.
        pager.offscreenPageLimit = if (pages!!.isNotEmpty()) pages.size - 1 else 0
        restorePagerPosition()
        SearchPageTracker.handleVisibilityChange(true)
    }

    /**
     * The stored page wins when nonzero, then pendingPage, then 0; for example, stored 0 and
     * pending 2 select tab 2, while stored 3 selects tab 3 whatever pending is.
     */
    private fun restorePagerPosition() {
        var position = 0
        if (dataFragment != null && dataFragment!!.page != 0) {
            position = dataFragment!!.page
        } else if (pendingPage != 0) {
            position = pendingPage
        }
        // Passing false jumps to the tab without a scroll animation.
        pager.setCurrentItem(position, false)
    }

    private fun resetPosition() {
        dataFragment?.page = 0
    }

    fun setCurrentPage(i: Int) {
        pager.setCurrentItem(i)
    }

    /**
     * The pager is shown first, then the loaded signal is sent and the pages are built; the easter
     * egg only runs if the restored position is the first tab.
     */
    override fun onResult(query: String, response: SearchResultAll) {
        showContent()
        pageStateModel.getResultLoaded().value = true
        showResult(response)
        if (pager.currentItem == 0 && context != null) {
            EasterEggs.show(context!!, query, response)
        }
    }

    /**
     * Every error code gets the same input-too-long toast; the code value is not inspected.
     */
    override fun onErrorCode(code: Int) {
        ToastHelper.showToastShort(context, R.string.search_input_too_long)
    }

    override fun onEmpty() {
        showEmpty()
    }

    override fun onError() {
        showLoadFailed()
    }

    override fun onIllegalQuery() {
        showIllegalQuery()
    }

    override fun onPause() {
        super.onPause()
        // This only runs after a search that asked for a nonzero page. It marks the current tab's
        // fragment as not visible, passing null if there is no adapter.
        if (pendingPage > 0) {
            val visibilityTracker = ForegroundMonitor2.getInstance()
            val fragment = if (resultAdapter != null) resultAdapter!!.getFragment(pager.currentItem) else null
            visibilityTracker.setFragmentVisible(fragment, false)
        }
    }

    /**
     * The query becomes the keyword and the keyword argument becomes the source tag; showResult
     * passes both to createPages.
     */
    override fun onResultWithKeyword(query: String, all: SearchResultAll?, keyword: String?) {
        dataFragment?.keyword = query
        dataFragment?.searchResult = all
        dataFragment?.sourceTag = keyword

    }

    // Search state is kept in a headless child fragment tagged "data"
    private fun initDataFragment() {
        // Looking the fragment up by tag reuses the existing instance when this fragment is
        // recreated. The commit is asynchronous, so the new instance is held in the field rather
        // than looked up again.
        dataFragment = childFragmentManager.findFragmentByTag("data") as SearchResultFragment3?
        if (dataFragment == null) {
            dataFragment = SearchResultFragment3()
            val transaction = childFragmentManager.beginTransaction()
            dataFragment?.let { transaction.add(it, "data").commit() }
        }
    }

    override fun onStop() {
        EasterEggs.dismiss()
        super.onStop()
    }

    //Public methods
    override fun getSearchResult(): SearchResultAll? {
        return dataFragment?.searchResult;
    }

    override fun getFilter(): SearchConfigData? {
        return dataFragment?.config;
    }

    override fun setFilter(config: SearchConfigData?) {
        dataFragment?.config = config
    }

    override fun clearFilter() {
        dataFragment?.config = null
    }

    private fun showLoading() {
        pagerLayout.visibility = View.GONE
        // The empty-tip layout is reused for loading, so the spinner gets the same 70dp top margin
        // as the empty state.
        layoutEmptyTip(loadingView)
        loadingView.visibility = View.VISIBLE
        loadingView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
        loadingView.setImageResource(R.drawable.anim_search_loading)
        (loadingView.findViewById<ImageView>(R.id.image).drawable as?
                AnimationDrawable)?.start()
        loadingView.findViewById<TextView>(R.id.text).visibility = View.GONE
    }

    private fun showContent() {
        stopLoadingAnimation()
        pagerLayout.visibility = View.VISIBLE
        loadingView.visibility = View.GONE
    }

    private fun showLoadFailed() {
        stopLoadingAnimation()
        pagerLayout.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        loadingView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
        loadingView.setImageResource(R.drawable.img_holder_load_failed)
        loadingView.findViewById<TextView>(R.id.text).visibility = View.GONE
    }

    private fun showEmpty() {
        stopLoadingAnimation()
        pagerLayout.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        layoutEmptyTip(loadingView)
        // The empty tip uses 12sp, while the illegal-query tip uses 16sp.
        setTipTextSize(loadingView, 12F)
        loadingView.findViewById<ImageView>(R.id.image).visibility = View.VISIBLE
        loadingView.setImageResource(R.drawable.img_holder_empty_style2)
        val tip = loadingView.findViewById<TextView>(R.id.text)
        tip.visibility = View.VISIBLE
        tip.setText(R.string.search_query_nothing)
    }

    private fun showIllegalQuery() {
        stopLoadingAnimation()
        pagerLayout.visibility = View.GONE
        loadingView.visibility = View.VISIBLE
        layoutIllegalTip(loadingView)
        setTipTextSize(loadingView, 16F)
        // The illegal-query state shows only text, centred by layoutIllegalTip; the image stays
        // hidden.
        loadingView.findViewById<ImageView>(R.id.image).visibility = View.INVISIBLE
        val tip = loadingView.findViewById<TextView>(R.id.text)
        tip.visibility = View.VISIBLE
        tip.setText(R.string.search_query_illegal)
    }

    private fun stopLoadingAnimation() {
        (loadingView.findViewById<ImageView>(R.id.image).drawable as? AnimationDrawable)?.stop()
    }

    private fun setTipTextSize(view: tv.danmaku.bili.widget.LoadingImageView, size: Float) {
        view.findViewById<TextView>(R.id.text).setTextSize(size)
    }

    private fun layoutIllegalTip(view: tv.danmaku.bili.widget.LoadingImageView) {
        (loadingView.layoutParams as FrameLayout.LayoutParams).topMargin = 0
        val tipTextView = view.findViewById<TextView>(R.id.text)
        tipTextView.setTextColor(view.resources.getColor(R.color.search_illegal_tip_color))
        val params = tipTextView.layoutParams as RelativeLayout.LayoutParams
        params.height = RelativeLayout.LayoutParams.FILL_PARENT
        params.width = RelativeLayout.LayoutParams.FILL_PARENT
        params.leftMargin = SearchUiUtils.dpToPx(48F)
        params.rightMargin = SearchUiUtils.dpToPx(48F)
        params.addRule(RelativeLayout.CENTER_IN_PARENT)
        params.addRule(RelativeLayout.BELOW, 0)
    }

    private fun layoutEmptyTip(view: tv.danmaku.bili.widget.LoadingImageView) {
        (loadingView.layoutParams as FrameLayout.LayoutParams).topMargin = SearchUiUtils.dpToPx(70F)
        val tipTextView = view.findViewById<TextView>(R.id.text)
        val params = tipTextView.layoutParams as RelativeLayout.LayoutParams
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        params.width = RelativeLayout.LayoutParams.FILL_PARENT
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0)
        params.addRule(RelativeLayout.BELOW, R.id.image)
    }

    /**
     * All four stored fields are cleared, so getSearchResult and getFilter return null until the
     * next result arrives.
     */
    private fun clearSearchData() {
        dataFragment?.config = null
        dataFragment?.searchResult = null
        dataFragment?.sourceTag = null
        dataFragment?.keyword = null
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Creates the fragment with no arguments; all its state comes later through search() and the
     * data fragment.
     */
    companion object Factory {
        fun newInstance(): SearchResultFragment2 {
            return SearchResultFragment2()
        }
    }
}
