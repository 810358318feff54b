/*
 * Shows an event topic's card feed and switches among the loading, list, failure and offline views
 * as the view model's card data changes. The view model is fetched in onAttach, and its card
 * LiveData is observed through topicObserver, which passes cards to the adapter and calls the
 * visibility helpers below. Views are looked up in onViewCreated, and the helpers use safe calls,
 * so they do nothing before that point. Refresh and load-more both go through the view model with
 * the current context. A result for request code 100 sends voted videos back to the view model.
 */
package app.player

import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.view.View
import android.widget.TextView
import com.bilibili.bplus.following.event.api.DataListEmptyException
import com.bilibili.bplus.following.event.api.EventTopicOfflineException
import com.bilibili.bplus.following.event.api.NetWorkUnavailableException
import com.bilibili.bplus.following.event.model.EventVotedVideoBean
import com.bilibili.bplus.following.event.viewmodel.FollowingEventTopicViewModel
import com.bilibili.bplus.following.publish.view.FollowingPublishActivity
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener
import com.bilibili.bplus.followingcard.helper.TeenagersModeUtils
import com.bilibili.bplus.followingcard.trace.PageTabRegistry
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab
import com.bilibili.lib.arch.lifecycle.Resource
import com.bilibili.lib.arch.lifecycle.Status
import java.io.IOException

class EventTopicFragment : FollowingListFragment<FollowingCardAdapter, BaseFeedPresenter<EventTopicFragment>>() {

    private var failWrapper: View? = null
    private var tryAgain: View? = null
    private var eventOfflineWrapper: View? = null
    private var loadingWrapper: View? = null
    private var listView: View? = null
    private var moreEventView: View? = null
    private var joinTopicButton: FloatingActionButton? = null

    /**
     * A LOADING state shows the spinner only while the adapter is empty, so a refresh over
     * existing cards keeps them on screen. SUCCESS with null data falls through to the error path,
     * the same as an error.
     */
    private val topicObserver = object : Observer<Resource<List<FollowingCard<*>>>> {
        override fun onChanged(resource: Resource<List<FollowingCard<*>>>?) {
            if (resource == null) {
                return
            }
            if (resource.status == Status.LOADING) {
                if (adapter?.itemCount == 0) {
                    // Clears any fail or offline view left from an earlier error before the
                    // spinner appears.
                    showEmpty()
                    setListVisible(false)
                    setLoadingVisible(true)
                }
            } else {
                if (resource.status === Status.SUCCESS) {
                    if (resource.data != null) {
                        setFailVisible(false)
                        adapter?.updateCards(resource.data)
                        setListVisible(true)
                        showEmpty()
                        setLoadingVisible(false)
                        setPublishButtonVisible(true)
                        return
                    }
                }
                setFailVisible(false)
                showErrorToast(resource.error)
                // Example: a network error while 20 cards are shown only raises the toast. The
                // same error on an empty list, or any offline error, shows the error views, hides
                // the publish button and clears the adapter.
                if (adapter?.itemCount == 0 || resource.error is EventTopicOfflineException) {
                    updateErrorState(resource.error)
                    setLoadingVisible(false)
                    setPublishButtonVisible(false)
                    adapter?.updateCards(null)
                }
            }
        }
    }

    private var viewModel: FollowingEventTopicViewModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the presenter is created here, and initPresenter creates the adapter.
        presenter = BaseFeedPresenter(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        failWrapper = view.findViewById(R.id.fail_wrapper)
        tryAgain = view.findViewById(R.id.try_again)
        loadingWrapper = view.findViewById(R.id.loading_wrapper)
        listView = view.findViewById(R.id.list)
        eventOfflineWrapper = view.findViewById(R.id.event_offline_wrapper)
        moreEventView = view.findViewById(R.id.more_event)

        tryAgain?.setOnClickListener { onRefresh() }
        moreEventView?.setOnClickListener { ApiSystemHelper.openActivityCenter(it.context) }

        joinTopicButton = view.findViewById(R.id.join_topic)
        joinTopicButton?.apply {
            setOnClickListener { v ->
                val title = viewModel?.getTopicData()?.value?.data?.title
                if (!AccountLoginHelper.isLoggedIn(v.context)) {
                    // Starts login with request code 0, which onActivityResult does not handle.
                    AccountLoginHelper.startLoginFromFragment(this@EventTopicFragment, 0)
                } else {
                    val intent = FollowingPublishActivity.createRepostFlagIntent(this@EventTopicFragment.context, false)
                    // The topic title is wrapped in # marks and passed as prefilled content.
                    intent.putExtra("content", String.format("#%s#", title))
                    this@EventTopicFragment.startActivity(intent)
                }
            }
            // Hands the button's visibility for the "dynamic_publish" key to the teen-mode helper.
            // setPublishButtonVisible also leaves the button alone when that mode is on.
            TeenagersModeUtils.updateViewVisibility("dynamic_publish", this)
        }

        AutoPlayFragmentHolder.getInstance().stop()
    }

