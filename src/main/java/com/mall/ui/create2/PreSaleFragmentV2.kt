/*
 * Loads a pre-sale order, renders it and submits it, with PreSaleViewModel doing the requests and
 * this fragment reacting to its four LiveData streams. onCreate reads the order params from the
 * activity's data uri or saved bundle and registers the observers; onViewCreated finds the views,
 * sends the first requestPreSale and sets up the throttled submit stream. Each loaded bean goes
 * through dispatchDataBean, which routes it by codeType; codeType 1 reaches onPreSaleDataLoaded,
 * which runs every bind step in a fixed order and only then shows the content. Count changes and
 * coupon picks push new values into the view model and request the order again. A submit tap is
 * checked in onSubmitClick, throttled, and sent by submitPayment; handleCreateResult then pays
 * through BiliPay, opens the order list, polls, or hands the result to a result handler.
 */
package com.mall.ui.create2

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v4.widget.NestedScrollView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.FormatUtils
import app.player.CreateResultHandler
import app.player.DeviceCompat2
import app.player.HandlerFactory
import app.player.JsonUtils
import app.player.LoadingDialogHelper
import app.player.MallStatisticsReporter
import app.player.OrderPriceBar
import app.player.OrderResultHandler
import app.player.PayChannelHolder
import app.player.PreSaleProtocolView
import common.R
import com.mall.base.ScreenUtils
import common.StatisticUtil
import app.player.UiUtils
import app.player.setTextOrHide
import app.player.ForegroundMonitor2
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.commons.RandomUtils
import com.bilibili.lib.bilipay.BiliPay
import com.bilibili.lib.bilipay.domain.bean.cashier.CashierInfo
import com.bilibili.opd.app.bizcommon.context.PageRouter
import com.mall.base.BaseModel
import com.mall.base.context.MallUrlBuilder
import com.mall.domain.create.presale.PreSaleCreateDataBean
import com.mall.domain.create.presale.PreSaleDataBean
import com.mall.domain.create.presale.PreSaleShowContent
import com.mall.domain.create.submit.CartParamsInfo
import com.mall.ui.base.MallBaseFragment
import com.mall.ui.base.ViewTintUtils
import com.mall.ui.create2.coupon.CouponBinder
import com.mall.ui.create2.totalgoods2.GoodsViewHolder
import com.mall.ui.widget.CountSelectView
import rx.functions.Action1
import rx.subjects.PublishSubject
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * The lateinit view fields are assigned only in initViews, so every bind step and listener that
 * reads them must run after onViewCreated. The nullable helper fields stay null when the view
 * model is missing and the page finishes instead.
 */
class PreSaleFragmentV2 : MallBaseFragment() {
    private lateinit var mMainView: NestedScrollView
    private lateinit var mLoadingView: View
    private lateinit var mTitle: TextView
    private lateinit var mBack: ImageView
    private lateinit var mToolbarCover: View
    private lateinit var mNoticeView: TextView
    private lateinit var mNoticeContainer: View
    private lateinit var mCountSelectView: CountSelectView
    private lateinit var mCountLine: View
    private var mGoodsBaseView: View? = null
    private var mGoodsViewHolder: GoodsViewHolder? = null
    private lateinit var mStageView: LinearLayout
    private lateinit var mRestMoneyPhoneContainer: View
    private lateinit var mRestMoneyPhoneEdit: EditText
    private lateinit var mRestMoneyFinalPayTitle: TextView
    private lateinit var mRestMoneyPhoneBottomLine: View
    private var mProtocolView: PreSaleProtocolView? = null
    private var mCouponBinder: CouponBinder? = null

    private var mPriceBar: OrderPriceBar? = null
    private lateinit var mNoticeCheckBox: CheckBox
    private lateinit var mNoticeCheckContainer: View
    private var mPayChannelHolder: PayChannelHolder? = null
    /**
     * Raw JSON of the order params. It comes from the uri's "params" query, or else from the saved
     * bundle, or else it is serialized from the CartParamsInfo built in fillDefaultParams.
     */
    private var mParams: String? = null
    /**
     * Typed form of mParams. After parseIntent it is still null only when the activity had no
     * intent or no data uri, because fillDefaultParams builds one whenever parsing left it null.
     */
    private var mCartParamsInfo: CartParamsInfo? = null
    /**
     * JSON body for the first requestPreSale. When it is null, onViewCreated sends no request at
     * all.
     */
    private var mRequestParams: JSONObject? = null
    /**
     * The most recent bean from preSaleLiveData, whatever its codeType. The statistics use it for
     * the item id, and the coupon result writes its couponCodeId.
     */
    private var preSaleDataBean: PreSaleDataBean? = null
    /**
     * Only the first shop-notice binding forces the box on and sends 1 to the view model. Later
     * reloads mirror the view model's stored value instead.
     */
    private var mIsFirstShopNotice: Boolean = true
    /**
     * Copy of the server's shopIsNotice. A value of 1 keeps the notice container gone, whatever
     * visibility is requested.
     */
    private var mShopIsNotice: Int = 0
    /**
     * The first phone the server sends. Once it is non-empty, later reloads no longer overwrite
     * what the user typed.
     */
    private var mNotifyPhone: String = ""
    private var mLoadingDialog: LoadingDialogHelper? = null
    /**
     * True only when the cart params have secKill equal to 1. It turns on the purchase cap in the
     * count interceptor.
     */
    private var mIsSecKill: Boolean = false
    private var mIsActivityTypeSix: Boolean = false
    private var mViewModel: PreSaleViewModel? = null
    // Submit requests pass through here so that repeated clicks are throttled
    private val mSubmitSubject = PublishSubject.create<Void>()
    /**
     * String form of the cart order type, passed to CouponBinder. It is taken from the uri query
     * or from sourceType, depending on the path through parseIntent.
     */
    private var mCartOrderType: String? = null
    // Set when the order params were built from the uri query instead of the passed params
    private var mIsFromUri = false
    /**
     * Makes sure the page-params record and the page tracking happen on the first successful load
     * only.
     */
    private var mIsFirstLoad: Boolean = true
    /**
     * Action and name of the broadcast sent after a payment when the page was opened from uri
     * query values.
     */
    private val mNotificationAction: String = "mall.js.postNotification"
    private val mNotificationName: String = "mall_order_comment_commit_success"
    /**
     * When the payment channels sit below the screen, the first valid submit tap scrolls to them
     * instead of submitting. Any upward scroll clears this flag, so the next tap scrolls again.
     */
    private var mHasScrolledToPayment: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run first, because the seckill and activity checks below read the
        // mCartParamsInfo it fills.
        parseIntent(savedInstanceState)
        if (mLoadingDialog == null) {
            mLoadingDialog = LoadingDialogHelper(this)
        }

