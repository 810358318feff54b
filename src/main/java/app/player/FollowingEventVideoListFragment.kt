/*
 * A fragment that shows a tabbed list of event video cards, driven by a view model it shares with
 * its host activity. Two LiveData observers do the work. The page-config observer builds the sort
 * tabs and selects the first one. The card observer either fills or extends the adapter, or shows
 * a toast or an error panel, depending on which kind of request failed. Tab clicks,
 * pull-to-refresh and load-more all go to the view model. Votes made on cards are collected and
 * handed back to the activity as its result.
 */
package app.player

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bilibili.api.BiliApiException
import com.bilibili.bplus.clipvideo.ui.widget.TintFloatingActionButton
import com.bilibili.bplus.following.event.api.NetWorkUnavailableException
import com.bilibili.bplus.following.event.model.EventVotedVideoBean
import com.bilibili.bplus.following.event.model.FollowingVideoEventPageConfig
import com.bilibili.bplus.following.event.viewmodel.FollowingEventVideoListViewModel
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity
import com.bilibili.bplus.following.widget.SlidingTabLayout
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener
import com.bilibili.bplus.followingcard.helper.TeenagersModeUtils
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter
import com.bilibili.bplus.followingcard.trace.PageTabRegistry
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab
import com.bilibili.lib.arch.lifecycle.Resource
import com.bilibili.lib.arch.lifecycle.Status
import com.bilibili.magicasakura.widgets.TintButton
import com.bilibili.magicasakura.widgets.TintLinearLayout
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.bili.widget.PagerSlidingTabStrip
import tv.danmaku.bili.widget.statefulbutton.StatefulButton

class FollowingEventVideoListFragment : FollowingListFragment<EventTopicListAdapter, BaseFeedPresenter<FollowingEventVideoListFragment>>() {
    /**
     * Set in onViewCreated and null before then; every use goes through ?., so calls made earlier
     * do nothing.
     */
    private var viewModel: FollowingEventVideoListViewModel? = null

    /**
     * Grows by one entry for each successful vote while this fragment lives, and the whole list is
     * sent back in each new activity result.
     */
    private val votedVideos = ArrayList<EventVotedVideoBean>()

