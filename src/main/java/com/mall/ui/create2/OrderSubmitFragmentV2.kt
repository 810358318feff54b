/*
 * Drives the order-confirmation screen. It reads the order parameters from the launching URI or
 * the saved state, hands them to OrderSubmitViewModel, and renders each OrderInfoBean the view
 * model publishes into address, buyer, goods, coupon, shipping, notice and payment sections.
 * Submission is checked in checkSubmitConditions, throttled through submitSubject and sent by
 * submitOrder. The create result then either starts BiliPay, polls again, or hands off to result
 * handlers. Child pages for address, buyer, coupon, seckill and invalid goods report back through
 * onActivityResult, which updates the view model and reloads the order. The view model owns the
 * request state, and this fragment mirrors part of it in orderInfo and cartParams.
 */
package com.mall.ui.create2

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import app.player.FormatUtils
import app.player.JsonUtils
import app.player.DeviceCompat2
import app.player.ForegroundMonitor2
import app.player.HandlerFactory
import app.player.LoadingDialogHelper
import app.player.MallStatisticsReporter
import app.player.OrderPriceBar
import app.player.CreateResultHandler
import app.player.OrderResultHandler
import app.player.PayChannelHolder
import common.ResourceIds2
import common.StatisticUtil
import app.player.UiUtils
import app.player.setTextOrHide

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.commons.RandomUtils
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.bilipay.domain.bean.cashier.CashierInfo
import com.mall.base.BaseModel
import com.mall.base.ScreenUtils
import com.mall.base.context.MallUrlBuilder
import com.mall.domain.buyer.BuyerItemBean
import com.mall.domain.create.CallBackGoodsList
import com.mall.domain.create.submit.CartParamsInfo
import com.mall.domain.create.submit.CreateOrderResultBean
import com.mall.domain.create.submit.GoodsListBean
import com.mall.domain.create.submit.GoodslistItemBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.domain.create.submit.address.AddressItemBean
import com.mall.ui.base.MallBaseFragment
import com.mall.ui.base.ViewTintUtils
import com.mall.ui.create2.address.AddressSection
import com.mall.ui.create2.coupon.CouponBinder
import com.mall.ui.create2.customer2.OrderSubmitCustomerHolder
import com.mall.ui.create2.totalgoods2.GoodsListAdapter2

import java.io.Serializable
import java.math.BigDecimal
import java.util.concurrent.TimeUnit

import rx.functions.Action1
import rx.subjects.PublishSubject

class OrderSubmitFragmentV2 : MallBaseFragment() {

    private var orderId: Long = 0
    private var cartOrderType = 0
    private var params: String? = null
    private var cartParams: CartParamsInfo? = null
    private var paramsJson: JSONObject? = null
    private var viewModel: OrderSubmitViewModel? = null
    private var orderInfo: OrderInfoBean? = null
    /**
     * True until setupShopNotice first shows the notice checkbox. After that, the checked state is
     * read back from the view model instead of being forced on.
     */
    private var isFirstNoticeCheck = true
    /**
     * Holds the first shop group's shopIsNotice value, or 2 when the order has more than one shop
     * group. It decides which value the checkbox writes and whether the notice container may show.
     */
    private var shopNoticeType = 0
    private var loadingDialog: LoadingDialogHelper? = null
    /**
     * Filled by setValidGoods and put into the activity result by setResultAndFinish, unless the
     * result code is RESULT_FIRST_USER.
     */
    private val callbackGoodsList = ArrayList<CallBackGoodsList>()
    /**
     * Each emission requests one submit. The throttle set up in onViewCreated lets only the first
     * emission in every two-second window through to submitOrder.
     */
    private val submitSubject = PublishSubject.create<Void>()
    private val postNotificationAction = "mall.js.postNotification"
    private val commentSuccessAction = "mall_order_comment_commit_success"
    private var isFirstLoad = true
    /**
     * Set after checkSubmitConditions auto-scrolls to the payment area, so the next submit goes
     * through instead of scrolling again. Cleared when the user scrolls upward.
     */
    private var canAutoScroll = false
    private lateinit var mMainView: NestedScrollView
    private lateinit var mLoadingView: View
    private lateinit var mTitle: TextView
    private lateinit var mBack: ImageView
    
    private lateinit var mNotice: TextView
    
    private lateinit var mNoticeContainer: View
    
    private var addressModule: AddressSection? = null
    
    private var customerModule: OrderSubmitCustomerHolder? = null
    
    private lateinit var mGoodsRecyclerView: RecyclerView
    private var goodsAdapter: GoodsListAdapter2? = null

    private var couponModule: CouponBinder? = null
    private var distributionModule: OrderPriceBar? = null

     private lateinit var mExpressExtra: TextView

     private lateinit var mExpressMoney: TextView

     private lateinit var mShipContainer: View

     private lateinit var mShipText: TextView

     private lateinit var mNoticeCheckContainer: View

