/*
 * Shows a list of goods in a page whose data comes as JSON in the query parameters of the
 * launching activity's intent URI. onCreate reads "type", "isInValid" and "bean", and "type"
 * chooses which bean class the JSON is parsed into. After the views are wired, bindBean picks one
 * of three show methods by the bean's runtime class, and that method fills the adapter, the tips
 * text and the buttons. Each exit path sets RESULT_OK with the "type" extra so the caller can tell
 * which flow returned, while codeType and isInvalidAddress, set during binding, later decide what
 * a back click reports and returns.
 */
package com.mall.ui.create2.specialgoods

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import app.player.FormatUtils
import app.player.GoodsListAdapter
import app.player.MallStatisticsReporter
import app.player.R
import app.player.StatisticsReporter

import com.alibaba.fastjson.JSON
import com.mall.base.context.MallContext
import com.mall.domain.create.submit.CreateOrderResultBean
import com.mall.domain.create.submit.GoodsListBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.ui.base.MallCustomFragment

class SpecialGoodsFragment : MallCustomFragment(), View.OnClickListener {
    private var tipsText: TextView? = null
    private var backButton: TextView? = null
    private var stockRecycler: RecyclerView? = null
    private var couponOutsideView: View? = null
    private var titleText: TextView? = null
    private var titlePretextText: TextView? = null
    private var lowStockAdapter: GoodsListAdapter? = null
    private var closeButton: View? = null
    private var isInvalidAddress = false
    private var codeType = 0
    private var type: String? = null
    private var bean: Any? = null
    private var isInValidFlag = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the URI has no "type", type stays null, so no branch in the when below matches and
        // bean is never parsed.
        if (activity?.intent?.data?.getQueryParameter("type") != null) {
            type = activity?.intent?.data?.getQueryParameter("type").toString()
        }
        if (activity?.intent?.data?.getQueryParameter("isInValid") != null) {
            // String.toBoolean gives true only for "true" in any letter case, so any other value
            // leaves the flag false.
            isInValidFlag = activity?.intent?.data?.getQueryParameter("isInValid")!!.toBoolean()
        }
        if (activity?.intent?.data?.getQueryParameter("bean") != null) {
            val beanStr = activity?.intent?.data?.getQueryParameter("bean")
            // An unknown type leaves bean null, so bindBean does nothing and the layout shows with
            // no data.
            when (type) {
                "create" -> bean = JSON.parseObject(beanStr, CreateOrderResultBean::class.java)
                "submit" -> bean = JSON.parseObject(beanStr, OrderInfoBean::class.java)
                "holder" -> bean = JSON.parseObject(beanStr, GoodsListBean::class.java)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.mall_order_submit_special_layout, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        bindBean()
    }

    private fun initRecyclerView(view: View) {
        stockRecycler = view.findViewById(R.id.submit_low_stock_recy) as RecyclerView
        val layoutManager = LinearLayoutManager(activity)
        stockRecycler!!.layoutManager = layoutManager
        lowStockAdapter = GoodsListAdapter(this)
        stockRecycler!!.adapter = lowStockAdapter
    }

    fun initViews(rootView: View) {
        titleText = rootView.findViewById(R.id.submit_low_stock_title) as TextView?
        titlePretextText = rootView.findViewById(R.id.submit_low_stock_title_pretext) as TextView?
        closeButton = rootView.findViewById(R.id.submit_low_stock_close)
        couponOutsideView = rootView.findViewById(R.id.submit_coupon_outside_view)
        // Close and back buttons must exist in the layout, because the non-null assertions here
        // throw otherwise.
        closeButton!!.setOnClickListener(this)
        tipsText = rootView.findViewById(R.id.submit_low_stock_tips) as TextView
        backButton = rootView.findViewById(R.id.submit_low_stock_back) as TextView
        backButton!!.setOnClickListener(this)
        initRecyclerView(rootView)
        // A tap on the outside area ends the page the same way as the close button, returning only
        // the type.
        couponOutsideView?.setOnClickListener {
            finishWithType()
        }
    }

    /**
     * Compares by identity against the stored views, so only those two views are handled.
     */
    override fun onClick(v: View) {
        if (v === closeButton) {
            finishWithType()
        } else if (v === backButton) {
            // isInvalidAddress is set only by showCreateOrderResult for code -107, where the back
            // button has become a "continue" action.
            if (isInvalidAddress) {
                finishWithContinuePay()
                StatisticsReporter.reportEvent(R.string.mall_statistics_create_order_invalid_addr_keep, null)
                MallStatisticsReporter.trackPageClick(R.string.mall_statistics_create_order_invalid_addr_keep_v3, R.string.mall_statistics_mall_order_submit_v2)
            } else {
                onBackClicked()
            }
        }
    }

    /**
     * isContinuePay carries isInvalidAddress, so it is false when reached through onBackClicked.
     * The activity is finished directly instead of through finishPage.
     */
    private fun finishWithContinuePay() {
        val intent = Intent()
        intent.putExtra("type", type)
        intent.putExtra("isContinuePay", isInvalidAddress)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    private fun finishWithType() {
        val intent = Intent()
        intent.putExtra("type", type)
        activity?.setResult(Activity.RESULT_OK, intent)
        finishPage()
    }

    private fun onBackClicked() {
        // codeType is assigned only in showOrderInfo, so in the create-order flow it stays 0 and
        // neither event is reported.
        if (codeType == -101 || codeType == -102) {
            StatisticsReporter.reportEvent(R.string.mall_statistics_create_order_invalid_back, null)
            MallStatisticsReporter.trackPageClick(R.string.mall_statistics_create_order_invalid_back_v3, R.string.mall_statistics_mall_order_pv_v3)
        } else if (codeType == -107) {
            StatisticsReporter.reportEvent(R.string.mall_statistics_create_order_invalid_addr_back, null)
        }
        finishWithContinuePay()
    }

    /**
     * 显示订单详情（库存不足）
     */
    private fun showOrderInfo(bean: OrderInfoBean) {
        // Codes other than the listed ones leave the list and tips untouched.
        when (bean.codeType) {
            -901 -> {
                codeType = bean.codeType
                if (lowStockAdapter != null) {
                    lowStockAdapter!!.setShowDiscount(true)
                    lowStockAdapter!!.setGoods(bean.invalidList)
                    lowStockAdapter!!.notifyDataSetChanged()
                }
                // The tip is formatted with the number of invalid goods, for example 2 for a
                // two-item invalidList.
                val format = MallContext.getInstance().application.getString(R.string.mall_submit_out_limits_goods_list_tips, bean.invalidList.size)
                tipsText!!.text = format
                // The tips line appears only when the URI passed isInValid=true. The second branch
                // writes the same rule the other way round.
                tipsText!!.visibility = if (!isInValidFlag) View.GONE else View.VISIBLE
                adjustRecyclerHeight()
            }
            -107, -102, -101 -> {
                codeType = bean.codeType
                //库存不足的
                if (lowStockAdapter != null) {
                    lowStockAdapter!!.setShowDiscount(true)
                    lowStockAdapter!!.setGoods(bean.invalidList)
                    lowStockAdapter!!.notifyDataSetChanged()
                }
                val format: String = MallContext.getInstance().application.getString(R.string.mall_low_stock_tips, bean.invalidList.size)
                tipsText!!.text = format
                tipsText!!.visibility = if (isInValidFlag) View.VISIBLE else View.GONE
                adjustRecyclerHeight()
            }
        }
    }

    /**
     * 显示创建订单时 意外失效商品
     */
    private fun showCreateOrderResult(bean: CreateOrderResultBean) {
        // Unlike showOrderInfo, codeType is not recorded here, which matters for onBackClicked.
        when (bean.codeType) {
            -901 -> {
                if (lowStockAdapter != null) {
                    lowStockAdapter!!.setShowDiscount(true)
                    lowStockAdapter!!.setGoods(bean.invalidList)
                    lowStockAdapter!!.notifyDataSetChanged()
                }
                val format = MallContext.getInstance().application.getString(R.string.mall_submit_out_limits_goods_list_tips, bean.invalidList.size)
                tipsText!!.text = format
                adjustRecyclerHeight()
            }
            -107, -102, -101 -> {
                //库存不足的
                if (lowStockAdapter != null) {
                    lowStockAdapter!!.setShowDiscount(true)
                    lowStockAdapter!!.setGoods(bean.invalidList)
                    lowStockAdapter!!.notifyDataSetChanged()
                }
                var format: String = MallContext.getInstance().application.getString(R.string.mall_low_stock_tips, bean.invalidList.size)
                // 收货地址不支持
                if (-107 == bean.codeType) {
                    isInvalidAddress = true
                    format = MallContext.getInstance().application.getString(R.string.mall_unsupport_address_tips, bean.invalidList.size)
                    if (bean.validList != null && bean.validList.size > 0) {
                        val nextText = MallContext.getInstance().application.getString(R.string.mall_unsupport_address_next_text, bean.validList.size,
                                FormatUtils.doubleToString(bean.payTotalMoneyAll.toDouble()))
                        backButton!!.text = nextText
                    }
                }
                // Visibility of the tips is not changed here, so it keeps whatever the layout
                // gives it.
                tipsText!!.text = format
                adjustRecyclerHeight()
            }
        }
    }

    /**
     * 显示创建订单时的商品列表
     */
    private fun showGoodsList(bean: GoodsListBean) {
        // The item count is inserted into the title as a string.
        val title = getString(R.string.mall_order_submit_special_title, bean.itemsNum.toString())
        titleText?.text = title
        if (lowStockAdapter != null) {
            lowStockAdapter!!.setShowDiscount(false)
            lowStockAdapter!!.setGoods(bean.itemsList)
            lowStockAdapter!!.notifyDataSetChanged()
        }
        titlePretextText?.text = bean.itemsText
        // Tips and back button are hidden, so only close or a tap outside can end this page.
        tipsText!!.visibility = View.GONE
        backButton?.visibility = View.GONE
    }

    private fun adjustRecyclerHeight() {
        val layoutParams = stockRecycler!!.layoutParams as LinearLayout.LayoutParams
        val maxHeight = MallContext.getInstance().application.resources.getDimension(R.dimen.submit_stock_low_list_item_heiht).toInt()
        // Clamps the height to the dimension. For example, 500 with a maximum of 300 becomes 300.
        // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative, so they pass the check unchanged.
        layoutParams.height = if (layoutParams.height <= maxHeight) layoutParams.height else maxHeight
        stockRecycler!!.layoutParams = layoutParams
    }

    fun bindBean() {
        // A null bean, from a missing or unmatched type, skips binding.
        bean?.let {
            when (bean) {
                is OrderInfoBean -> {
                    showOrderInfo(bean as OrderInfoBean)
                }
                is CreateOrderResultBean -> {
                    showCreateOrderResult(bean as CreateOrderResultBean)
                }
                is GoodsListBean -> {
                    // The statistics event fires only for the goods-list flow, and before the list
                    // is shown.
                    trackGoodsDetails()
                    showGoodsList(bean as GoodsListBean)
                }
            }
        }
    }

    override fun onFinishActivity() {
        val intent = Intent()
        intent.putExtra("type", type)
        // The result is set before the base class finishes, so the caller still receives the type.
        activity?.setResult(Activity.RESULT_OK, intent)
        super.onFinishActivity()
    }

    private fun trackGoodsDetails() {
        StatisticsReporter.reportEvent(R.string.mall_statistics_create_goods_details, null)
        MallStatisticsReporter.trackPageClick(R.string.mall_statistics_create_goods_details_v3, R.string.mall_statistics_mall_order_submit_v2)
    }

    override fun getPageName(): String? {
        return null
    }

    override fun getPageId(): String {
        return ""
    }

    companion object
}
