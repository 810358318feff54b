/*
 * Shows a paged feed for one converge entry, reading its id, type and param from the fragment
 * arguments and loading pages with PegasusRequests.loadAiConvergeList. A ConvergeCardGroup holds
 * the cards and a PromoIndexAdapter displays them; both are created in onCreate, before
 * onViewCreated uses them. Page 1 replaces the cards and sets the activity title, while later
 * pages are appended. The page counter, the loading flag and hasFooter connect the steps: loadMore
 * raises page, a failed request lowers it again, and an empty later page clears hasFooter and
 * appends a footer card, which ends paging through canLoadMore.
 */
package com.bilibili.pegasus.promo.converge

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.AppResources4
import app.player.ThemeUtils
import app.player.getStringOrResource
import app.player.isListEmpty
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.lib.ui.StubSingleFragmentWithToolbarActivity
import com.bilibili.lib.ui.UiResources
import com.bilibili.okretro.ApiCallback
import com.bilibili.pegasus.api.PegasusRequests
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.api.modelv2.AiConvergeList
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.promo.BasePromoFragment
import com.bilibili.pegasus.promo.converge.feed.ConvergeCardGroup
import com.bilibili.pegasus.promo.converge.feed.footerEmptyType
import com.bilibili.pegasus.promo.converge.feed.ConvergeViewModel
import com.bilibili.pegasus.promo.converge.feed.FeedCardCreator
import com.bilibili.pegasus.promo.index.PromoIndexAdapter
import com.bilibili.pegasus.promo.index.PromoIndexDividerDecoration
import tv.danmaku.bili.widget.LoadingImageView

class ConvergeFragment : BasePromoFragment<ConvergeCardGroup>() {

    /**
     * Created in onCreateView and used for the first-page loading, error and empty states.
     */
    protected var loadingView: LoadingImageView? = null
    private var param: String? = null
    /**
     * Counts from 1; isFirstPage compares it with 1.
     */
    private var page = 1
    /**
     * True while a request is in flight, and hasNextPage returns false during that time.
     */
    private var loading: Boolean = false
    /**
     * Built lazily by addFooter and reused on later calls.
     */
    private var footerCard: BaseCard<*, *>? = null
    // Cleared once a later page comes back empty
    private var hasFooter: Boolean = true
    /**
     * Scoped to this fragment and holds the title, lastPage, currentPage and convergeId values
     * used by the requests.
     */
    private val viewModel: ConvergeViewModel by lazy {
        ViewModelProviders.of(this).get(ConvergeViewModel::class.java)
    }