     private lateinit var mNoticeCheckBox: CheckBox
    private var payModule: PayChannelHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // parseIntent must run before initViewModel, because initViewModel copies orderId into the
        // view model.
        this.parseIntent(savedInstanceState)
        this.initViewModel()
    }

    private fun parseIntent(savedInstanceState: Bundle?) {
        // With no activity or no intent data URI, nothing is parsed here, and fillDefaultParams is
        // not reached either.
        activity?.intent?.data?.let { uri: Uri ->
            this.params = Uri.decode(uri.getQueryParameter("params"))
            this.orderId = FormatUtils.parseLong(uri.getQueryParameter("orderId"))
            this.cartOrderType = FormatUtils.parseInt(uri.getQueryParameter("cartOrderType"))
            this.parseParams(savedInstanceState, uri)
        }
    }

    private fun parseParams(savedInstanceState: Bundle?, uri: Uri) {
        // Saved state is used only when the URI carried neither params nor an orderId. Then
        // "params", "orderId" and "cartOrderType" are restored from the bundle, and paramsJson is
        // rebuilt from the restored string.
        if (TextUtils.isEmpty(this.params) && this.orderId == 0L && savedInstanceState != null) {
            this.params = savedInstanceState.getString("params")
            if (!TextUtils.isEmpty(this.params)) {
                this.cartParams = JSON.parseObject(this.params, CartParamsInfo::class.java)
            }
            this.orderId = savedInstanceState.getLong("orderId")
            this.cartOrderType = savedInstanceState.getInt("cartOrderType")
            this.paramsJson = JSON.parseObject(this.params)
        } else if (!TextUtils.isEmpty(this.params)) {
            this.cartParams = JSON.parseObject(this.params, CartParamsInfo::class.java)
            this.cartOrderType = this.cartParams?.sourceType!!
            this.paramsJson = JSON.parseObject(this.params)
        }
        this.fillDefaultParams(uri)
    }

    /**
     * Fills whichever of cartParams and paramsJson is still null. For example, a URI with
     * orderId=12 and cartOrderType=2 but no params yields a CartParamsInfo with orderId 12 and
     * sourceType 2, and params becomes that object's JSON. paramsJson starts with buyerId, distId
     * and invoiceId set to 0.
     */
    private fun fillDefaultParams(uri: Uri?) {
        if (this.cartParams == null) {
            this.cartParams = CartParamsInfo()
            this.cartParams!!.orderId = FormatUtils.parseLong(uri?.getQueryParameter("orderId"))
            this.cartParams!!.sourceType = FormatUtils.parseInt(uri?.getQueryParameter("cartOrderType"))
            this.cartParams!!.subStatus = FormatUtils.parseInt(uri?.getQueryParameter("subStatus"))
            this.cartParams!!.source = msource
            this.cartParams!!.from = from
            // Keeps the params string in step with the synthesized cartParams.
            this.params = JSON.toJSONString(this.cartParams)
        }
        if (this.paramsJson == null) {
            this.paramsJson = JSONObject()
            this.paramsJson!!["buyerId"] = 0
            this.paramsJson!!["distId"] = 0
            this.paramsJson!!["invoiceId"] = 0
            this.paramsJson!!["cartOrderType"] = this.cartOrderType
            this.paramsJson!!["from"] = this.from
            this.paramsJson!!["msource"] = this.msource
        }
    }

    override fun getToolbarLayoutRes(): Int {
        return ResourceIds2.LayoutRes.mall_order_submit_toolbar
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup): View {
        return inflater!!.inflate(ResourceIds2.LayoutRes.mall_order_submit_fragment_layout_v2, container)
    }

    override fun onCreateRootView(inflater: LayoutInflater?, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = super.onCreateRootView(inflater, container, savedInstanceState)
        // The toolbar background is set after the base root view is built, since toolbar exists
        // only then.
        toolbar.setBackgroundColor(UiUtils.getColor(ResourceIds2.ColorRes.white))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Removes the base toolbar navigation. The back arrow in the custom toolbar layout, wired
        // in setTitle, replaces it.
        toolbar.navigationIcon = null
        toolbar.setNavigationOnClickListener(null)
        this.initViews(view)
        // The first load runs only when the view model produced request params from paramsJson.
        // The second argument is 0 here, as in refreshPayment; address changes use 1.
        this.viewModel?.initRequestParams(this.paramsJson)
        val json = this.viewModel?.requestParams
        if (json != null) {
            this.viewModel?.loadOrderInfo(json, 0)
        }
        // With taps at 0 ms and 1500 ms, only one submit runs; a third tap at 2100 ms submits
        // again. onDestroyView completes the subject, which ends this subscription.
        submitSubject.throttleFirst(2000L, TimeUnit.MILLISECONDS).subscribe(Action1 { this.submitOrder() })
    }

    /**
     * The view model is scoped to this fragment, and each observer is bound to the fragment's
     * lifecycle. toastMessage carries the loading-state strings handled by setLoadingState, and
     * pageStateLiveData carries view tags.
     */
    private fun initViewModel() {
        this.viewModel = ViewModelProviders.of(this).get(OrderSubmitViewModel::class.java)
        this.viewModel?.orderInfoLiveData!!.observe(this, Observer { t -> this.handleOrderInfo(t) })
        this.viewModel?.toastMessage!!.observe(this, Observer { state -> this.setLoadingState(state) })
        this.viewModel?.createResultLiveData!!.observe(this, Observer { t -> this.handleCreateOrderResult(t) })
        this.viewModel?.dialogMessage!!.observe(this, Observer { msg -> this.showSubmitResult(msg) })
        this.viewModel?.pageStateLiveData!!.observe(this, Observer { tag -> this.setLoadingTag(tag) })
        this.viewModel?.orderId = this.orderId
    }

    private fun initViews(view: View) {
        // Without a view model, no lateinit view field is assigned. Any later access to them would
        // throw UninitializedPropertyAccessException.
        val vm = this.viewModel ?: return
        this.mMainView = view.findViewById(ResourceIds2.IdRes.mall_order_submit_main_view)

        this.mTitle = toolbar.findViewById(ResourceIds2.IdRes.order_submit_view_titletext)

        this.mBack = toolbar.findViewById(ResourceIds2.IdRes.order_submit_back_btn)
        val drawable = UiUtils.getDrawable(ResourceIds2.DrawableRes.mall_unexpire_ticket_back_arraw)
        ViewTintUtils.applyTintRes(drawable, ResourceIds2.ColorRes.mall_common_hint_text_night)
        this.mBack.setImageDrawable(drawable)

        this.mNotice = view.findViewById(ResourceIds2.IdRes.order_submit_normal_notice_title)

        this.mNoticeContainer = view.findViewById(ResourceIds2.IdRes.order_submit_normal_notice_container)

        // Each section helper receives the root view and the shared view model. The helpers write
        // user choices into the view model, and this fragment reads those choices back.
        this.addressModule = AddressSection(
                view,
                this,
                vm,
                this.orderId
        )

        this.customerModule = OrderSubmitCustomerHolder(view, this, vm)

        this.mGoodsRecyclerView = view.findViewById(ResourceIds2.IdRes.mall_order_submit_goods_list)

        this.couponModule = CouponBinder(view, this, vm, this.cartOrderType.toString())

        this.mExpressExtra = view.findViewById(ResourceIds2.IdRes.distri_text)

        this.mExpressMoney = view.findViewById(ResourceIds2.IdRes.distri_money)

        this.mShipContainer = view.findViewById(ResourceIds2.IdRes.ship_layout)

        this.mShipText = view.findViewById(ResourceIds2.IdRes.ship_time)

        this.distributionModule = OrderPriceBar(view, this)

        this.mNoticeCheckBox = view.findViewById(ResourceIds2.IdRes.shop_notice_check_box)

        this.mNoticeCheckContainer = view.findViewById(ResourceIds2.IdRes.shop_notice_container)
        // Casts the host activity to Activity, so this throws if the fragment is detached at this
        // point.
        this.payModule = PayChannelHolder(view, this.activity as Activity, vm)

        this.mLoadingView = view.findViewById(ResourceIds2.IdRes.loading_view)

        // Keeps the content hidden until the first showOrderInfo makes it visible.
        this.setMainVisible(false)
    }

    /**
     * Re-renders every section from the bean on each call. It is used for the first load, for
     * every reload, and from updateOrderItems. A null bean leaves the current screen unchanged.
     */
    fun showOrderInfo(bean: OrderInfoBean?) {
        if (bean == null) return
        // Page tracking runs only for the first rendered order, not on later reloads.
        if (this.isFirstLoad) {
            this.isFirstLoad = false
            StatisticUtil.trackOrderSubmitPage(this.cartParams, bean)
            ForegroundMonitor2.getInstance().trackPage(this, StatisticUtil.createPageName(ResourceIds2.StringRes.mall_statistics_order_submit_page_name), this.getPageParams())
        }
        this.setTitle(bean.orderTitle)
        this.setNotice(bean.notifyText)
        this.bindCustomerModule(bean)
        this.showGoodsList(bean.orderList)
        this.bindAddressModule(bean)
        this.bindCouponModule(bean)
        this.setExpressFee(bean.expressTitle, bean.expressTotalMoneyAll, bean.priceSymbol)
        this.setShipTime(bean.shipTimeText)
        this.bindDistribution(bean)
        this.setupPayment(bean.payChannels, this.viewModel?.extraInfo)
        this.setupShopNotice(bean)
        this.setMainVisible(true)
        // Scrolling back up lets the next submit scroll to the payment area again
        mMainView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, oldScrollY ->
            if (scrollY < oldScrollY) canAutoScroll = false })
    }

    private fun setTitle(title: String?) {
        this.mTitle.text = title
        // The click listener is set again on every render. Each call replaces the previous
        // listener.
        this.mBack.setOnClickListener { this.finishPage() }
    }

    private fun setNotice(notice: String?) {
        if (TextUtils.isEmpty(notice)) {
            this.mNoticeContainer.visibility = View.GONE
        } else {
            this.mNoticeContainer.visibility = View.VISIBLE
            // The container is shown first. setTextOrHide then decides the text view itself.
            setTextOrHide(this.mNotice, notice)
        }
    }

    private fun bindCustomerModule(bean: OrderInfoBean) {
        this.customerModule?.bind(bean)
    }

    private fun showGoodsList(goodsList: List<GoodsListBean>?) {
        if (goodsList != null && goodsList.isNotEmpty()) {
            // A new adapter is created on every render, so the goods list is fully rebuilt rather
            // than updated in place.
            this.goodsAdapter = GoodsListAdapter2(this)
            this.mGoodsRecyclerView.layoutManager = LinearLayoutManager(this.getContext())
            this.mGoodsRecyclerView.adapter = this.goodsAdapter
            this.goodsAdapter?.setGoods(this.getActivity(), goodsList)
        } else {
            this.mGoodsRecyclerView.visibility = View.GONE
        }
    }

    private fun bindAddressModule(bean: OrderInfoBean) {
        // deliverIsShow controls whether the address section applies. checkSubmitConditions uses
        // the same flag to require an address.
        this.addressModule?.bind(bean.delivers, bean.deliverIsShow, bean.deliverSelectedId)
    }

    private fun bindCouponModule(bean: OrderInfoBean) {
        this.couponModule?.bindOrderInfo(bean)
    }

    /**
     * amount is non-null and is converted to a double before formatting to two decimal places.
     */
    private fun setExpressFee(title: String?, amount: BigDecimal, priceSymbol: String?) {
        setTextOrHide(this.mExpressExtra, title)
        // The symbol is concatenated directly in front of the amount; a null symbol is left out.
        setTextOrHide(this.mExpressMoney, (priceSymbol ?: "") + FormatUtils.formatDecimalRoundDown(amount.toDouble(), 2))
    }

    private fun setShipTime(shipTime: String?) {
        if (TextUtils.isEmpty(shipTime)) {
            this.mShipContainer.visibility = View.GONE
        } else {
            this.mShipContainer.visibility = View.VISIBLE
            setTextOrHide(this.mShipText, shipTime)
        }
    }

    private fun bindDistribution(bean: OrderInfoBean) {
        this.distributionModule?.bindOrder(bean)
    }

    private fun setupShopNotice(bean: OrderInfoBean) {
        val goodsList = bean.orderList
        if (goodsList != null && goodsList.isNotEmpty()) {
            // Both the type and the container visibility come from the first shop group only.
            this.shopNoticeType = goodsList[0].shopIsNotice
            // More than one shop in the order
            if (goodsList.size > 1) {
                this.shopNoticeType = 2
            }
            // When the first group has shopIsNotice 1, the checkbox is hidden, and its checked
            // state and the view model value are left untouched.
            if (goodsList[0].shopIsNotice == 1) {
                this.setNoticeVisibility(View.GONE)
            } else {
                this.setNoticeVisibility(View.VISIBLE)
                val format = UiUtils.getString(ResourceIds2.StringRes.mall_shop_notice_shop)
                val shopName = String.format(format, goodsList[0].shopName)
                this.mNoticeCheckBox.text = shopName
                // The box defaults to checked only on the first bind, which records the checked
                // value (2 for multi-shop orders, 1 otherwise) in the view model. Later binds
                // restore the state from the view model.
                if (this.isFirstNoticeCheck) {
                    this.mNoticeCheckBox.isChecked = true
                    this.viewModel?.shopNotice = if (this.shopNoticeType == 2) 2 else 1
                    this.isFirstNoticeCheck = false
                } else {
                    // Any value of 1 or 2 counts as checked. A value of 0 leaves the box
                    // unchecked.
                    this.mNoticeCheckBox.isChecked = this.viewModel?.shopNotice == 1 || this.viewModel?.shopNotice == 2
                }
            }
        }
        // The listener is attached even when the goods list is empty. For example, in a two-shop
        // order, checking writes 2 and unchecking writes 0; in a single-shop order, checking
        // writes 1.
        this.mNoticeCheckBox.setOnCheckedChangeListener { _, isChecked ->
            if (this.shopNoticeType != 2) {
                this.viewModel?.shopNotice = if (isChecked) 1 else 0
            } else {
                this.viewModel?.shopNotice = if (isChecked) 2 else 0
            }
        }
    }

    private fun setupPayment(payInfo: String?, channelCode: String?) {
        if (!TextUtils.isEmpty(payInfo)) {
            // payInfo is a JSON string parsed into CashierInfo. The view model's extraInfo is
            // passed along as the channel code to preselect.
            this.payModule?.bindChannels(JSON.parseObject(payInfo, CashierInfo::class.java), channelCode)
            this.payModule?.setContainerVisible(true)
        } else {
            this.payModule?.setContainerVisible(false)
        }
    }

    /**
     * Runs the checks in order: address, then buyer, then scroll-or-submit. Each failed check
     * first sets toastMessage to "FINISH", so setLoadingState hides the loading view and dialog
     * before the toast appears.
     */
    fun checkSubmitConditions(bean: OrderInfoBean) {
        // A missing address blocks submit only while deliverIsShow is non-zero. The same rule
        // applies to the buyer below, using buyerIsShow.
        if ((bean.delivers == null || bean.delivers.isEmpty()) && bean.deliverIsShow != 0) {
            this.viewModel?.toastMessage!!.setValue("FINISH")
            UiUtils.showToast(UiUtils.getString(ResourceIds2.StringRes.mall_order_address_avalid))
        } else if (bean.buyerSelectedId == 0L && bean.buyerIsShow != 0) {
            this.viewModel?.toastMessage!!.setValue("FINISH")
            UiUtils.showToast(UiUtils.getString(ResourceIds2.StringRes.mall_order_buyer_avalid))
        } else {
            // modePaySize adds the view model's mode value to the payment channel list's y
            // position. For example, mode 300 plus channelListY 1800 gives 2100, which exceeds a
            // 1920-pixel screen, so the first tap only scrolls. This line throws if payModule is
            // null.
            val modePaySize: Int = (this.viewModel?.mode ?: 0) + this.payModule?.channelListY!!
            // With no attached activity, neither a scroll nor a submit happens.
            this.activity?.let {
                val screenHeight = ScreenUtils.getScreenHeight(it)
                // Scroll to the payment area once before submitting if it lies below the screen
                if (modePaySize > screenHeight && !canAutoScroll) {
                    scrollToPayment()
                    canAutoScroll = true
                } else {
                    submitSubject.onNext(null)
                }
            }
        }
    }

    private fun submitOrder() {
        // The current payment selection is copied into the view model before submitting, so the
        // request carries it.
        this.viewModel?.setPayChannelInfo(this.payModule?.payChannelId, this.payModule?.payChannel, this.payModule?.realChannel, this.payModule?.selectedPosition)
        val params = HashMap<String, String>()
        this.cartParams?.let { params["type"] = FormatUtils.intToString(it.sourceType) }
        this.orderInfo?.orderList?.let { params["itemid"] = MallStatisticsReporter.joinItemIds(it) }
        MallStatisticsReporter.trackPageClick(ResourceIds2.StringRes.mall_statistics_create_order_submit_v4, params, ResourceIds2.StringRes.mall_statistics_mall_order_submit_v2)
        StatisticUtil.trackWithMap(ResourceIds2.StringRes.mall_statistics_create_order_submit, params)
        // Marks when the submit started. Every ending path in setLoadingState and showSubmitResult
        // resets this to 0.
        this.viewModel?.timestamp = SystemClock.elapsedRealtime()
        // The dialog is created only in the 2000 branch of handleCreateOrderResult. Until then
        // this call does nothing.
        this.loadingDialog?.showLoading("loading", UiUtils.getString(ResourceIds2.StringRes.mall_asyn_loading_text))
        this.viewModel?.submitOrder()
    }

    private fun setNoticeVisibility(visibility: Int) {
        if (this.shopNoticeType != 1) {
            this.mNoticeCheckContainer.visibility = visibility
        } else {
            this.mNoticeCheckContainer.visibility = View.GONE
        }
    }

    fun openSeckillUrl(bean: BaseModel) {
        // The whole bean is serialized as JSON into the seckillJson query parameter. The page's
        // answer comes back through onActivityResult under seckillCode.
        val seckillUrl = Uri.parse(SubmitRoutes.seckillUrl).buildUpon().appendQueryParameter("seckillJson", JSON.toJSONString(bean)).build().toString()
        this.openUrlForResult(seckillUrl, SubmitRoutes.seckillCode)
    }

    fun openInvalidUrl(bean: BaseModel, type: String) {
        // The bean JSON, the type and isInValid=true travel as query parameters. The result is
        // read by handleContinuePayResult.
        val invalidUrl = Uri.parse(SubmitRoutes.invalidUrl).buildUpon().appendQueryParameter("bean", JSON.toJSONString(bean)).appendQueryParameter("type", type).appendQueryParameter("isInValid", "true").build().toString()
        this.openUrlForResult(invalidUrl, SubmitRoutes.invalidCode)
    }

    /**
     * Reloads the order with the view model's current request params. Nothing happens when there
     * is no view model or no request params.
     */
    fun refreshPayment() {
        this.viewModel?.let { viewModel ->
            viewModel.requestParams?.let { params ->
                viewModel.loadOrderInfo(params, 0)
            }
        }
    }

    /**
     * Saves the payment selection before the reload, so it carries over. A null address sends id
     * 0.
     */
    private fun onAddressSelected(address: AddressItemBean?) {
        this.viewModel?.setPayChannelInfo(this.payModule?.payChannelId, this.payModule?.payChannel, this.payModule?.realChannel, this.payModule?.selectedPosition)
        this.viewModel?.setAddressId(address?.id ?: 0L)
        this.viewModel?.requestParams?.let { params ->
            this.viewModel?.loadOrderInfo(params, 1)
        }
    }

    private fun scrollToPayment() {
        this.payModule?.let {
            val top = it.containerTop
            // Scrolls the main scroll view so the payment container's top edge reaches the top of
            // the view.
            this.mMainView.scrollTo(0, top)
        }
    }

    /**
     * A null bean or a missing view model closes the page. Otherwise the bean becomes orderInfo,
     * which the activity-result handlers edit later.
     */
    private fun handleOrderInfo(t: OrderInfoBean?) {
        val vm = this.viewModel
        if (t == null || vm == null) {
            this.finishPage()
            return
        }
        this.orderInfo = t
        // Code 1 renders the order. The listed codes first store the bean's values as query params
        // and then go to OrderResultHandler. Every other code goes to OrderSubmitPresenter.
        when (this.orderInfo?.codeType) {
            1 -> this.showOrderInfo(orderInfo)
            -706, -705, -117, -116, -115, -114 -> {
                vm.putQueryParams(t)
                OrderResultHandler(t.codeType, this, t)
            }
            else -> OrderSubmitPresenter(this, vm).handleOrderInfoResult(t)
        }
    }

    private fun handleCreateOrderResult(bean: CreateOrderResultBean?) {
        val vm = this.viewModel
        if (bean == null || vm == null) {
            this.finishPage()
            return
        }
        val params = HashMap<String, String>()
        // Every branch except 2000 reports this statistics map, with type 1 for success and 0 for
        // the others.
        params["errorCode"] = bean.codeType.toString()
        when (bean.codeType) {
            1 -> {
                params["type"] = "1"
                MallStatisticsReporter.trackPageClick(ResourceIds2.StringRes.mall_statistics_mall_ordersubmit_v3, params, ResourceIds2.StringRes.mall_statistics_mall_order_submit_v2)
                vm.toastMessage?.setValue("FINISH")
                // A success without payInfo skips payment and opens the order list directly.
                if (bean.payInfo != null) {
                    this.payOrder(bean)
                } else {
                    this.openUrl(MallUrlBuilder.buildOrderListUrlWithSource(0, this.cartParams?.from, this.cartParams?.source, this.cartParams?.activityId))
                    this.finishPage()
                }
            }
            // For code 2000, the loading dialog (created here if needed) shows codeMsg. After a
            // random delay from RandomUtils.nextInt(1, 2000) milliseconds, the create is polled
            // again with the first order entry. With an empty or null orderList, no poll is sent.
            2000 -> {
                if (this.loadingDialog == null) {
                    this.loadingDialog = LoadingDialogHelper(this)
                }
                this.loadingDialog?.showLoading("loading", bean.codeMsg)
                HandlerFactory.post(2, {
                    if (bean.orderList?.isNotEmpty() == true) this.viewModel?.pollCreateOrder(bean.orderList[0])
                }, RandomUtils.nextInt(1, 2000).toLong())
            }
            -706, -705, -117, -116, -115, -114 -> {
                params["type"] = "0"
                MallStatisticsReporter.trackPageClick(ResourceIds2.StringRes.mall_statistics_mall_ordersubmit_v3, params, ResourceIds2.StringRes.mall_statistics_mall_order_submit_v2)
                vm.toastMessage?.setValue("FINISH")
                // These codes store the view model's current order as query params, not the create
                // result, before handing off to CreateResultHandler.
                vm.putQueryParams(vm.order)
                CreateResultHandler(bean.codeType, this, bean)
            }
            else -> {
                params["type"] = "0"
                MallStatisticsReporter.trackPageClick(ResourceIds2.StringRes.mall_statistics_mall_ordersubmit_v3, params, ResourceIds2.StringRes.mall_statistics_mall_order_submit_v2)
                vm.toastMessage?.setValue("FINISH")
                OrderSubmitPresenter(this, vm).handleCreateOrderResult(bean)
            }
        }
    }

    private fun payOrder(t: CreateOrderResultBean?) {
        // The pay info is serialized to JSON, and the cashierTheme key is adjusted via
        // JsonUtils.getValue before BiliPay receives the string.
        var payParams = JSON.toJSONString(t?.payInfo)
        payParams = JsonUtils.getValue(payParams,"cashierTheme",1)
        BiliPay.payment(this, payParams, this.viewModel!!.getAccountName(), object : BiliPay.BiliPayCallback {
            override fun onPayResult(payType: Int, resultCode: Int, payMessage: String?, extra: Int, payExtra: String?) {
                val payParams = HashMap<String, String>()
                // A resultCode of 0 is reported as type 1, and every other code as 0. The channel
                // id is added only when a payment channel is selected.
                payParams.put("type", if (resultCode == 0) "1" else "0")
                payModule?.payChannel?.let {
                    payParams.put("channelid", it)
                }
                MallStatisticsReporter.trackPageClick(ResourceIds2.StringRes.mall_statistics_mall_paysdk_v3, payParams, ResourceIds2.StringRes.mall_statistics_mall_order_submit_v2)
                // If the activity is destroyed or resultCode is 11, the callback only reports
                // statistics and the page stays. Every other result leaves the page by one of the
                // three branches.
                if (!isActivityDestroyed() && resultCode != 11) {
                    // Cart types 2 and 3 broadcast postNotificationAction with the name extra
                    // commentSuccessAction and close without opening the order list.
                    if ((cartOrderType == 2 || cartOrderType == 3) && getActivity() != null) {
                        val it = Intent()
                        it.action = postNotificationAction
                        it.putExtra("name", commentSuccessAction)
                        getActivity()!!.sendBroadcast(it)
                        finishPage()
                    } else if (DeviceCompat2.isTablet()) {
                        // On tablets, the order list opens after 500 ms, and only if the activity
                        // still exists and is not finishing at that point.
                        HandlerFactory.post(0, {
                            if (this@OrderSubmitFragmentV2.getActivity() != null) {
                                if (!getActivity()!!.isFinishing) {
                                    openUrl(MallUrlBuilder.buildOrderListUrlWithSource(0, cartParams?.from, cartParams?.source, cartParams?.activityId))
                                    finishPage()
                                }
                            }
                        }, 500L)
                    } else {
                        openUrl(MallUrlBuilder.buildOrderListUrlWithSource(0, cartParams?.from, cartParams?.source, cartParams?.activityId))
                        finishPage()
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each known request code reports a back event before its handler runs. Unknown request
        // codes are ignored apart from the super call.
        when (requestCode) {
            SubmitRoutes.addressCode -> {
                this.reportBack()
                this.handleAddressResult(resultCode, data)
            }
            SubmitRoutes.buyerCode -> {
                this.reportBack()
                this.handleBuyerResult(resultCode, data)
            }
            SubmitRoutes.couponCode -> {
                this.reportBack()
                this.handleCouponResult(resultCode, data)
            }
            SubmitRoutes.seckillCode -> {
                this.reportBack()
                this.handleSeckillResult(resultCode, data)
            }
            SubmitRoutes.invalidCode -> {
                this.reportBack()
                this.handleContinuePayResult(resultCode, data)
            }
        }
    }

    /**
     * Only RESULT_OK is handled. A non-empty addressRefresh extra reloads through
     * onAddressSelected. An empty address list clears the selection and shows the add prompt
     * without a reload. Otherwise the list and selection are stored and the order is reloaded.
     */
    private fun handleAddressResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val address = data?.getStringExtra("addressInfo")
            val addresses = data?.getStringExtra("addressInfoList")
            // The selected address is parsed from the addressInfo JSON extra before the branch is
            // chosen. In the final branch, its id becomes both the selected id and the view
            // model's address id.
            val selected = JSON.parseObject(address, AddressItemBean::class.java)
            if (!TextUtils.isEmpty(data?.getStringExtra("addressRefresh"))) {
                this.onAddressSelected(selected)
            } else if (TextUtils.isEmpty(addresses)) {
                this.orderInfo?.deliverSelectedId = 0L
                this.orderInfo?.delivers = null
                this.addressModule?.showAddArea()
            } else {
                this.orderInfo?.deliverSelectedId = selected.id
                this.orderInfo?.delivers = JSON.parseArray(addresses, AddressItemBean::class.java)
                this.viewModel?.setAddressId(selected.id)
                this.viewModel?.setPayChannelInfo(this.payModule?.payChannelId, this.payModule?.payChannel, this.payModule?.realChannel, this.payModule?.selectedPosition)
                this.viewModel?.requestParams?.let { params ->
                    this.viewModel?.loadOrderInfo(params, 1)
                }
            }
        }
    }

    /**
     * Unlike the address path, a buyer change updates orderInfo, the buyer section and the view
     * model's buyer id, but it does not reload the order here.
     */
    private fun handleBuyerResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val selected = data?.getStringExtra("buyer")
            val all = data?.getStringExtra("buyerList")
            val buyer = JSON.parseObject(selected, BuyerItemBean::class.java)
            if (TextUtils.isEmpty(all)) {
                this.orderInfo?.buyerSelectedId = 0L
                this.orderInfo?.buyer = null
                this.customerModule?.showAddPrompt()
            } else {
                this.orderInfo?.buyerSelectedId = buyer.id
                this.orderInfo?.buyer = JSON.parseArray(all, BuyerItemBean::class.java)
                this.customerModule?.showBuyer(buyer)
                this.viewModel?.setBuyerId(buyer.id)
            }
        }
    }

    private fun handleCouponResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val couponId = data?.getStringExtra("coupon_select")
            if (TextUtils.isEmpty(couponId)) {
                // An empty selection is stored as "-1". The payment selection is saved, then the
                // coupon id is passed to the view model; the !! throws if orderInfo is null.
                this.orderInfo?.couponCodeId = "-1"
            } else {
                this.orderInfo?.couponCodeId = couponId
            }
            this.viewModel?.setPayChannelInfo(this.payModule?.payChannelId, this.payModule?.payChannel, this.payModule?.realChannel, this.payModule?.selectedPosition)
            this.viewModel?.setCouponCodeId(this.orderInfo?.couponCodeId!!)
        }
    }

    /**
     * The seckill page answers with a seckill_type. "info" carries an OrderInfoBean to reload
     * from, and "create" carries a CreateOrderResultBean whose valid items replace the current
     * ones.
     */
    private fun handleSeckillResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val type = data?.getStringExtra("seckill_type")
            val info = data?.getStringExtra("seckill_bean")
            if ("info" == type) {
                val bean: OrderInfoBean? = JSON.parseObject(info, OrderInfoBean::class.java)
                this.viewModel?.putQueryParams(bean as OrderInfoBean)
                this.viewModel?.setPayChannelInfo(this.payModule?.payChannelId, this.payModule?.payChannel, this.payModule?.realChannel, this.payModule?.selectedPosition)
                this.viewModel?.requestParams?.let { params ->
                    this.viewModel?.loadOrderInfo(params, 0)
                }
            } else if ("create" == type) {
                val callback = JSON.parseObject(info, CreateOrderResultBean::class.java)
                this.updateOrderItems(callback)
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel, a seckill_type extra additionally sets the activity result to
            // RESULT_CANCELED with result type 0. The page closes in both cases.
            if (data?.getStringExtra("seckill_type") != null) {
                this.setResultAndFinish(resultCode, 0)
            }
            this.finishPage()
        }
    }

    private fun handleContinuePayResult(resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            val isContinuePay = data?.getBooleanExtra("isContinuePay", false)
            val callbackName = data?.getStringExtra("type")
            // isContinuePay is null when there is no data Intent, and that case is treated like
            // false.
            if (isContinuePay == true) {
                this.viewModel?.refreshParamsFromResult()
            } else if ("submit" == callbackName) {
                this.finishPage()
            }
        }
    }

    private fun reportBack() {
        val params = HashMap<String, String>()
        this.cartParams?.let { params["type"] = FormatUtils.intToString(it.sourceType) }
        MallStatisticsReporter.trackPageClick(ResourceIds2.StringRes.mall_statistics_create_order_back_v3, params, ResourceIds2.StringRes.mall_statistics_mall_order_submit_v2)
        StatisticUtil.trackWithMap(ResourceIds2.StringRes.mall_statistics_create_order_back, params)
    }

    private fun showSubmitResult(result: String?) {
        if (!TextUtils.isEmpty(result)) {
            if (this.loadingDialog != null) {
                // Shows the message in the "finish" state and dismisses it 3000 ms later. Without
                // a dialog, only the timestamp is reset.
                this.loadingDialog?.showLoading("finish", result!!)
                HandlerFactory.post(0, { this.loadingDialog?.dismissLoading() }, 3000L)
            }
            this.viewModel?.timestamp = 0L
        }
    }

    fun updateOrderItems(bean: CreateOrderResultBean) {
        val info = this.viewModel?.order
        // Items are replaced only when the first shop group's first item has skuNum above 0.
        // Either way, the order is pushed back to the view model and re-rendered.
        if (info?.orderList != null && info.orderList.isNotEmpty() && info.orderList[0]?.itemsList != null && info.orderList[0]!!.itemsList!!.isNotEmpty() && info.orderList[0]!!.itemsList[0].skuNum > 0) {
            info.orderList?.get(0)?.itemsList = bean.validList
            info.itemsNumAll = bean.itemsNumAll
        }
        this.viewModel?.setOrderInfo(info)
        this.showOrderInfo(this.viewModel?.order)
    }

    fun onOrderCreated(bean: CreateOrderResultBean) {
        this.viewModel?.updateOrderInfo(bean)
        this.refreshPayment()
    }

    /**
     * A null or empty list leaves the previous callbackGoodsList unchanged. Otherwise the list is
     * rebuilt with the items, sku and shop ids, in the same order.
     */
    fun setValidGoods(validGoodsList: List<GoodslistItemBean>?) {
        if (validGoodsList != null && validGoodsList.size >= 1) {
            this.callbackGoodsList.clear()
            for (i in validGoodsList.indices) {
                val item = CallBackGoodsList()
                item.itemsId = validGoodsList[i].itemsId
                item.skuId = validGoodsList[i].skuId
                item.shopId = validGoodsList[i].shopId
                this.callbackGoodsList.add(item)
            }
        }
    }

    /**
     * An empty tag leaves the current one. setLoadingState also writes "page_error" and
     * "page_rendered" here.
     */
    private fun setLoadingTag(tag: String?) {
        if (!TextUtils.isEmpty(tag)) {
            this.mLoadingView.tag = tag
        }
    }

    /**
     * "LOAD" only shows the loading view. Every other state hides it and dismisses the dialog.
     * "ERROR" also closes the page when the view model's enabled flag is true. Every state except
     * "LOAD" resets timestamp to 0.
     */
    fun setLoadingState(state: String?) {
        when (state) {
            "LOAD" -> this.mLoadingView.visibility = View.VISIBLE
            "ERROR" -> {
                this.mLoadingView.tag = "page_error"
                this.mLoadingView.visibility = View.GONE
                this.loadingDialog?.dismissLoading()
                if (this.viewModel?.enabled!!) {
                    this.finishPage() }
                this.viewModel?.timestamp = 0L
            }
            "FINISH" -> {
                this.mLoadingView.tag = "page_rendered"
                this.mLoadingView.visibility = View.GONE
                this.loadingDialog?.dismissLoading()
                this.viewModel?.timestamp = 0L
            }
            else -> {
                this.mLoadingView.visibility = View.GONE
                this.loadingDialog?.dismissLoading()
                this.viewModel?.timestamp = 0L
            }
        }
    }

    /**
     * Only sets the activity result and does not finish the page. The hasClose extra is always 1.
     * With RESULT_FIRST_USER, goodsList is left out of the result data. This throws when the
     * fragment has no activity.
     */
    fun setResultAndFinish(resultCode: Int, successType: Int) {
        val context = this.activity
        val resultData = Intent()
        resultData.putExtra("hasClose", 1)
        if (resultCode != Activity.RESULT_FIRST_USER) {
            resultData.putExtra("goodsList", this.callbackGoodsList as Serializable)
        }
        resultData.putExtra("resultType", successType)
        context!!.setResult(resultCode, resultData)
    }

    /**
     * The bean's codeType is passed directly as the activity result code, after the bean's valid
     * goods are stored for the result.
     */
    fun finishWithResult(resultBean: OrderInfoBean) {
        this.setValidGoods(resultBean.validList)
        this.setResultAndFinish(resultBean.codeType, 0)
    }

    override fun finishPage() {
        super.finishPage()
    }

    private fun setMainVisible(shouldShow: Boolean) {
        this.mMainView.visibility = if (shouldShow) View.VISIBLE else View.GONE
        this.distributionModule?.setVisible(shouldShow)
    }

    /**
     * Reports the cart order type as the "type" parameter.
     */
    override fun getParams(): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["type"] = FormatUtils.intToString(this.cartOrderType)
        return params
    }

    override fun getPageLabel(): String {
        return this.getString(ResourceIds2.StringRes.mall_statistics_order_create)
    }

    override fun getPageName(): String {
        return StatisticUtil.createPageName(ResourceIds2.StringRes.mall_statistics_order_submit_page_name)
    }

    /**
     * Adds the cart type, and the joined item ids of the current order when one is loaded, to the
     * bundle built from cartParams.
     */
    override fun getPvExtra(): Bundle? {
        val bundle = StatisticUtil.buildStatisticsBundle(this.cartParams)
        bundle.putString("type", FormatUtils.intToString(this.cartOrderType))
        this.orderInfo?.orderList?.let { bundle.putString("itemid", MallStatisticsReporter.joinItemIds(it)) }
        return bundle
    }

    override fun onDestroyView() {
        // The dismiss event is tracked before floating details and dialogs are closed and
        // submitSubject is completed. Any emission after completion is ignored.
        val params = HashMap<String, String>()
        this.cartParams?.sourceType?.let { params["type"] = it.toString() }
        MallStatisticsReporter.trackPageClick(ResourceIds2.StringRes.mall_statistics_create_order_dismiss_v3, params, ResourceIds2.StringRes.mall_statistics_mall_order_submit_v2)
        StatisticUtil.trackWithMap(ResourceIds2.StringRes.mall_statistics_create_order_dismiss, params)
        this.distributionModule?.dismissDetail()
        this.couponModule?.dismissDialog()
        this.submitSubject.onCompleted()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, on the view model retained for this fragment.
        this.viewModel?.setActive()
    }

    companion object
}
