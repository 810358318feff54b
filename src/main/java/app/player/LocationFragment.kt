/*
 * Shows a paged card feed of points of interest around one PoiLocation, taken from restored state
 * or from the fragment arguments. onViewCreated sets up the duration tracer, resolves the
 * location, builds the presenter and runs the first onRefresh. onRefresh and loadMore both ask the
 * presenter to load for that same location, but only onRefresh resets it first. The view callback
 * onCardsLoaded replaces the adapter data on a refresh and appends on later pages. onResume and
 * onPause show and hide the tracer, and onResume also sets the trace page tag and tab.
 */
package app.player

import android.os.Bundle
import android.view.View
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.PoiLocation
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener
import com.bilibili.bplus.followingcard.helper.PageTraceHelper
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.trace.PageTabRegistry
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab
import com.bilibili.bplus.followingcard.trace.util.TracePageTabHolder

class LocationFragment : FollowingListFragment<ThumbCardAdapter, SurroundingPoiFeedPresenter>(), SurroundingPoiContract.SurroundingPoiView {
    lateinit var location: PoiLocation

    override fun createCardListener(): CardActionListener {
        return PageTabRegistry.getPageTabConfig("surrounding")
    }

    override fun getLayoutRes(): Int {
        return AppResources8.LayoutRes2.fragment_following_lbs_nearly
    }

    override fun getContainerId(): Int {
        return AppResources8.ViewIds.fl_root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        stateHelper = PageTraceHelper.newBuilder("dt_duration").setPageTab("surrounding").build()
        // Restored state wins over the arguments. An entry missing from both yields an empty PoiLocation.
        location =
            (savedInstanceState?.getParcelable<PoiLocation>(argKey) ?: arguments?.getParcelable<PoiLocation>(
                argKey
            ))
                ?: PoiLocation()
        // The presenter must exist before onRefresh below, otherwise the safe calls there would
        // silently skip the first load.
        presenter = SurroundingPoiFeedPresenter(this as SurroundingPoiContract.SurroundingPoiView)
        onRefresh()
    }

    override fun onPause() {
        super.onPause()
        stateHelper?.hide()
    }

    override fun onRefresh() {
        super.onRefresh()
        FollowingTraceReporter.reportDynamicEvent(
            FollowDynamicEvent.Builder.eventId("dt_index_refresh").followingCard(null as FollowingCard<*>?).build()
        )
        // Selects the same state that showLoading selects.
        showOnlyState(1)
        // Resetting before loading makes a refresh start from scratch, while loadMore issues the
        // same load without a reset; context!! throws if the fragment is detached.
        presenter?.reset()
        presenter?.loadSurroundingPois(context!!, location)
    }

    override fun loadMore() {
        presenter?.loadSurroundingPois(context!!, location)
    }

    override fun initPresenter() {
        this.adapter = ThumbCardAdapter(this, null)
    }

    override fun getTopicType(): Int {
        // Passed as the trace page tag in onResume.
        return 16
    }

    override fun onResume() {
        super.onResume()
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType())
        TracePageTabHolder.getInstance().setCurrentTab("surrounding")
        stateHelper?.show()
    }

    override fun onCardsLoaded(refresh: Boolean, cards: List<FollowingCard<*>>) {
        if (refresh) {
            // A refresh swaps the whole list inside runThenRefresh and then schedules an exposure
            // check, while a later page only appends its cards.
            showLoading()
            runThenRefresh {
                this.adapter?.setData(cards)
            }
            this.scheduleExposureCheck()
        } else {
            this.adapter?.appendItems(cards)
        }
    }

    fun showLoading() {
        showOnlyState(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The same key is used by newInstance to write the arguments and by onViewCreated to read
         * both the saved state and the arguments, so all of them must agree.
         */
        private var argKey: String = "Location"

        fun getArgKey(): String {
            return argKey
        }

        @JvmStatic
        fun newInstance(location: PoiLocation): LocationFragment {
            val args = Bundle().apply {
                putParcelable(getArgKey(), location)
            }
            val fragment = LocationFragment().apply {
                arguments = args
            }
            return fragment
        }
    }
}