    override fun onAttach(context: Activity?) {
        super.onAttach(context)
        // LiveData delivers values only after the fragment has started, so topicObserver runs
        // after onViewCreated has found the views.
        viewModel = FollowingEventTopicViewModel[activity]
        viewModel?.getCardsData()?.observe(this, topicObserver)
    }

    override fun onResume() {
        super.onResume()
        // Sets the page tag from getTopicType on every resume.
        FollowingTracePageTab.INSTANCE.setPageTag(getTopicType())
    }

    override fun onRefresh() {
        super.onRefresh()
        // Without a context the refresh request is skipped. The new data arrives later through
        // topicObserver.
        context?.let {
            viewModel?.refresh(it)
        }
    }

    fun setLoadingVisible(visible: Boolean) {
        loadingWrapper?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showEmpty() {
        updateErrorState(null)
    }

    private fun showErrorToast(error: Throwable?) {
        if (error is IOException) {
            ToastUtils.showShort(context, R.string.following_event_no_network_tips)
        } else {
            ToastUtils.showShort(context, R.string.following_event_load_failed)
        }
    }

    fun updateErrorState(throwable: Throwable?) {
        // With null (a load that succeeded), the last branch hides the fail and offline views and
        // leaves the list as it is.
        val hasError = if (throwable == null) false else true
        // An offline error takes precedence over the others: the offline view replaces both the
        // list and the fail view.
        val networkOffline = throwable is EventTopicOfflineException
        val noNetworkError = throwable is NetWorkUnavailableException
        if (networkOffline) {
            eventOfflineWrapper?.visibility = View.VISIBLE
            recyclerView?.visibility = View.GONE
            failWrapper?.visibility = View.GONE
        } else if (throwable is DataListEmptyException) {
            eventOfflineWrapper?.visibility = View.GONE
            failWrapper?.visibility = View.GONE
            recyclerView?.visibility = View.VISIBLE
        } else {
            // Looked up on each call instead of being cached, so it works after any view has been
            // recreated.
            val text = view?.findViewById<TextView>(R.id.fail_text)

            failWrapper?.visibility = if (hasError || noNetworkError) View.VISIBLE else View.GONE
            // NetWorkUnavailableException gets the no-network text, and every other error gets the
            // generic failure text.
            if (noNetworkError) {
                text?.setText(R.string.following_event_no_network_tips)
            } else {
                text?.setText(R.string.following_event_load_failed)
            }
            eventOfflineWrapper?.visibility = View.GONE
            if (hasError) recyclerView?.visibility = View.GONE
        }
    }

    fun setFailVisible(visible: Boolean) {
        failWrapper?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Toggles the view found as R.id.list, while updateErrorState toggles the base class's
     * recyclerView instead.
     */
    fun setListVisible(visible: Boolean) {
        listView?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setPublishButtonVisible(visible: Boolean) {
        // In teen mode the button keeps whatever visibility the helper gave it in onViewCreated.
        if (TeenagersModeUtils.isTeenagersMode("dynamic_publish")) {
            return
        }
        if (visible) {
            joinTopicButton?.show()
        } else {
            joinTopicButton?.hide()
        }
    }

    /**
     * Adds nothing to the operations list.
     */
    override fun addDeleteOperation(operations: MutableList<Pair2<Int, String>>?) {}

    override fun getContainerId(): Int {
        return R.id.fl_root
    }

    override fun createCardListener(): CardActionListener {
        // The card listener is the page tab config registered under "activity".
        return PageTabRegistry.getPageTabConfig("activity")
    }

    override fun getLayoutRes(): Int {
        return R.layout.fragment_following_event_topic_list
    }

    /**
     * Results of the next page load reach the adapter through topicObserver, not through a return
     * value.
     */
    override fun loadMore() {
        context?.let {
            viewModel?.load(it)
        }
    }

    override fun initPresenter() {
        adapter = FollowingCardAdapter(this, null)
    }

    override fun getTopicType(): Int {
        // Also used as the page tag in onResume.
        return 27
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100 with RESULT_OK is handled. A missing or empty voted-video list is
        // ignored; otherwise the list and the adapter are passed to the view model.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            data?.apply {
                getParcelableArrayListExtra<EventVotedVideoBean>("event_voted_video")?.apply {
                    if (isNotEmpty()) {
                        viewModel?.updateVotes(this, adapter)
                    }
                }
            }
        }
    }

    /**
     * Only calls super, so the view fields stay set until the next onViewCreated reassigns them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