    /**
     * Acts only on SUCCESS; a loading or failed page config leaves the tab strip as it was.
     */
    private var pageConfigObserver: Observer<Resource<FollowingVideoEventPageConfig>> = object : Observer<Resource<FollowingVideoEventPageConfig>> {
        override fun onChanged(resource: Resource<FollowingVideoEventPageConfig>?) {
            when (resource?.status) {
                Status.SUCCESS -> {
                    val sortList = resource?.data?.sortList
                    if (sortList != null) {
                        // Two or more sort options give one titled tab each, so three options show
                        // three tabs. One option, or an empty list, hides the strip instead.
                        if (sortList.size > 1) {
                            view?.findViewById<SlidingTabLayout>(R.id.tab_layout)?.setTabs(resource?.data?.sortList?.map { it.title })
                            view?.findViewById<SlidingTabLayout>(R.id.tab_layout)?.visibility = View.VISIBLE
                        } else {
                            view?.findViewById<SlidingTabLayout>(R.id.tab_layout)?.visibility = View.GONE
                        }
                        // After every successful config, index 0 is selected with the same true
                        // flag that tab reselection passes.
                        viewModel?.selectTab(context!!, 0, true)
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Null resources are ignored. On SUCCESS a refresh replaces the adapter's cards while any
     * other request appends. On ERROR the last request kind picks a toast or the full error panel.
     * LOADING only sets the empty-state flag.
     */
    private var cardListObserver: Observer<Resource<List<FollowingCard<*>>>> = object : Observer<Resource<List<FollowingCard<*>>>> {
        override fun onChanged(resource: Resource<List<FollowingCard<*>>>?) {
            resource ?: return
            when (resource.status) {
                Status.SUCCESS -> {
                    setEmptyState(false)
                    // On a refresh, an empty result shows the empty panel, but the cards are still
                    // set into the adapter so it matches the result.
                    if (viewModel?.isRefreshRequest == true) {
                        if (isEmptyResult(resource.data)) {
                            showError()
                        } else {
                            stopRefresh()
                        }
                        (adapter as EventTopicListAdapter).setCards(resource.data)
                    } else {
                        // Append path; null data leaves the adapter untouched.
                        stopRefresh()
                        resource.data?.let { (adapter as EventTopicListAdapter).appendItems(it) }
                    }
                }
                Status.ERROR -> {
                    setEmptyState(false)
                    // A missing adapter counts as zero items, which sends the failure to the error
                    // panel rather than a toast.
                    val adapterSize = adapter?.itemCount ?: 0
                    // With no view model or no recorded action, the error is dropped without any
                    // change to the UI.
                    when (viewModel?.lastAction ?: return) {
                        FollowingEventVideoListViewModel.RequestAction.PULL_UP -> showToast(getErrorMessage(resource))
                        // Pull-down and reselect keep an existing list on screen: with 4 items the
                        // error is only a toast, while with 0 items the error panel and its retry
                        // button appear.
                        FollowingEventVideoListViewModel.RequestAction.PULL_DOWN -> if (adapterSize > 0) {
                            showToast(getErrorMessage(resource))
                        } else {
                            showError(getErrorMessage(resource))
                        }
                        FollowingEventVideoListViewModel.RequestAction.TAB_RESELECT -> if (adapterSize > 0) {
                            showToast(getErrorMessage(resource))
                        } else {
                            showError(getErrorMessage(resource))
                        }
                        // A fresh tab selection always swaps in the error panel, even when old
                        // items exist.
                        FollowingEventVideoListViewModel.RequestAction.TAB_SELECT -> showError(getErrorMessage(resource))
                    }
                }
                Status.LOADING -> setEmptyState(true)
            }
        }
    }

    /**
     * True for an empty list or for a single card of the type checked in isSingleNoDataCard. Null
     * data gives false, so a null refresh result takes the stopRefresh path.
     */
    private fun isEmptyResult(data: List<FollowingCard<*>>?): Boolean {
        return data?.isEmpty() == true || isSingleNoDataCard(data)
    }

    private fun isSingleNoDataCard(data: List<FollowingCard<*>>?): Boolean {
        return data != null && data.size == 1 && data[0].cardType == -11042
    }

    private fun showToast(msg: String) {
        ToastUtils.showShort(context, msg)
    }

    /**
     * A NetWorkUnavailableException gets the no-network text; any other error, including a null
     * one, gets the generic load-failed text.
     */
    private fun getErrorMessage(resource: Resource<List<FollowingCard<*>>>): String {
        return (if (resource.error is NetWorkUnavailableException) resources.getText(R.string.following_event_no_network_tips) else resources.getText(R.string.following_event_load_failed)).toString()
    }

    /**
     * Reverses both showError variants by hiding the panel, image and retry button and showing the
     * list; the tip text is left as it was.
     */
    private fun stopRefresh() {
        view?.findViewById<TintLinearLayout>(R.id.fail_wrapper)?.visibility = View.GONE
        view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.error_img_frag)?.visibility = View.GONE
        view?.findViewById<TintButton>(R.id.error_button_frag)?.visibility = View.GONE
    }

    /**
     * Empty-result panel, with the empty-style image and no retry button.
     */
    override fun showError() {
        view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
        view?.findViewById<TintLinearLayout>(R.id.fail_wrapper)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.error_img_frag)?.setImageResource(R.drawable.img_holder_empty_style2)
        view?.findViewById<TintTextView>(R.id.error_tip_frag)?.text = getString(R.string.following_event_topic_load_empty)
        view?.findViewById<ImageView>(R.id.error_img_frag)?.visibility = View.VISIBLE
        view?.findViewById<TintButton>(R.id.error_button_frag)?.visibility = View.GONE
    }

    /**
     * Failure panel: it shows the given message and the retry button, which onViewCreated wires to
     * onRefresh.
     */
    private fun showError(msg: String) {
        view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
        view?.findViewById<TintLinearLayout>(R.id.fail_wrapper)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.error_img_frag)?.setImageResource(R.drawable.img_tips_error_banner_2233)
        view?.findViewById<TintTextView>(R.id.error_tip_frag)?.text = msg
        view?.findViewById<ImageView>(R.id.error_img_frag)?.visibility = View.VISIBLE
        view?.findViewById<TintButton>(R.id.error_button_frag)?.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter exists before any view is created; the adapter is built separately in
        // initPresenter.
        presenter = BaseFeedPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the activity, so other screens of the same activity see the same instance.
        viewModel = FollowingEventVideoListViewModel.getViewModel(activity)

        // Both observers use the fragment itself as lifecycle owner.
        viewModel?.cardsLiveData?.observe(this, cardListObserver)
        viewModel?.pageConfigLiveData?.observe(this, pageConfigObserver)

        // Reselecting a tab passes true, while a plain click passes false.
        view.findViewById<SlidingTabLayout>(R.id.tab_layout)?.setReselectedListener(object : PagerSlidingTabStrip.OnTabReselectedListener {
            override fun onTabReselected(position: Int) {
                viewModel?.selectTab(context!!, position, true)
            }
        })
        view.findViewById<SlidingTabLayout>(R.id.tab_layout)?.setTabClickListener(object : PagerSlidingTabStrip.OnTabClickListener {
            override fun onTabClick(position: Int) {
                viewModel?.selectTab(context!!, position, false)
            }
        })
        view.findViewById<TintFloatingActionButton>(R.id.join_topic)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The topic name is read at click time from the latest page config.
                val topicName = viewModel?.pageConfigLiveData?.value?.data?.name
                // Logged-in users get the publish screen prefilled with the name between '#'
                // signs, so a name Summer gives "#Summer#". Everyone else is sent to login with
                // request code 0.
                if (AccountLoginHelper.isLoggedIn(v.context)) {
                    val intent = FollowingPublishActivity.createRepostFlagIntent(context, false)
                    val topicText = String.format("#%s#", topicName)
                    intent.putExtra("content", topicText)
                    startActivity(intent)
                } else {
                    AccountLoginHelper.startLoginFromFragment(this@FollowingEventVideoListFragment, 0)
                }

            }
        })