    override fun needsEventBus(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getFromType supplies 50 here.
        cardManager = ConvergeCardGroup(FeedCardCreator(), getFromType())

        adapter = PromoIndexAdapter(cardManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The container gets the frame id and the recycler layout, and the loading view is created
        // against the same container.
        val container = FrameLayout(inflater.context)
        container.id = UiResources.IdRes.frame
        container.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        inflater.inflate(AppResources4.LayoutIds.bili_app_layout_recyclerview, container)
        loadingView = LoadingImageView.create(container)
        return container
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById<View>(AppResources4.IdRes2.recycler) as RecyclerView

        recyclerView?.addOnScrollListener(ScrollListener())

        // The "converge_id" value is stored as convergeTitle and "converge_type" as lastPage
        // (Bundle.getInt gives 0 when the key is missing). Missing strings become "".
        arguments?.apply {
            viewModel.convergeTitle = getString("converge_id") ?: ""
            viewModel.lastPage = getInt("converge_type")
            param = getString("converge_param") ?: ""
        }

        showLoading()
        initRecyclerView()
        requestData()
    }

    fun showLoading() {
        loadingView?.setVisibility(View.VISIBLE)
        loadingView?.startLoading()
    }

    fun hideLoading() {
        loadingView?.setVisibility(View.GONE)
    }

    fun showError() {
        loadingView?.let {
            if (!it.isShown) {
                it.visibility = View.VISIBLE
            }
            it.showError()
        }
    }

    /**
     * On page 1, an empty result fills the loading view with empty tips. On later pages it stops
     * paging and appends the footer instead.
     */
    fun showEmpty() {
        if (isFirstPage()) {
            loadingView?.also {
                if (!it.isShown) {
                    it.visibility = View.VISIBLE
                }
                it.setImageResource(UiResources.DrawableIds.ic_load_empty)
                it.showEmptyTips()
            }
        } else {
            hasFooter = false
            addFooter()
        }
    }

    // Appends the empty footer card, created once and reused
    fun addFooter() {
        footerCard ?: run {
            val footerItem = BasicIndexItem()
            footerItem.cardType = "converge_footer_empty"
            footerItem.viewType = footerEmptyType
            footerCard = cardManager.createCard(footerItem, this)
        }
        // The footer goes at the end of the list, so its index is itemCount - 1; for example, with
        // 20 cards the footer becomes item 20 of 21.
        cardManager.addCard(footerCard)
        adapter.notifyItemInserted(adapter.itemCount - 1)
    }

    private fun initRecyclerView() {
        recyclerView?.apply {
            setBackgroundColor(ThemeUtils.getColor(getActivity(), AppResources4.StringIds.daynight_color_background_card))
        }

        recyclerView?.layoutManager = LinearLayoutManager(context)

        // The divider decoration asks cardManager about each position's card type when it draws.
        recyclerView?.addItemDecoration(PromoIndexDividerDecoration(
            { cardManager.isAvailable(it) },
            { cardManager.isPlaceholderType(it) },
            { cardManager.isSmallCoverType(it) },
            { cardManager.isDetailType(it) },
            mColorId = AppResources4.StringIds.daynight_color_divider_line_for_white))

        recyclerView?.adapter = adapter
    }

    private fun requestData() {
        if (isFirstPage()) {
            showLoading()
        }
        loading = true
        // The "0" fallbacks apply only when the fields are null, because onViewCreated stores ""
        // when an argument is missing.
        PegasusRequests.loadAiConvergeList(viewModel.convergeTitle ?: "0", param ?: "0", page, viewModel.lastPage, object : ApiCallback<AiConvergeList?>() {
            // Results are dropped once the fragment is detached or has no context.
            override fun isCancel(): Boolean {
                return context == null || isDetached
            }

            override fun onSuccess(convergeList: AiConvergeList?) {
                loading = false
                loadingView?.stopLoading()
                if (convergeList != null && !convergeList.items.isListEmpty()) {
                    if (isFirstPage()) {
                        hideLoading()
                        val title = getStringOrResource(convergeList.title, AppResources4.TextIds.index_card_converge_default_title)
                        activity?.title = title
                        // The display title, not the id from the arguments, is stored as
                        // convergeId.
                        viewModel.convergeId = title
                        cardManager.setItems(convergeList.items!!, this@ConvergeFragment)
                        adapter.notifyDataSetChanged()
                    } else {
                        // insertCount is the card count before the append, so the range covers
                        // only the new cards; for example, 20 cards plus 10 new ones gives
                        // notifyItemRangeInserted(20, 10).
                        val insertCount = cardManager.count
                        cardManager.addItems(convergeList.items!!, this@ConvergeFragment)
                        adapter.notifyItemRangeInserted(insertCount, adapter.itemCount - insertCount)
                    }
                } else {
                    // A null result and an empty item list are handled the same way.
                    showEmpty()
                }

            }

            override fun onError(e: Throwable?) {
                loading = false
                // Rolling back the page makes the next loadMore ask for the same page again; for
                // example, if page 3 fails, page drops to 2, and the next loadMore requests 3
                // again.
                if (!isFirstPage()) {
                    --page
                    viewModel.currentPage = page
                }
                // When cards are already on screen, a toast is shown and the cards stay; an error
                // view is used only when the list is empty.
                if (adapter.itemCount > 0) {
                    ToastHelper.show(activity, AppResources4.TextIds.promo_index_load_error)
                } else {
                    showError()
                }

            }
        })
    }

    /**
     * Becomes false after a later page comes back empty.
     */
    override fun canLoadMore(): Boolean {
        return hasFooter
    }

    override fun hasNextPage(): Boolean {
        return !loading
    }

    /**
     * The new page number is mirrored into the view model before the request is sent.
     */
    override fun loadMore() {
        ++page
        viewModel.currentPage = page
        requestData()
    }

    override fun getFromType(): Int {
        return 50
    }

    private fun isFirstPage(): Boolean {
        return page == 1
    }

    companion object {
        /**
         * The args bundle should carry the "converge_id", "converge_type" and "converge_param"
         * keys that onViewCreated reads.
         */
        fun createIntent(context: Context, args: Bundle): Intent {
            return StubSingleFragmentWithToolbarActivity.createIntent(context, ConvergeFragment::class.java, args)
        }
    }
}