        mIsSecKill = mCartParamsInfo != null && mCartParamsInfo!!.secKill == 1

        if (mCartParamsInfo?.activityInfo != null) {
            val type = mCartParamsInfo?.activityInfo?.type
            mIsActivityTypeSix = type != null && type == 6
        }

        // The observers are registered here, before any view exists. This works only because no
        // data arrives until onViewCreated sends the first request.
        bindViewModel()
    }

    /**
     * Takes the params from the uri's "params" query when that is non-empty. Otherwise it uses the
     * saved bundle's "params" and overlays orderId, cartOrderType and subStatus from the uri
     * query. Nothing is read when the activity has no data uri.
     */
    private fun parseIntent(bundle: Bundle?) {
        val intent: Intent? = this.getActivity()?.getIntent()
        if (intent != null) {
            val uri: Uri? = intent.getData()
            if (uri != null) {
                this.mParams = Uri.decode(uri.getQueryParameter("params"))

                // The bundle fallback applies only when the uri carried no params. The else branch
                // also runs when the uri had no params and there is no bundle.
                if (TextUtils.isEmpty(this.mParams) && bundle != null) {
                    this.mParams = bundle.getString("params")
                    if (!TextUtils.isEmpty(this.mParams)) {
                        this.mCartParamsInfo = JSON.parseObject(this.mParams, CartParamsInfo::class.java)
                        this.mRequestParams = JSON.parseObject(this.mParams)
                        this.mRequestParams?.put("orderId", FormatUtils.parseLong(uri.getQueryParameter("orderId")))
                        this.mRequestParams?.put("cartOrderType", FormatUtils.parseInt(uri.getQueryParameter("cartOrderType")))
                        this.mCartOrderType = uri.getQueryParameter("cartOrderType")
                        this.mRequestParams?.put("subStatus", FormatUtils.parseInt(uri.getQueryParameter("subStatus")))
                    }
                } else {
                    this.mCartParamsInfo = JSON.parseObject(this.mParams, CartParamsInfo::class.java)
                    this.mRequestParams = JSON.parseObject(this.mParams)
                    // On this path the order type comes from the parsed sourceType and not from
                    // the uri query.
                    this.mCartOrderType = this.mCartParamsInfo?.sourceType.toString()
                }

                // Runs for every data uri, after either branch, and fills whichever of the two
                // param objects is still null.
                this.fillDefaultParams(uri)
            }
        }

    }

    // Builds the order params from the uri query when none could be parsed
    private fun fillDefaultParams(uri: Uri) {
        // The CartParamsInfo is built from the uri query plus the base fragment's msource and
        // from. mParams is re-serialized from it, so the string and the object agree.
        if (this.mCartParamsInfo == null) {
            this.mCartParamsInfo = CartParamsInfo()
            this.mCartParamsInfo?.orderId = FormatUtils.parseLong(uri.getQueryParameter("orderId"))
            this.mCartParamsInfo?.sourceType = FormatUtils.parseInt(uri.getQueryParameter("cartOrderType"))
            this.mCartParamsInfo?.subStatus = FormatUtils.parseInt(uri.getQueryParameter("subStatus"))
            // These values come from the base fragment, not from the uri.
            this.mCartParamsInfo?.source = this.msource
            this.mCartParamsInfo?.from = this.from
            this.mParams = JSON.toJSONString(this.mCartParamsInfo)
            // Marking the page as opened from the uri hides the count selector and changes what
            // happens after payment.
            this.mIsFromUri = true
        }

        // This block is independent of the one above. One object can come from parsed JSON while
        // the other is built here. buyerId, distId and invoiceId start at 0.
        if (this.mRequestParams == null) {
            this.mRequestParams = JSONObject()
            this.mRequestParams!!.put("orderId", FormatUtils.parseLong(uri.getQueryParameter("orderId")))
            this.mRequestParams!!.put("subStatus", FormatUtils.parseLong(uri.getQueryParameter("subStatus")))
            this.mRequestParams!!.put("buyerId", 0)
            this.mRequestParams!!.put("distId", 0)
            this.mRequestParams!!.put("invoiceId", 0)
            this.mRequestParams!!.put("cartOrderType", FormatUtils.parseLong(uri.getQueryParameter("cartOrderType")))
            this.mCartOrderType = uri.getQueryParameter("cartOrderType")
            this.mRequestParams?.put("from", this.from)
            this.mRequestParams?.put("msource", this.msource)
            this.mIsFromUri = true
        }

    }

    /**
     * The view model is scoped to this fragment. Loaded beans go to dispatchDataBean, toastMessage
     * goes to onLoadingState, create results go to handleCreateResult and dialogMessage goes to
     * showFinishMessage. All observers follow the fragment's lifecycle.
     */
    private fun bindViewModel() {
        mViewModel = ViewModelProviders.of(this).get(PreSaleViewModel::class.java)
        mViewModel?.preSaleLiveData!!.observe(this, Observer { value -> dispatchDataBean(value) })
        mViewModel?.toastMessage!!.observe(this, Observer { value -> onLoadingState(value) })
        // handleCreateResult writes "FINISH" into toastMessage, which comes back through
        // onLoadingState to dismiss the loading dialog.
        mViewModel?.createLiveData!!.observe(this, Observer { value -> handleCreateResult(value) })
        mViewModel?.dialogMessage!!.observe(this, Observer { value -> showFinishMessage(value) })
    }

    override fun createContentView(inflater: LayoutInflater?, container: ViewGroup): View {
        // The two-argument inflate attaches the layout to container, because the root is not null.
        return inflater!!.inflate(R.layout.mall_order_presale_fragment_layout_v2, container)
    }

    override fun onCreateRootView(
        inflater: LayoutInflater?,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val v = super.onCreateRootView(inflater, container, savedInstanceState)
        toolbar.setBackgroundColor(UiUtils.getColor(R.color.white))
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar's own navigation is cleared. The custom back button found in initViews
        // closes the page instead.
        toolbar.navigationIcon = null
        toolbar.setNavigationOnClickListener(null as View.OnClickListener?)
        initViews(view)

        val requestParams = mRequestParams
        if (requestParams != null) {
            // The first request passes true as its second argument. Every later re-request (count
            // change, coupon pick) passes false.
            mViewModel?.requestPreSale(requestParams, true)
        }

        // throttleFirst lets through the first submit in each 2000 ms window and drops the rest.
        // For example, taps at 0 s, 1.5 s and 2.1 s submit at 0 s and 2.1 s only. The subscription
        // ends when onDestroyView completes the subject.
        mSubmitSubject.throttleFirst(2000L, TimeUnit.MILLISECONDS).subscribe(object : Action1<Void> {
            override fun call(v: Void?) {
                submitPayment()
            }
        } as Action1<in Void>?)
    }

    /**
     * Without a view model the page finishes and none of the view fields are assigned on that
     * path.
     */
    private fun initViews(view: View) {
        if (mViewModel == null) {
            finishPage()
        } else {
            mMainView = view.findViewById(R.id.mall_order_presale_main_view)
            mLoadingView = view.findViewById(R.id.loading_view)
            mTitle = toolbar.findViewById(R.id.order_submit_view_titletext)
            mToolbarCover = toolbar.findViewById(R.id.order_submit_toolbar_cover)
            mBack = toolbar.findViewById(R.id.order_submit_back_btn)
            val drawable = UiUtils.getDrawable(R.drawable.mall_unexpire_ticket_back_arraw)
            // The back arrow drawable is tinted before it is set on the toolbar's back button.
            ViewTintUtils.applyTintRes(
                drawable,
                R.color.mall_common_hint_text_night
            )

            mBack.setImageDrawable(drawable)
            mNoticeView = view.findViewById(R.id.order_presale_normal_notice_title)
            mNoticeContainer = view.findViewById(R.id.order_presale_normal_notice_container)
            mCountSelectView = view.findViewById(R.id.select_count_view)
            mCountLine = view.findViewById(R.id.select_count_line)
            mGoodsBaseView = view.findViewById(R.id.goods_base_view)
            mGoodsViewHolder = GoodsViewHolder(view, this)

            mStageView = view.findViewById(R.id.mall_presale_cur_stage)

            val fragment: MallBaseFragment = this@PreSaleFragmentV2
            // With no cart params, the protocol view gets sourceType 0 and orderId 0.
            val sourceType: Int
            if (this.mCartParamsInfo != null) {
                sourceType = this.mCartParamsInfo!!.sourceType
            } else {
                sourceType = 0
            }

            val orderId: Long
            if (this.mCartParamsInfo != null) {
                orderId = this.mCartParamsInfo!!.orderId
            } else {
                orderId = 0L
            }

            this.mProtocolView = PreSaleProtocolView(view, fragment, sourceType, orderId)
            this.mRestMoneyPhoneContainer = view.findViewById(R.id.presale_phone_container)
            this.mRestMoneyPhoneEdit = view.findViewById<View>(R.id.presale_phone) as EditText
            this.mRestMoneyPhoneBottomLine = view.findViewById(R.id.phone_edit_bottom_line)
            this.mRestMoneyPhoneEdit.addTextChangedListener(PhoneTextWatcher())
            this.mRestMoneyFinalPayTitle = view.findViewById<View>(R.id.final_pay_title) as TextView
            this.mCouponBinder = CouponBinder(view, this as MallBaseFragment, mViewModel!!, this.mCartOrderType)
            this.mPriceBar = OrderPriceBar(view, this)
            this.mNoticeCheckBox = view.findViewById(R.id.shop_notice_check_box)
            this.mNoticeCheckContainer = view.findViewById(R.id.shop_notice_container)
            this.mPayChannelHolder = PayChannelHolder(view, this.activity as Activity, mViewModel!!)
            // The content stays hidden until a load with codeType 1 reaches onPreSaleDataLoaded.
            this.setContentVisible(false)
            this.mMainView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView,
                    scrollX: Int,
                    scrollY: Int,
                    oldScrollX: Int,
                    oldScrollY: Int
                ) {
                    // Only an upward scroll (a smaller scrollY) re-arms the scroll-before-submit
                    // step in onSubmitClick. Scrolling down leaves the flag as it is.
                    if (scrollY < oldScrollY) {
                        this@PreSaleFragmentV2.mHasScrolledToPayment = false
                    }

                }
            })
        }

    }

    /**
     * Called from dispatchDataBean for codeType 1 only. Every reload re-runs all the bind steps on
     * the same views, so each step must be safe to repeat.
     */
    fun onPreSaleDataLoaded(data: PreSaleDataBean?) {
        if (data != null) {
            // The page params and page tracking are recorded once, on the first successful load.
            // Later reloads skip them.
            if (this.mIsFirstLoad) {
                if (data.itemsInfo != null) {
                    StatisticUtil.recordPageParams(
                        this.mCartParamsInfo,
                        java.lang.String.valueOf(data.itemsInfo!!.itemsId)
                    )
                }

                ForegroundMonitor2.getInstance().trackPage(this as Fragment, this.getPageName(), this.getPageExtras())
                this.mIsFirstLoad = false
            }

            this.bindTitle(data.orderTitle)
            this.bindNotice(data.notifyText)
            this.bindCountView(data)
            this.bindGoodsInfo(data)
            this.bindStages(data.itemsInfo?.showContent)
            this.bindCoupon(data)
            this.bindPhoneAndPayTitle(data)
            this.bindRestMoney(data)
            this.bindAgreement(data)
            // The view model's extraInfo is passed as the mode for the channel list.
            this.bindPayChannels(data.payChannels, mViewModel?.extraInfo)
            this.bindShopNotice(data)
            // Runs last, so the page becomes visible only after every section is bound.
            this.setContentVisible(true)
        }

    }


    private fun bindTitle(text: String?) {
        mTitle.setText(text)
        // The listener is replaced on every reload. A tap always finishes the page.
        mBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finishPage()
            }
        })
    }

    private fun bindNotice(text: String?) {
        // Both null and empty text hide the whole notice container.
        if (TextUtils.isEmpty(text)) {
            mNoticeContainer.visibility = View.GONE
        } else {
            mNoticeContainer.visibility = View.VISIBLE
            setTextOrHide(mNoticeView, text)
        }

    }

    /**
     * Nothing is bound when the bean has no itemsInfo.
     */
    private fun bindCountView(dataBean: PreSaleDataBean?) {
        if (dataBean != null && dataBean.itemsInfo != null) {
            var curCount: Int? = null
            val seckillLimit: Int? = dataBean.itemsInfo?.seckillLimit

            // 8 and 0 match View.GONE and View.VISIBLE. The selector is hidden when the params
            // came from the uri.
            if (this.mIsFromUri) {
                mCountSelectView.setCountViewVisible(8)
            } else {
                mCountSelectView.setCountViewVisible(0)
            }

            // With codeType -102 the count starts at the item's storage and adding is disabled.
            // With -901 or any other code it starts at skuNum and both buttons are enabled.
            if (dataBean.codeType == -102) {
                if (dataBean.itemsInfo != null) {
                    curCount = dataBean.itemsInfo?.storage
                    mCountSelectView.setCurCount(curCount!!)
                    mCountSelectView.setReduceEnable(true)
                    mCountSelectView.setAddEnable(false)
                }
            } else if (dataBean.codeType == -901) {
                if (dataBean.itemsInfo != null) {
                    curCount = dataBean.itemsInfo?.skuNum
                    mCountSelectView.setCurCount(curCount!!)
                    mCountSelectView.setReduceEnable(true)
                    mCountSelectView.setAddEnable(true)
                }
            } else {
                curCount = dataBean.itemsInfo?.skuNum
                mCountSelectView.setCurCount(curCount!!)
                mCountSelectView.setReduceEnable(true)
                mCountSelectView.setAddEnable(true)
            }

            val skuNum: Int = dataBean.itemsInfo?.skuNum!!
            mCountSelectView.setButtonClickListener(object :
                CountSelectView.CountChangeInterceptor {
                // For a seckill order with action 1, a count above seckillLimit shows the limit
                // toast and stops. Every path returns true, and the count change is sent to the
                // server through a reload.
                override fun intercept(action: Int, count: Int): Boolean {
                    if (1 == action && mIsSecKill) {
                        if (count > seckillLimit!!) {
                            UiUtils.showToast(
                                UiUtils.getFormattedString(
                                    R.string.mall_order_submit_seckill_out_limit,
                                    seckillLimit
                                )
                            )
                            return true
                        }
                    }

                    mViewModel?.updateSkuNum(count)
                    // Any coupon id other than the string "-1", null included, is reset to empty
                    // before the reload. For example, "123" becomes "" and "-1" stays "-1".
                    val couponCodeId: Any? = mViewModel?.params?.get("couponCodeId")

                    if ("-1" != couponCodeId) {
                        mViewModel?.setCouponCodeId("")
                    }

                    // The current channel selection is pushed so that the reload keeps it.
                    mViewModel?.setPayChannel(
                        mPayChannelHolder?.payChannelId,
                        mPayChannelHolder?.payChannel,
                        mPayChannelHolder?.realChannel,
                        mPayChannelHolder?.selectedPosition
                    )

                    mViewModel?.requestPreSale(mViewModel?.params, false)

                    return true
                }
            })

            // This runs after the branches above, so the last count passed is skuNum with a floor
            // of 1. For example, 0 shows 1 and 3 shows 3.
            mCountSelectView.setCurCount(if (skuNum > 1) skuNum else 1)
            mCountLine.visibility = View.GONE
        }

    }

    private fun bindGoodsInfo(data: PreSaleDataBean) {
        if (data.itemsInfo != null) {
            mGoodsViewHolder?.bindPreSale(data.itemsInfo!!)
        }

    }

    /**
     * Rebuilds one inflated row per stage each time it is called. Highlighted stages (isHighlight
     * 1) get pink text and the pink dot; the others are gray. A null or empty list hides the stage
     * view.
     */
    private fun bindStages(stages: List<PreSaleShowContent>?) {
        if (stages != null && !stages.isEmpty()) {
            mStageView.visibility = View.VISIBLE
            // Old rows are removed first, so a reload does not stack rows.
            mStageView.removeAllViews()

            for (index in stages.indices) {

                val rootView: View =
                    LayoutInflater.from(this.context).inflate(R.layout.mall_presale_stage, null as ViewGroup?, false)
                val stageTitle = rootView.findViewById<View>(R.id.stage_content) as TextView
                val stageContent = rootView.findViewById<View>(R.id.stage_content_prcie) as TextView
                val stageDot = rootView.findViewById<View>(R.id.presale_stage_dot) as ImageView
                val stageSubContent = rootView.findViewById<View>(R.id.stage_sub_content) as TextView
                val stageDiscText = rootView.findViewById<View>(R.id.stage_discount_text) as TextView
                val bottomLine: View = rootView.findViewById(R.id.bottom_line)
                // 4 and 0 match View.INVISIBLE and View.VISIBLE. The last row's line keeps its
                // space but is not drawn.
                bottomLine.visibility = if (index == stages.size - 1) 4 else 0
                if (!TextUtils.isEmpty(stages.get(index).subTitle)) {
                    stageSubContent.setText(stages.get(index).subTitle)
                    if (stages.get(index).isHighlight == 1) {
                        stageSubContent.setTextColor(UiUtils.getColor(R.color.pink))
                    } else {
                        stageSubContent.setTextColor(UiUtils.getColor(R.color.color_light_gray))
                    }
                } else if (index == stages.size - 1) {
                    stageSubContent.visibility = View.GONE
                }

                if (!TextUtils.isEmpty(stages.get(index).discountText)) {
                    stageDiscText.setText(stages.get(index).discountText)
                    stageDiscText.visibility = View.VISIBLE
                    stageDiscText.setTextColor(UiUtils.getColor(R.color.pink))
                } else {
                    stageDiscText.visibility = View.GONE
                }

                // When the text is empty, the row keeps the layout's default text for this view.
                if (!TextUtils.isEmpty(stages.get(index).text)) {
                    stageContent.setText(stages.get(index).text)
                    if (stages.get(index).isHighlight == 1) {
                        stageContent.setTextColor(UiUtils.getColor(R.color.pink))
                    } else {
                        stageContent.setTextColor(UiUtils.getColor(R.color.color_light_gray))
                    }
                }

                stageTitle.setText(stages.get(index).title)
                if (stages.get(index).isHighlight == 1) {
                    stageTitle.setTextColor(UiUtils.getColor(R.color.pink))
                } else {
                    stageTitle.setTextColor(UiUtils.getColor(R.color.color_light_gray))
                }

                stageDot.setImageResource(if (stages.get(index).isHighlight == 1) R.drawable.mall_trace_dot else R.drawable.mall_trace_gray_dot)
                mStageView.addView(rootView)
            }
        } else {
            mStageView.visibility = View.GONE
        }

    }

    private fun bindCoupon(data: PreSaleDataBean) {
        if (mCouponBinder != null) {
            mCouponBinder!!.bindPreSaleDataInfo(data)
        }

    }

    /**
     * With sourceType 3 and no positive orderId, the title uses the pre-unpay string. Every other
     * case uses the unpay string.
     */
    private fun bindPhoneAndPayTitle(data: PreSaleDataBean) {
        val titleRes: Int
        if (this.mCartParamsInfo != null && this.mCartParamsInfo!!.sourceType == 3) {
            if (this.mCartParamsInfo!!.orderId <= 0L) {
                titleRes = R.string.mall_detail_pre_unpay_remain_remind
            } else {
                titleRes = R.string.mall_detail_unpay_remain_remind
            }
        } else {
            titleRes = R.string.mall_detail_unpay_remain_remind
        }

        mRestMoneyFinalPayTitle.setText(titleRes)
        // The phone field is prefilled only once. Its touch and key listeners are attached only
        // when the server sent a phone.
        if (data.notifyphone != null) {
            if (TextUtils.isEmpty(this.mNotifyPhone)) {
                this.mNotifyPhone = data.notifyphone
                this.setPhoneText(data.notifyphone)
            }

            mRestMoneyPhoneEdit.setOnTouchListener(object :
                android.view.View.OnTouchListener {
                // Returning false lets the EditText still handle the touch after the cursor is
                // shown.
                override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                    when (event!!.action) {
                        MotionEvent.ACTION_UP -> {
                            mRestMoneyPhoneEdit.isCursorVisible = true
                        }
                    }
                    return false
                }
            })

            mRestMoneyPhoneEdit.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    when (keyCode) {
                        // Keycode 4 is KEYCODE_BACK. It hides the cursor and is left unhandled,
                        // for both the down and the up event, so back still reaches the page.
                        4 -> {
                            mRestMoneyPhoneEdit.isCursorVisible = false
                        }
                    }
                    return false
                }
            })
        }

    }

    private fun bindRestMoney(data: PreSaleDataBean) {
        if (mProtocolView != null) {
            mProtocolView!!.bind(data)
        }

    }

    private fun setPhoneText(phone: String?) {
        mRestMoneyPhoneEdit.setText(phone)
        // Puts the caret at the end of the text. The caller passes a non-null phone.
        mRestMoneyPhoneEdit.setSelection(phone!!.length)
    }

    private fun bindAgreement(data: PreSaleDataBean) {
        if (mPriceBar != null) {
            mPriceBar!!.bindPreSale(data)
        }

    }

    private fun bindShopNotice(data: PreSaleDataBean) {
        // The listener is attached before isChecked is set below. Assigning isChecked in code
        // therefore also calls setShopNotice.
        mNoticeCheckBox.setOnCheckedChangeListener(object :
            android.widget.CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                mViewModel?.setShopNotice(if (isChecked) 1 else 0)
            }
        })
        mShopIsNotice = data.shopIsNotice
        // For a value of 2, visibility 8 (View.GONE) is requested. Combined with the rule in
        // setShopNoticeVisibility, the box shows only when shopIsNotice is neither 1 nor 2.
        if (data.shopIsNotice == 2) {
            mShopIsNotice = data.shopIsNotice
            this.setShopNoticeVisibility(8)
        } else {
            this.setShopNoticeVisibility(0)
            var shopName = ""
            if (data.itemsInfo != null && !TextUtils.isEmpty(data.itemsInfo!!.shopName)) {
                shopName = data.itemsInfo!!.shopName
            }

            // The shop name is filled into the format string, or an empty name when the item has
            // none.
            mNoticeCheckBox.text = String.format(
                UiUtils.getString(R.string.mall_shop_notice_shop),
                shopName
            )

            if (mIsFirstShopNotice) {
                mNoticeCheckBox.isChecked = true
                mViewModel?.setShopNotice(1)
                mIsFirstShopNotice = false
            } else {
                // On reloads, the box mirrors the shopIsNotice of the bean stored in the view
                // model. If that bean is missing, the box is unchecked.
                mNoticeCheckBox.isChecked =
                        mViewModel != null && mViewModel!!.preSaleData != null && mViewModel!!.preSaleData!!.shopIsNotice == 1


            }
        }

    }

    private fun setShopNoticeVisibility(visibility: Int) {
        // When shopIsNotice is 1, the container stays gone no matter what visibility is requested.
        if (mShopIsNotice != 1) {
            mNoticeCheckContainer.setVisibility(visibility)
        } else {
            mNoticeCheckContainer.setVisibility(android.view.View.GONE)
        }
    }

    /**
     * The trimmed phone must be exactly 11 characters; otherwise the phone toast and the warning
     * colors are shown. A valid phone then needs the agreement, and after that possibly a scroll
     * to the channels, before the submit is queued.
     */
    fun onSubmitClick() {
        if (!TextUtils.isEmpty(mRestMoneyPhoneEdit.getText().toString().trim()) && mRestMoneyPhoneEdit.getText().toString().trim().length == 11) {
            setPayTextColor(false)
            if (mProtocolView != null && mProtocolView!!.isAgreementRequired()) {
                UiUtils.showToast(R.string.mall_presale_create_agree_tips)
                return
            }

            // The view model's mode (0 if null) plus channelListY is compared with the screen
            // height. If the channels lie below the screen and no scroll has happened yet, this
            // tap only scrolls, and the next tap submits.
            val index = (mViewModel?.mode ?: 0) + mPayChannelHolder?.channelListY!!
            // When the fragment has no activity, a valid tap does nothing.
            activity?.let {
                if (index > ScreenUtils.getScreenHeight(it) && !mHasScrolledToPayment) {
                    scrollToPayment()
                    mHasScrolledToPayment = true
                    return
                }
                // Queues the submit. submitPayment runs only if the 2000 ms throttle lets it
                // through.
                mSubmitSubject.onNext(null)
            }
            return
        }

        UiUtils.showToast(R.string.mall_presale_create_phone_tips)
        setPayTextColor(true)
    }

    /**
     * The order of steps matters: the channel choice, the phone and the timestamp are placed in
     * the view model before requestCreate reads them.
     */
    private fun submitPayment() {

        mViewModel?.setPayChannel(
            mPayChannelHolder?.payChannelId,
            mPayChannelHolder?.payChannel,
            mPayChannelHolder?.realChannel,
            mPayChannelHolder?.selectedPosition
        )

        // The statistics params are "type" from sourceType and "itemid" from the last loaded bean,
        // each only when present.
        val params: HashMap<String, String> = HashMap<String, String>()
        if (mCartParamsInfo != null) {
            val type: String = FormatUtils.intToString(mCartParamsInfo!!.sourceType)
            params.put("type", type)
        }

        if (preSaleDataBean != null && preSaleDataBean!!.itemsInfo != null) {
            val itemId = java.lang.String.valueOf(preSaleDataBean!!.itemsInfo!!.itemsId)
            params.put("itemid", itemId)
        }

        MallStatisticsReporter.trackPageClick(R.string.mall_statistics_presale_pay_bargin_v3, params, R.string.mall_statistics_presale_page)
        StatisticUtil.trackWithMap(R.string.mall_statistics_presale_pay_bargin, params)
        if (mViewModel != null) {
            mViewModel!!.setNotifyPhone(mRestMoneyPhoneEdit.getText().toString().trim())
        }

        // The timestamp marks the start of the create request. onLoadingState and
        // showFinishMessage reset it to 0.
        mViewModel?.timestamp = SystemClock.elapsedRealtime()
        if (mLoadingDialog != null) {
            mLoadingDialog!!.showLoading("loading", UiUtils.getString(R.string.mall_asyn_loading_text))
        }

        // Posting an empty string replaces any earlier dialog message. showFinishMessage ignores
        // empty text, so nothing is shown.
        mViewModel?.dialogMessage?.setValue("")

        mViewModel?.requestCreate()
    }


    /**
     * Channels are bound only for non-empty JSON, which is parsed into a CashierInfo.
     */
    private fun bindPayChannels(json: String?, mode: String?) {
        if (!TextUtils.isEmpty(json) && mPayChannelHolder != null) {
            val info: CashierInfo = JSON.parseObject(json, CashierInfo::class.java)
            mPayChannelHolder!!.bindChannels(info, mode)
        }

        if (mPayChannelHolder != null) {
            // "xor true" negates the check. For example, "" gives true xor true = false and hides
            // the container, while non-empty JSON shows it.
            val hasChannels = TextUtils.isEmpty(json) xor true
            mPayChannelHolder!!.setContainerVisible(hasChannels)
        }

    }

    private fun scrollToPayment() {
        if (mPayChannelHolder != null) {
            // Scrolls the main view so that the top of the channel container is at the top of the
            // view.
            val top: Int = mPayChannelHolder!!.containerTop
            mMainView.scrollTo(0, top)
        }

    }

    private fun setPayTextColor(isWarn: Boolean) {
        // isWarn true turns the final-pay title and the phone text pink. false returns both to
        // gray.
        if (isWarn) {
            mRestMoneyFinalPayTitle.setTextColor(UiUtils.getColor(R.color.pink))
            mRestMoneyPhoneEdit.setTextColor(UiUtils.getColor(R.color.pink))
        } else {
            mRestMoneyFinalPayTitle.setTextColor(UiUtils.getColor(R.color.color_gray))
            mRestMoneyPhoneEdit.setTextColor(UiUtils.getColor(R.color.color_gray))
        }

    }

    /**
     * The bean is stored before routing, whatever its codeType. A null bean, or a missing view
     * model, is ignored.
     */
    private fun dispatchDataBean(dataBean: PreSaleDataBean?) {
        if (dataBean != null && mViewModel != null) {
            preSaleDataBean = dataBean
            when (dataBean.codeType) {
                -904, -706, -705, -116, -114 -> {
                    mViewModel!!.preSaleData = dataBean
                    OrderResultHandler(dataBean.codeType, this as PageRouter, dataBean)
                }
                -115 -> {
                    // Shows the server message, and finishes the activity only when the view model
                    // is enabled.
                    UiUtils.showToast(dataBean.codeMsg)
                    if (mViewModel!!.enabled) {
                        this.getActivity()?.finish()
                    }
                }
                1 -> {
                    this.onPreSaleDataLoaded(dataBean)
                }
                else -> {
                    // Every other code goes to PreSaleResultHandler.handleData.
                    PreSaleResultHandler(this, mViewModel!!).handleData(dataBean)
                }
            }
        }

    }

    /**
     * Each create result is reported with its codeType as errorCode. "type" is set to 0 for the
     * listed failure codes and to 1 for success and the remaining codes. Code 2000 is not reported
     * here.
     */
    private fun handleCreateResult(createDataBean: PreSaleCreateDataBean?) {
        if (createDataBean != null && mViewModel != null) {
            val pageParams: HashMap<String, String> = HashMap<String, String>()
            pageParams.put("errorCode", java.lang.String.valueOf(createDataBean.codeType))
            when (createDataBean.codeType) {
                -706, -705, -117, -116, -115, -114 -> {
                    pageParams.put("type", "0")
                    MallStatisticsReporter.trackPageClick(R.string.mall_statistics_mall_ordersubmit_v3, pageParams, R.string.mall_statistics_presale_page)
                    // "FINISH" dismisses the loading dialog through onLoadingState before
                    // CreateResultHandler runs.
                    mViewModel?.toastMessage?.setValue("FINISH")

                    CreateResultHandler(
                        createDataBean.codeType,
                        this as PageRouter,
                        createDataBean as BaseModel
                    )
                }
                1 -> {
                    mViewModel?.toastMessage?.setValue("FINISH")

                    pageParams.put("type", "1")
                    MallStatisticsReporter.trackPageClick(R.string.mall_statistics_mall_ordersubmit_v3, pageParams, R.string.mall_statistics_presale_page)
                    // With payInfo the cashier opens. Without it, the page goes straight to the
                    // order list with the cart params' from, source and activityId, and closes.
                    if (createDataBean.payInfo != null) {
                        startBiliPay(createDataBean)
                    } else {
                        val from: String? = if (this.mCartParamsInfo != null) {
                            this.mCartParamsInfo!!.from
                        } else {
                            null
                        }

                        val source: String? = if (this.mCartParamsInfo != null) {
                            this.mCartParamsInfo!!.source
                        } else {
                            null
                        }

                        val activityId: String? = if (this.mCartParamsInfo != null) {
                            this.mCartParamsInfo!!.activityId
                        } else {
                            null
                        }

                        this.openUrl(MallUrlBuilder.buildOrderListUrlWithSource(0, from, source, activityId))
                        this.closePage()
                    }
                }
                // The loading dialog is made again if needed and shows the server's message while
                // the order is polled.
                2000 -> {
                    if (mLoadingDialog == null) {
                        mLoadingDialog = LoadingDialogHelper(this as PageRouter)
                    }

                    if (mLoadingDialog != null) {
                        mLoadingDialog!!.showLoading("loading", createDataBean.codeMsg)
                    }

                    // Poll the created order after a random delay
                    HandlerFactory.postDelayed(
                        2,
                        Runnable {
                            // Only the first order in the list is polled. With an empty or null
                            // list nothing is polled and the loading dialog stays up.
                            if (createDataBean.orderList != null && createDataBean.orderList.size > 0) {
                                mViewModel?.pollCreateResult(createDataBean.orderList[0])
                            }
                        },
                        RandomUtils.nextInt(1, 2000).toLong()
                    )
                }
                else -> {
                    pageParams.put("type", "1")
                    MallStatisticsReporter.trackPageClick(R.string.mall_statistics_mall_ordersubmit_v3, pageParams, R.string.mall_statistics_presale_page)
                    mViewModel?.toastMessage?.setValue("FINISH")

                    PreSaleResultHandler(this, mViewModel!!).handleCreateData(createDataBean)
                }
            }
        }

    }

    /**
     * payInfo is serialized to JSON and passed through JsonUtils.getValue with the key
     * cashierTheme and the value 1, and the result is handed to BiliPay.
     */
    private fun startBiliPay(paramsInfo: PreSaleCreateDataBean?) {
        val payParams = JsonUtils.getValue(JSON.toJSONString(paramsInfo?.payInfo), "cashierTheme", 1)
        BiliPay.payment(
            this as Fragment,
            payParams,
            mViewModel!!.getAccountName(),
            object : BiliPay.BiliPayCallback {
                override fun onPayResult(
                    requestCode: Int,
                    resultCode: Int,
                    resultMsg: String?,
                    errorCode: Int,
                    errorMsg: String?
                ) {
                    val extensionParams = HashMap<String, String>()
                    // Each result is reported first, with type 1 for resultCode 0 and 0 otherwise,
                    // before the early return below.
                    extensionParams["type"] = if (resultCode == 0) "1" else "0"
                    val payChannel = mPayChannelHolder?.payChannel
                    if (payChannel != null) {
                        extensionParams["channelid"] = payChannel
                    }

                    MallStatisticsReporter.trackPageClick(R.string.mall_statistics_mall_paysdk_v3, extensionParams, R.string.mall_statistics_presale_page)
                    // Nothing follows when the activity is destroyed or resultCode is 11.
                    if (isActivityDestroyed() || resultCode == 11) {
                        return
                    }

                    // A page opened from the uri broadcasts the comment-commit notification and
                    // closes. A tablet waits 500 ms and then opens the order list only if the
                    // activity is still there and not finishing. Any other device opens the order
                    // list at once and closes.
                    if (mIsFromUri) {
                        val intent: Intent = Intent()
                        intent.action = mNotificationAction
                        intent.putExtra(
                            "name",
                            mNotificationName
                        )
                        this@PreSaleFragmentV2.activity!!.sendBroadcast(intent)
                        this@PreSaleFragmentV2.closePage()
                    } else if (DeviceCompat2.isTablet()) {
                        HandlerFactory.postDelayed(
                            0,
                            Runnable {
                                if (this@PreSaleFragmentV2.getActivity() != null) {
                                    if (!this@PreSaleFragmentV2.getActivity()?.isFinishing!!) {
                                        val from = if (mCartParamsInfo != null) mCartParamsInfo!!.from
                                        else null
                                        val source = if (mCartParamsInfo != null) mCartParamsInfo!!.source
                                        else null
                                        val activityId = if (mCartParamsInfo != null) mCartParamsInfo!!.activityId
                                        else null

                                        this@PreSaleFragmentV2.openUrl(
                                            MallUrlBuilder.buildOrderListUrlWithSource(
                                                0,
                                                from,
                                                source,
                                                activityId
                                            )
                                        )
                                        this@PreSaleFragmentV2.closePage()
                                    }
                                }
                            },
                            500L
                        )
                    } else {

                        val from = if (mCartParamsInfo != null) mCartParamsInfo!!.from
                        else null
                        val source = if (mCartParamsInfo != null) mCartParamsInfo!!.source
                        else null
                        val activityId = if (mCartParamsInfo != null) mCartParamsInfo!!.activityId
                        else null
                        this@PreSaleFragmentV2.openUrl(
                            MallUrlBuilder.buildOrderListUrlWithSource(
                                0,
                                from,
                                source,
                                activityId
                            )
                        )

                        this@PreSaleFragmentV2.closePage()
                    }
                }
            }
        )
    }

    private fun setContentVisible(isVisible: Boolean) {
        // The price bar follows the same flag.
        mMainView.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
        if (mPriceBar != null) {
            mPriceBar!!.setVisible(isVisible)
        }

    }

    /**
     * Only sets the activity result, with hasClose 1 and the given type. It does not finish the
     * activity.
     */
    fun finishWithResult(resultCode: Int, type: Int) {
        val activity: Activity = this.getActivity()!!
        val intent = Intent()
        intent.putExtra("hasClose", 1)
        intent.putExtra("resultType", type)
        activity.setResult(resultCode, intent)
    }

    private fun showFinishMessage(msg: String?) {
        // A non-empty message is shown in the dialog with the tag "finish" and dismissed after
        // 3000 ms. The timestamp is reset only for non-empty messages.
        if (!TextUtils.isEmpty(msg)) {
            if (mLoadingDialog != null) {
                mLoadingDialog?.showLoading("finish", msg!!)
                HandlerFactory.postDelayed(0, Runnable { mLoadingDialog?.dismissLoading() }, 3000L)
            }
            mViewModel?.timestamp = 0.toLong()

        }

    }

    /**
     * "LOAD" shows the loading view. "ERROR" and "FINISH" set the view tag to page_error or
     * page_rendered, hide the view, dismiss the dialog and reset the timestamp. "ERROR" also
     * finishes the page when the view model is enabled.
     */
    fun onLoadingState(state: String?) {
        if (state != null) {
            when (state) {
                "LOAD" -> {
                    mLoadingView.visibility = (View.VISIBLE)
                    return
                }
                "ERROR" -> {
                    mLoadingView.tag = "page_error"
                    mLoadingView.visibility = (View.GONE)
                    if (mLoadingDialog != null) {
                        mLoadingDialog?.dismissLoading()
                    }

                    if (mViewModel!!.enabled) {
                        this.finishPage()
                    }

                    mViewModel?.timestamp = 0.toLong()
                    return
                }
                "FINISH" -> {
                    mLoadingView.tag = "page_rendered"
                    mLoadingView.visibility = (View.GONE)
                    if (mLoadingDialog != null) {
                        mLoadingDialog?.dismissLoading()
                    }

                    mViewModel?.timestamp = 0.toLong()
                    return
                }
            }
        }

        // null and any unknown state hide the loading view, dismiss the dialog and reset the
        // timestamp, the same as "FINISH" but with no tag.
        mLoadingView.visibility = (View.GONE)
        if (mLoadingDialog != null) {
            mLoadingDialog?.dismissLoading()
        }

        mViewModel?.timestamp = 0.toLong()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the coupon request is handled, and only with RESULT_OK. Any other result code is
        // ignored.
        if (requestCode == SubmitRoutes.couponCode) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    val json: String? = data?.getStringExtra("coupon_select")
                    // An empty selection becomes "-1". The id is written to the bean and the view
                    // model, and the order is requested again with the current channel.
                    if (TextUtils.isEmpty(json)) {
                        preSaleDataBean?.couponCodeId = ("-1")
                    } else {
                        preSaleDataBean?.couponCodeId = (json)
                    }

                    val couponCodeId = preSaleDataBean?.couponCodeId
                    if (couponCodeId != null) {
                        mViewModel?.setCouponCodeId(couponCodeId)
                    }

                    mViewModel?.setPayChannel(
                        mPayChannelHolder?.payChannelId,
                        mPayChannelHolder?.payChannel,
                        mPayChannelHolder?.realChannel,
                        mPayChannelHolder?.selectedPosition
                    )

                    if (mViewModel != null) {
                        mViewModel!!.requestPreSale(mViewModel?.params!!, false)
                    }
                }
            }
        }
    }

    override fun getPageName(): String {
        return StatisticUtil.createPageName(R.string.mall_statistics_order_presale_page_name)
    }

    /**
     * Adds "type" and "itemid", each only when present, to the base statistics bundle.
     */
    override fun getPvExtra(): Bundle? {
        val params = StatisticUtil.buildStatisticsBundle(mCartParamsInfo)
        if (mCartParamsInfo != null) {
            val type: String = FormatUtils.intToString(mCartParamsInfo!!.sourceType)
            params.putString("type", type)
        }

        if (preSaleDataBean != null && preSaleDataBean!!.itemsInfo != null) {
            val itemId: String? = java.lang.String.valueOf(preSaleDataBean!!.itemsInfo!!.itemsId)
            params.putString("itemid", itemId)
        }

        return params
    }

    /**
     * The same "type" and "itemid" pairs as the page-view extras, as a plain map.
     */
    override fun getParams(): Map<String, String> {
        val params: HashMap<String, String> = HashMap<String, String>()
        if (mCartParamsInfo != null) {
            val type: String = mCartParamsInfo!!.sourceType.toString()
            params.put("type", type)
        }

        if (preSaleDataBean != null && preSaleDataBean!!.itemsInfo != null) {
            val itemId: String = java.lang.String.valueOf(preSaleDataBean!!.itemsInfo!!.itemsId)
            params.put("itemid", itemId)
        }

        return params
    }

    override fun getPageLabel(): String {
        return this.getString(R.string.mall_statistics_presale_order)
    }

    override fun getToolbarLayoutRes(): Int {
        return R.layout.mall_order_submit_toolbar
    }

    override fun onDestroyView() {
        val params = HashMap<String, String>()
        // The dismiss event uses the last bean's cartOrderType, or 0 when no bean has arrived.
        params["type"] = FormatUtils.intToString(preSaleDataBean?.cartOrderType ?: 0)
        MallStatisticsReporter.trackPageClick(R.string.mall_statistics_presale_order_dismiss_v3, params, R.string.mall_statistics_presale_page)
        StatisticUtil.trackWithMap(R.string.mall_statistics_presale_order_dismiss, params)
        // Completing the subject ends the throttled subscription, so no submit can run once the
        // view is gone.
        mSubmitSubject.onCompleted()
        mPriceBar?.dismissDetail()
        mCouponBinder?.dismissDialog()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        mViewModel?.setActive()
    }

    /**
     * Used by the result paths and the payment callback. It simply calls finishPage.
     */
    fun closePage() {
        finishPage()
    }

    // Resets the phone field's warning colors once the user edits it
    inner class PhoneTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        /**
         * Runs on every change, including the programmatic setText in setPhoneText. It resets the
         * bottom line and the text to their normal colors.
         */
        override fun afterTextChanged(s: Editable) {
            mRestMoneyPhoneBottomLine.setBackgroundColor(UiUtils.getColor(R.color.mall_devider_color))
            mRestMoneyPhoneEdit.setTextColor(UiUtils.getColor(R.color.color_gray))
        }
    }

    companion object
}