        // Lets TeenagersModeUtils set the join button's visibility under the "dynamic_publish"
        // key.
        TeenagersModeUtils.updateViewVisibility("dynamic_publish", view.findViewById<TintFloatingActionButton>(R.id.join_topic))
        // Gives the first item a 5dp top offset and paints a card_gray strip 5dp tall just above
        // each visible child. The other items keep the default offsets.
        recyclerView?.addItemDecoration(object : RecyclerView.ItemDecoration() {
            private val dec = Paint()

            init {
                dec.setColor(resources.getColor(R.color.card_gray))
            }

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.set(0, DensityUtils.dpToPx(5f), 0, 0)
                } else {
                    super.getItemOffsets(outRect, view, parent, state)
                }
            }

            override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                // getChildAt returns null past the last child, and that ends the loop.
                for (i in 0..parent.getChildCount()) {
                    val child = parent.getChildAt(i) ?: break
                    c.drawRect(child.left.toFloat(), child.top.toFloat() - DensityUtils.dpToPx(5f), child.right.toFloat(), child.top.toFloat(), dec)
                }
            }
        })
        // Retry simply reruns the pull-down refresh path.
        view.findViewById<TintButton>(R.id.error_button_frag)?.setOnClickListener (object : View.OnClickListener {
            override fun onClick(v: View?) {
                onRefresh()
            }
        })
    }

    override fun addDeleteOperation(pages: MutableList<Pair2<Int, String>>?) {
    }

    override fun onResume() {
        super.onResume()
        // Re-tags the trace page with this fragment's topic type every time it resumes.
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType())
    }

    override fun onRefresh() {
        super.onRefresh()
        // The base refresh runs first, then the view model reloads; its result arrives through
        // cardListObserver.
        viewModel?.refresh(context!!)
    }

    override fun getContainerId(): Int {
        return R.id.fl_root
    }

    override fun getTopicType(): Int {
        return 29
    }

    override fun createCardListener(): CardActionListener {
        // The card listener comes from the registry entry keyed "activity".
        return PageTabRegistry.getPageTabConfig("activity")
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_following_event_video_list
    }

    override fun loadMore() {
        // Paging happens only while random sort is off; with random sort, reaching the end
        // requests nothing.
        if (viewModel?.isRandomSort == false) {
            viewModel?.loadCards(context!!, FollowingEventVideoListViewModel.RequestAction.PULL_UP)
        }
    }

    override fun initPresenter() {
        // The observers cast adapter to EventTopicListAdapter, which relies on this being the
        // adapter type.
        adapter = EventTopicListAdapter(this, null)
    }

    /**
     * Acts only on cards that have a vote not yet liked; any other press does nothing.
     */
    override fun onButtonAction(v: StatefulButton, card: FollowingCard<*>, newLike: Int) {
        val vote = card.vote ?: return
        if (!vote.isLiked) {
            // The context is captured once here; the login check and the toasts in the callbacks
            // use this value.
            val ctx = context
            val votePresenter = VoteSubscribePresenter(vote)
            votePresenter.submitVote(v.context, object : VoteCallback {
                override fun isEnabled(): Boolean {
                    // The callback counts as enabled only while the activity exists and is not
                    // finishing.
                    return activity != null && !activity!!.isFinishing
                }

                override fun canVote(): Boolean {
                    // A logged-out user is sent to login with request code 0, and the vote is
                    // refused.
                    return if (AccountLoginHelper.isLoggedIn(ctx)) {
                        true
                    } else {
                        AccountLoginHelper.startLoginFromFragment(this@FollowingEventVideoListFragment, 0)
                        false
                    }
                }

                override fun onVoteDisplay(b: Boolean) {

                }

                override fun onVoteSuccess(b: Boolean, toast: String, newVote: Int) {
                    // Stores the new vote value on the card. The card's row is then redrawn with
                    // payload 11 at the position found by its dynamic id.
                    card.vote!!.setHasLiked(newVote)
                    if (adapter != null) {
                        adapter!!.updateCardWithPayload(adapter!!.findPositionByDynamicId(card.dynamicId), 11)
                    }
                    ToastUtils.showShort(ctx, toast)
                    // Each success appends an entry and re-sends the whole list, so the caller
                    // receives every vote made here once the activity finishes.
                    votedVideos.add(EventVotedVideoBean(card.dynamicId, newVote))
                    val intent = Intent().apply {
                        putExtra("event_voted_video", votedVideos)
                    }
                    activity?.setResult(Activity.RESULT_OK, intent)
                }

                override fun onVoteError(b: Boolean, throwable: Throwable?) {
                    // Only BiliApiException failures with a non-empty message are shown; every
                    // other failure is silent.
                    if (throwable is BiliApiException) {
                        if (!TextUtils.isEmpty(throwable.message)) {
                            ToastUtils.showShort(ctx, throwable.message)
                        }
                    }
                }

                override fun onVoteState(b: Boolean) {
                    // Reports a click on this card under "feed-card.poll.click".
                    DynamicTraceReporter.reportClick(card, "feed-card.poll.click")
                }

            })
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
