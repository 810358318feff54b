/*
 * Shows the account's collected tickets or goods in a pull-to-refresh RecyclerView, picking one of
 * two view models from a string argument. The fragment observes that view model's item list,
 * loading flag and state string, and turns them into adapter updates, the refresh spinner, or the
 * empty and error views. Scrolling to the last row asks for the next page while the view model
 * reports more pages and its state is not "LOAD". A per-row action dialog reports click statistics
 * and then shares the item or cancels the collect. Theme changes arrive through a listener
 * registered in onViewCreated and unregistered in onDestroyView.
 */
package com.mall.ui.collect

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.player.AccountLoginHelper2
import app.player.AccountServiceImpl
import app.player.CallbackRegistry
import common.EmptyStateView
import common.R
import app.player.ThemePreferences
import app.player.ThemeUtils
import app.player.TrackablePage
import app.player.UiUtils
import com.alibaba.fastjson.JSON
import com.bilibili.lib.bilipay.utils.NetworkUtils
import com.bilibili.lib.router.Router
import com.bilibili.lib.bilipay.ui.base.view.StatusBarMode
import com.mall.base.EventReporter
import com.mall.base.context.MallContext
import com.mall.domain.collect.bean.CollectGoodBean
import com.mall.domain.collect.bean.CollectShareBean
import com.mall.domain.collect.bean.CollectShowBean
import com.mall.ui.base.MallBaseFragment

class MallCollectFragment : MallBaseFragment(), TrackablePage {

    companion object {

        /**
         * Gives callers outside the class the private ticket type value, 1.
         */
        fun getTicketType() : Int{
            return TYPE_TICKET
        }

        /**
         * Gives callers outside the class the private product type value, 2.
         */
        fun getProductType() : Int{
            return TYPE_PRODUCT
        }

        /**
         * Null or empty input returns null, so callers must handle a missing fragment. Any other
         * string is stored, but only "ticket" and "product" lead to a loaded list.
         */
        fun newInstance(type: String?): MallCollectFragment? {
            return if (TextUtils.isEmpty(type)) {
                null
            } else {
                val bundle = Bundle()
                bundle.putString(ARG_COLLECT_TYPE, type)
                val fragment = MallCollectFragment()
                fragment.arguments = bundle
                fragment
            }
        }

        /**
         * Bundle key written by newInstance and read back in onViewCreated and getPageName.
         */
        private val ARG_COLLECT_TYPE = "collectType"
        /**收藏门票*/
        private val TYPE_TICKET = 1
        /**收藏商品*/
        private val TYPE_PRODUCT = 2
        /** 收藏类型 */
        private val TICKET_TYPE_VALUE = "ticket"
        /** 收藏类型 */
        private val PRODUCT_TYPE_VALUE = "product"
    }

    private var recyclerView: RecyclerView? = null

    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * Holds either a CollectShowViewModel or a CollectGoodViewModel. Other methods cast it by
     * collectType or test its runtime type, so both ways must agree with initViewModel.
     */
    private var viewModel: BaseCollectViewModel? = null

    private var adapter: CollectAdapter? = null

    /**
     * Text form of the active network type, captured once in onViewCreated. It is passed to every
     * goods load, refresh, loadMore and cancel call.
     */
    private var networkType: String = ""
    /**
     * Holds the result of ThemePreferences.isLightTheme. When it is true, showErrorView and
     * updateTheme pick the resources whose names end in night.
     */
    private var nightMode = false
    private var loadingView: View? = null

    /**
     * Points to the most recent dialog opened by startShare. handleState dismisses it on EMPTY,
     * ERROR and FINISH.
     */
    private var shareDialog: CollectShareDialog? = null

    /**
     * share helper
     */
    private var shareHelper: CollectShareHelper? = null
    /**
     * 是否被创建了
     */
    private var viewCreated = false
    /**
     *  收藏的类型
     */
    private var collectType: Int? = 0

    /**
     * Checked by the scroll listener before any paging. It starts true.
     */
    private var loadMoreEnabled = true

