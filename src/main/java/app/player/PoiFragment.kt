/*
 * Shows a paged card feed for one PoiInfo, whose type selects the card listener and the trace page
 * tag. onViewCreated resolves poiInfo, picks the listener, builds the tracer from the POI's trace
 * values and the presenter, styles the list background and the empty text, and then refreshes.
 * onRefresh resets the presenter, requests the POI picture and then the first page, while loadMore
 * requests further pages through onPoiChanged. Results arrive through showPoiPic, which is
 * forwarded to a hosting LocationDetailsActivity, and through onCardsLoaded. showEmpty and
 * showError switch the visible state.
 */
package app.player

import android.content.Context
import android.os.Bundle
import android.view.View
import com.bilibili.bplus.following.lbs.LocationDetailsActivity
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.LBSPoiPic
import com.bilibili.bplus.followingcard.api.entity.PoiInfo
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener
import com.bilibili.bplus.followingcard.helper.PageTraceHelper
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter
import com.bilibili.bplus.followingcard.trace.PageTabRegistry
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab
import com.bilibili.bplus.followingcard.trace.util.TracePageTabHolder
import com.bilibili.magicasakura.widgets.TintTextView

class PoiFragment : FollowingListFragment<DynamicCardAdapter, NearbyPoiPresenter2>(), LbsContract.LbsView {
    lateinit var poiInfo: PoiInfo
    override fun getLayoutRes(): Int {
        return AppResources8.LayoutRes2.fragment_following_user_space
    }

    override fun getContainerId(): Int {
        return AppResources8.ViewIds.fl_container
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without saved state the arguments must be non-null, or arguments!! throws; a missing
        // entry yields an empty PoiInfo.
        poiInfo =
            (if (savedInstanceState == null) arguments!!.getParcelable<PoiInfo>(argKey) else savedInstanceState.getParcelable(
                argKey
            ))
                ?: PoiInfo()
        // Reads poiInfo.type, so it must follow the assignment above; touching the lateinit
        // poiInfo earlier would throw.
        initCardListener()
        stateHelper = PageTraceHelper.newBuilder("dt_duration")
            .setPageTab(poiInfo.poiTraceType)
            .setArgs2(poiInfo.traceType)
            .build()
        // Assigned before onRefresh, whose presenter calls are otherwise skipped.
        presenter = NearbyPoiPresenter2(this)
        (view.findViewById<View>(AppResources8.ViewIds.list).parent as View).setBackgroundColor(
            resources.getColor(AppResources8.ColorRes.card_gray)
        )
        (view.findViewById<View>(AppResources8.ViewIds.empty_text) as TintTextView).setText(AppResources8.StringRes2.tip_lbs_nearly_no_following)
        onRefresh()
    }

    override fun onRefresh() {
        super.onRefresh()
        FollowingTraceReporter.reportDynamicEvent(
            FollowDynamicEvent.Builder.eventId("dt_index_refresh").followingCard(null as FollowingCard<*>?).build()
        )
        presenter?.reset()
        // The picture is requested before the first page of cards.
        presenter?.loadPoiPicture(poiInfo)
        presenter?.onPoiChanged(poiInfo)
    }

    /**
     * Tags each such card with the POI trace type and address before the default handling.
     */
    override fun isActivityCardWithoutSketch(card: FollowingCard<*>) {
        card.putExtraTrackValue("location_type", poiInfo.poiTraceType)
        card.putExtraTrackValue("lbs_address", poiInfo.address)
        super.isActivityCardWithoutSketch(card)
    }

    override fun loadMore() {
        // Repeats the page request from onRefresh, but without a reset.
        presenter?.onPoiChanged(poiInfo)
    }

    override fun onPause() {
        super.onPause()
        stateHelper?.hide()
    }

    override fun createCardListener(): CardActionListener {
        // initCardListener overwrites cardListener by POI type, and "location" is also its
        // fallback.
        return PageTabRegistry.getPageTabConfig("location")
    }

    private fun initCardListener() {
        // For example, type 1 gives "city", type 2 gives "country", and 0 or any other value gives
        // "location".
        cardListener = when (poiInfo.type) {
            1 -> PageTabRegistry.getPageTabConfig("city")
            2 -> PageTabRegistry.getPageTabConfig("country")
            else -> PageTabRegistry.getPageTabConfig("location")
        }
    }

    override fun initPresenter() {
        this.adapter = DynamicCardAdapter(this, null)
    }

    override fun getTopicType(): Int {
        // Type 1 maps to 24, type 2 to 25, and any other value to 15; the result is used as the
        // trace page tag in onResume.
        return when (poiInfo.type) {
            1 -> 24
            2 -> 25
            else -> 15
        }
    }

    override fun onResume() {
        super.onResume()
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType())
        TracePageTabHolder.getInstance().setCurrentTab(poiInfo.poiTraceType)
        stateHelper?.show()
    }

    override fun showPoiPic(lbsPoiPic: LBSPoiPic) {
        // Does nothing when the host is another activity or the fragment is detached.
        if (getActivity() is LocationDetailsActivity) {
            (getActivity() as LocationDetailsActivity).showPoiPic(lbsPoiPic)
        }
    }

    override fun onCardsLoaded(refresh: Boolean, cards: List<FollowingCard<*>>) {
        if (refresh) {
            // A refresh replaces the list inside runThenRefresh and schedules an exposure check,
            // while later pages are appended.
            stopRefresh()
            runThenRefresh {
                this.adapter?.setData(cards)
            }
            this.scheduleExposureCheck()
        } else {
            this.adapter?.appendItems(cards)
        }
    }

    override fun getHostContext(): Context {
        // Throws if the fragment is not attached.
        return context!!
    }

    override fun showEmpty() {
        showOnlyState(2)
    }

    override fun showError() {
        showOnlyState(3)
    }

    fun stopRefresh() {
        showOnlyState(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Shared by newInstance and onViewCreated for both the arguments and the saved state.
         */
        private var argKey: String = "PoiInfo"

        fun getArgKey(): String {
            return argKey
        }

        @JvmStatic
        fun newInstance(poiInfo: PoiInfo): PoiFragment {
            val args = Bundle().apply {
                putParcelable(getArgKey(), poiInfo)
            }
            val fragment = PoiFragment().apply {
                arguments = args
            }
            return fragment
        }
    }
}