    /**
     * Filled once in onViewCreated and copied onto each share bean. It is 0 when the account
     * service has no snapshot.
     */
    private var mid: Long = 0

    /**
     * The loading view is inflated detached and kept in a field. The collect layout is inflated
     * with container as its root.
     */
    override fun onCreateContentView(inflater: LayoutInflater?, container: ViewGroup): View {
        loadingView =  inflater?.inflate(
                R.layout.bili_app_layout_loading_view, container, false)
        return inflater!!.inflate(R.layout.mall_collect_fragmnet_layout, container)
    }

    override fun getToolbarTitle(): String? {
        return null
    }

    /**
     * Builds the base root view first, then switches the status bar to tint mode.
     */
    override fun onCreateRootView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view =  super.onCreateRootView(inflater, container,savedInstanceState)
        setStatusBarMode(StatusBarMode.TINT)
        return view
    }

    /**
     * The order matters: collectType must be parsed before initViewModel, the view model must
     * exist before the adapter, and the adapter must be set before the scroll listener reads it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewCreated = true
        val context = MallContext.getInstance()
        nightMode = ThemePreferences.isLightTheme(context.application)
        //监听主题切换
        CallbackRegistry.getInstance().register(themeListener)
        networkType = NetworkUtils.getActiveNetworkType(MallContext.getInstance().application).toString()

        mid = getAccountMid()

        // Puts the empty-state view into loading mode until a state observer replaces it.
        emptyStateView.setLoading(true)

        recyclerView = view.findViewById(R.id.mall_collect_recycler)
        recyclerView?.setHasFixedSize(true)

        swipeRefreshLayout = view.findViewById(R.id.mall_collect_swipe_refresh_layout)
        swipeRefreshLayout?.setColorSchemeColors(
                ThemeUtils.getThemeColor(MallContext.getInstance().application,R.color.theme_color_secondary))

        // A missing or unknown type returns here, leaving no view model, adapter or listeners. The
        // theme listener registered above still stays until onDestroyView.
        val typeStr = arguments?.getString(ARG_COLLECT_TYPE)
        when{
            PRODUCT_TYPE_VALUE == typeStr -> collectType = TYPE_PRODUCT
            TICKET_TYPE_VALUE == typeStr -> collectType = TYPE_TICKET
            else -> return
        }

        // Must follow the type parsing, because initViewModel picks its class from collectType.
        initViewModel()

        // The adapter is created only when a view model exists, because it is handed that view
        // model.
        if (collectType != null && viewModel != null) {
            adapter = CollectAdapter(this)
            adapter?.setViewModel(viewModel)
        }

        recyclerView?.layoutManager = LinearLayoutManager(MallContext.getInstance().application).also {
            it.orientation = LinearLayoutManager.VERTICAL
        }
        // May set a null adapter when no view model was created.
        recyclerView?.adapter = adapter

        // Attached after the adapter, because the scroll listener dereferences
        // recyclerView.adapter with !!.
        setupListeners()

        // login() runs before the check. Page 1 is requested only when the helper then reports a
        // logged-in account.
        var accountHelper = AccountLoginHelper2(activity)
        accountHelper.login()

        if (accountHelper.isLoggedIn() ) {
            // The cast matches the class that initViewModel chose for the same collectType. Goods
            // requests also carry the network type.
            if (collectType == TYPE_TICKET) {
                (viewModel as CollectShowViewModel).loadGoods(1)
            } else if (collectType == TYPE_PRODUCT) {
                (viewModel as CollectGoodViewModel).loadGoods(1, networkType)
            }
            showLoadingView()

        }
    }

    /**
     * ViewModelProviders.of(this) scopes the view model to this fragment, and every observer uses
     * the fragment as its lifecycle owner. Show lists are routed to showList and goods lists to
     * showGoodList.
     */
    private fun initViewModel() {
        //根据不同的跳转类型切换不同的ViewModel
        if (collectType == TYPE_TICKET) {
            viewModel = ViewModelProviders.of(this).get(CollectShowViewModel::class.java)
            (viewModel as CollectShowViewModel).goods.observe(this, Observer {
                showList(it)
            })
        } else if (collectType == TYPE_PRODUCT) {
            viewModel = ViewModelProviders.of(this).get(CollectGoodViewModel::class.java)
            (viewModel as CollectGoodViewModel).goods.observe(this, Observer {
                showGoodList(it)
            })
        }

        // The loading flag drives the pull-to-refresh spinner. It is observed only when the view
        // model exposes it as non-null.
        viewModel?.let { viewModel ->
            viewModel.loading?.let { loading ->
                loading.observe(this, Observer { setRefreshing(it) })
            }
        }

        // State strings go to handleState. They are skipped when the view model has no state
        // holder.
        viewModel?.let { viewModel ->
            viewModel.state?.let { state ->
                state.observe(this, Observer { handleState(it) })
            }
        }
    }

    private fun setupListeners() {
        /**
         * 下拉刷新
         */
        swipeRefreshLayout?.setOnRefreshListener(
                SwipeRefreshLayout.OnRefreshListener {
                    // Dispatches by runtime type rather than collectType. A goods refresh also
                    // needs the network type.
                    if (viewModel is CollectShowViewModel){
                        (viewModel as CollectShowViewModel).refresh()
                    }
                    if (viewModel is CollectGoodViewModel){
                        (viewModel as CollectGoodViewModel).refresh(networkType)
                    }
                })
        /**
         * 加载更多
         */
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Pages when the last attached child sits at or past the last adapter item. Example:
            // with 20 items, a last child at position 19 gives 19 >= 19, so the next page is
            // requested if the other checks pass.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastIndex = recyclerView.childCount - 1
                if (recyclerView.childCount > 0 && loadMoreEnabled) {
                    val lastChildView = recyclerView.getChildAt(lastIndex)
                    val adapter = recyclerView.adapter
                    val lastChildAdapterPosition = recyclerView.getChildAdapterPosition(lastChildView)
                    if (lastChildAdapterPosition >= adapter!!.itemCount - 1) {
                        val state = viewModel?.state?.value
                        // Skips paging while the state is "LOAD", so scroll events during a
                        // pending request don't issue another one.
                        if ("LOAD" != state) {
                            // hasNextPage may be null; the == true check treats null as no further
                            // page.
                            val hasMore = viewModel?.hasNextPage
                            if (hasMore == true) {
                               refreshData()
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * 展示演出列表
     */
    private fun showList(list: List<CollectShowBean>?) {
        // A null or empty show list switches to the empty view and leaves the adapter's items
        // unchanged.
        if (list == null || list.size == 0) {
            showEmptyState()
        } else {
            adapter?.setItems(list)
        }
    }

    /**
     * 展示商品列表
     */
    private fun showGoodList(list: List<CollectGoodBean>?) {
        // Goods lists, even null or empty ones, go straight to the adapter. The adapter's
        // notifyEmpty then handles the empty display.
        adapter?.setItems(list)
        adapter?.notifyEmpty()
    }

    /**
     * Copies the view model's loading flag onto the refresh spinner.
     */
    private fun setRefreshing(isLoading: Boolean?) {
        swipeRefreshLayout?.let {
            //根据加载状态显示或隐藏顶部下拉刷新控件
            it.isRefreshing = isLoading!!
        }
    }

    private var lastState = "FINISH"

    /**
     * Null and any other value, such as "LOAD", change nothing. Every handled state dismisses the
     * action dialog.
     */
    private fun handleState(state: String?) {
        if (state != null) {
            lastState = lastState
            if ("EMPTY" == state) {
                showEmptyState()
                shareDialog?.dismiss()
            } else if ("ERROR" == state) {
                // An error while loading more only refreshes the adapter, so the rows already
                // shown stay visible. An error on the first page shows the full error view with
                // retry.
                if (viewModel?.loadingMore!!) {
                    adapter?.notifyEmpty()
                } else {
                    showErrorState()
                }
                shareDialog?.dismiss()
            } else if ("FINISH" == state) {
                hideTipsView()
                shareDialog?.dismiss()
            }
        }

    }

    /**
     * 加载更多
     */
    private fun refreshData(){
        if (viewModel is CollectShowViewModel){
            (viewModel as CollectShowViewModel).loadMore()
        }

        if (viewModel is CollectGoodViewModel){
            (viewModel as CollectGoodViewModel).loadMore(networkType)
        }
    }

    /**
     * Each call builds a new dialog and replaces the stored one. Every statistics event puts a pos
     * code and the item id in a map, and goods events also add shopId. The map is turned into JSON
     * and URI-encoded before reporting. The data argument is the row's own bean, used only for
     * cancelling.
     */
    fun startShare(shareData: CollectShareBean,data:Any,cancelable:Boolean) {
        // Requires the fragment to be attached; with no activity the !! throws.
        shareDialog = CollectShareDialog(this.activity!!,cancelable)
        shareDialog?.setShareActionListener(object :CollectShareDialog.ShareActionListener{
            override fun onAction(action: String) {
                when(action){
                    "share" -> {
                        /**统计*/
                        if (collectType == TYPE_TICKET){
                            // 位置（share 1、cancel_collect 2、cancel 3、dismiss 4）
                            val message = HashMap<String,String>(5)
                            // Example: a ticket with id 42 gives a map of pos=1 and ticketsid=42.
                            message.put("pos", "1")
                            message.put("ticketsid",shareData.id.toString())
                            val encode = Uri.encode(JSON.toJSONString(message))
                            val showName = UiUtils.getString(R.string.mall_statistics_collect_show_more_click)
                            EventReporter.getInstance().onEvent(1, showName, "click", encode)
                        }else if (collectType == TYPE_PRODUCT){
                            val message = HashMap<String,String>(5)
                            message.put("pos", "1")
                            message.put("goodsid",shareData.id.toString())
                            message.put("shopId",shareData.shopId.toString())
                            val encode = Uri.encode(JSON.toJSONString(message))
                            val name = UiUtils.getString(R.string.mall_statistics_collect_goods_more_click)
                            EventReporter.getInstance().onEvent(1, name, "click", encode)
                        }
                        // Sharing runs only after the statistics event has been sent.
                        startShare(shareData)
                    }
                    "cancel_collect" -> {
                        if (collectType == TYPE_TICKET){
                            val message = HashMap<String,String>(5)
                            message.put("pos", "2")
                            message.put("ticketsid",shareData.id.toString())
                            val encode = Uri.encode(JSON.toJSONString(message))
                            val showName = UiUtils.getString(R.string.mall_statistics_collect_show_more_click)
                            EventReporter.getInstance().onEvent(1, showName, "click", encode)
                        }else if (collectType == TYPE_PRODUCT){
                            val message = HashMap<String,String>(5)
                            message.put("pos", "2")
                            message.put("goodsid",shareData.id.toString())
                            message.put("shopId",shareData.shopId.toString())
                            val encode = Uri.encode(JSON.toJSONString(message))
                            val name = UiUtils.getString(R.string.mall_statistics_collect_goods_more_click)
                            EventReporter.getInstance().onEvent(1, name, "click", encode)
                        }
                        // data must match the active view model, a CollectGoodBean for goods or a
                        // CollectShowBean for shows, or the cast throws.
                        if (viewModel is CollectGoodViewModel){
                            (viewModel as CollectGoodViewModel).cancelCollect(data as CollectGoodBean,networkType)
                        }else if (viewModel is CollectShowViewModel){
                            (viewModel as CollectShowViewModel).cancelCollect(data as CollectShowBean)
                        }
                    }
                    "cancel" -> {
                        // Cancel only reports statistics and takes no other action.
                        if (collectType == TYPE_TICKET){
                            val message = HashMap<String,String>(5)
                            message.put("pos", "3")
                            message.put("ticketsid",shareData.id.toString())
                            val encode = Uri.encode(JSON.toJSONString(message))
                            val showName = UiUtils.getString(R.string.mall_statistics_collect_show_more_click)
                            EventReporter.getInstance().onEvent(1, showName, "click", encode)
                        }else if (collectType == TYPE_PRODUCT){
                            val message = HashMap<String,String>(5)
                            message.put("pos", "3")
                            message.put("goodsid",shareData.id.toString())
                            message.put("shopId",shareData.shopId.toString())
                            val encode = Uri.encode(JSON.toJSONString(message))
                            val name = UiUtils.getString(R.string.mall_statistics_collect_goods_more_click)
                            EventReporter.getInstance().onEvent(1, name, "click", encode)
                        }
                    }
                    else ->{
                    }
                }
            }
        })
        // Reports the dialog's dismissal with the same payload shape, using pos 4.
        shareDialog?.setDismissListener(object :CollectShareDialog.DismissListener{
            override fun onDismiss() {
                if (collectType == TYPE_TICKET){
                    val message = HashMap<String,String>(5)
                    message.put("pos", "4")
                    message.put("ticketsid",shareData.id.toString())
                    val encode = Uri.encode(JSON.toJSONString(message))
                    val showName = UiUtils.getString(R.string.mall_statistics_collect_show_more_click)
                    EventReporter.getInstance().onEvent(1, showName, "click", encode)
                }else if (collectType == TYPE_PRODUCT){
                    val message = HashMap<String,String>(5)
                    message.put("pos", "4")
                    message.put("goodsid",shareData.id.toString())
                    message.put("shopId",shareData.shopId.toString())
                    val encode = Uri.encode(JSON.toJSONString(message))
                    val name = UiUtils.getString(R.string.mall_statistics_collect_goods_more_click)
                    EventReporter.getInstance().onEvent(1, name, "click", encode)
                }

            }

        })
        // Sets the mid captured in onViewCreated on the bean before the dialog is shown.
        shareData.mid = mid
        shareDialog?.show()
    }

    /**
     * Creates one helper lazily and reuses it for later shares. Nothing is shared while the
     * fragment has no activity.
     */
    private fun startShare(shareBean: CollectShareBean) {
        if (shareHelper == null && activity != null) {
            shareHelper = CollectShareHelper(activity!!, shareCallback)
        }
        shareHelper?.share(shareBean)
    }

    /**
     * Shows a long toast when the helper reports that sharing succeeded.
     */
    private val shareCallback = object : CollectShareHelper.OnShareSuccess {
        override fun onSuccess() {
            UiUtils.showLongToast(MallContext.getInstance().application, R.string.mall_collect_share_success)
        }
    }

    fun showEmptyState() {
        showEmptyView(UiUtils.getString(R.string.tips_no_data), null)
    }

    private fun showErrorState() {
        showErrorView(UiUtils.getString(R.string.mall_collect_connect_error))
    }

    /**
     * Applies the base error view first, then overrides its image, colors, margins and retry
     * button. The night flag picks the color and placeholder image variants.
     */
    override fun showErrorView(currentState: String?) {
        super.showErrorView(currentState)
        emptyStateView.setImage(R.drawable.img_holder_error_style1)
        emptyStateView.setTextColor(if (nightMode) R.color.mall_common_third_text_night else R.color.gray_dark)
        emptyStateView.setTopMargin(UiUtils.dp2px(MallContext.getInstance().application, 10F))
        emptyStateView.setButtonText(R.string.mall_collect_retry_connect)
        emptyStateView.setPlaceholderImage(if (nightMode) R.drawable.mall_collect_connect_error_night else R.drawable.mall_collect_connect_error)
        emptyStateView.setBottomMargin(UiUtils.dp2px(MallContext.getInstance().application, 10F))
        emptyStateView.setRetryListener(object : EmptyStateView.ClickListener {
            // Retry shows the loading view and requests page 1 again, using the same cast-by-type
            // dispatch as onViewCreated.
            override fun onClick(v: View?) {
                showLoadingView()
                if (collectType == TYPE_TICKET) {
                    (viewModel as CollectShowViewModel).loadGoods(1)
                } else if (collectType == TYPE_PRODUCT) {
                    (viewModel as CollectGoodViewModel).loadGoods(1, networkType)
                }
            }
        })
        emptyStateView.setBackgroundColor(R.color.white)

    }

    override fun getPageExtras(): Bundle? {
        return null
    }

    /**
     * Reads the type from the arguments rather than collectType. An unknown type gives an empty
     * page name.
     */
    override fun getPageName(): String {
        val typeStr = arguments?.getString(ARG_COLLECT_TYPE)
        return  if (TICKET_TYPE_VALUE == typeStr){
            UiUtils.getString(R.string.mall_statistics_collect_show_page_name)
        }else if (PRODUCT_TYPE_VALUE == typeStr){
            UiUtils.getString(R.string.mall_statistics_collect_goods_page_name)
        }else{
            ""
        }

    }

    /**
     * Restyles the base empty view with the empty image, a gray text color, zero top margin and a
     * dimension-based image margin.
     */
    override fun showEmptyView(tips: String?, extra: String?) {
        super.showEmptyView(tips, extra)
        emptyStateView.setImage(R.drawable.img_holder_empty_style3)
        emptyStateView.setTextColor(R.color.gray_dark)
        emptyStateView.setTopMargin(0)
        emptyStateView.setBackgroundColor(R.color.white)
        emptyStateView.setImageMarginTop(UiUtils.getDimensionPixelSize(R.dimen.mall_error_img_margin_top))
    }

    override fun hasToolbar(): Boolean {
        return false
    }

    /**
     * 获取账号mid
     */
    private  fun getAccountMid():Long{
        var accountMid: Long = 0

        val accountServiceImpl = MallContext.getInstance().createRouter().getService("account") as AccountServiceImpl

        if (accountServiceImpl.snapshot != null) {
                accountMid = accountServiceImpl.snapshot!!.mid
        }

        return  accountMid
    }

    /**
     * Passes the uri under the "uri" key to the intent-resolver route. The activity starts only
     * when the router returns an Intent.
     */
    override fun openUri(uri: String?) {
        val bundle = Bundle().apply {
            putString("uri",uri)
        }
        val intent = Router.getGlobal()
            .withContext(this.activity)
            .withExtras(bundle)
            .open("action://main/intent-resolver/") as Intent?
        if (intent != null) {
            activity?.startActivity(intent)
        }
    }

    /**
     * Re-reads the theme preference and recolors the background, spinner and empty-view root.
     */
    private fun updateTheme() {
        val context = MallContext.getInstance()
        nightMode = ThemePreferences.isLightTheme(context.application)
        swipeRefreshLayout?.setBackgroundColor(if (nightMode) UiUtils.getColor(R.color.mall_collect_fragment_bg_night) else
            UiUtils.getColor(R.color.mall_collect_fragment_bg))

        swipeRefreshLayout?.setColorSchemeColors(
            ThemeUtils.getThemeColor(MallContext.getInstance().application,R.color.theme_color_secondary))

        emptyStateView.setRootBackgroundColor(
                if (nightMode) R.color.mall_collect_fragment_bg_night else R.color.mall_collect_fragment_bg)

        // Re-shows the error or empty view so their own color and image choices follow the new
        // theme.
        val state = viewModel?.state?.value
        if ("ERROR" == state){
            showErrorState()
        }else if ("EMPTY" == (viewModel?.state?.value)){
            showEmptyState()
        }

        // Lets the adapter refresh its empty display for the new theme as well.
        adapter?.notifyEmpty()
    }

    /**
     * Kept as one stored instance so that unregister in onDestroyView removes the same listener
     * that register added.
     */
    private val themeListener = CallbackRegistry.Listener { updateTheme() }

    override fun supportNightTheme(): Boolean {
        return true
    }

    override fun onDestroyView() {
        // Unregistered before super so theme callbacks stop before the view is torn down.
        CallbackRegistry.getInstance().unregister(themeListener)
        super.onDestroyView()
    }

}
