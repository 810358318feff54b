/*
 * Fills the coupon row of an order-submit screen from either a regular order bean or a pre-sale
 * bean, and makes the row open a coupon-list page for a result. Each bind method sets the row's
 * visibility, description, max tag, extra text and a negative discount amount. It then attaches
 * the matching click listener, which reports statistics and passes the bean as JSON in the URL. A
 * single alert dialog is created lazily and reused to warn about an unavailable coupon while the
 * view model is loading.
 */
package com.mall.ui.create2.coupon

import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.player.CommonDialog
import app.player.FormatUtils
import app.player.MallStatisticsReporter
import app.player.R
import app.player.StatisticsReporter
import app.player.UiUtils
import app.player.setTextOrHide
import com.alibaba.fastjson.JSON
import com.mall.domain.create.presale.PreSaleDataBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.ui.BaseSubmitViewModel
import com.mall.ui.base.MallBaseFragment
import com.mall.ui.create2.SubmitRoutes
import java.math.BigDecimal
import java.math.BigInteger
import java.util.HashMap

class CouponBinder(rootView: View,
                   private val fragment: MallBaseFragment,
                   private val viewModel: BaseSubmitViewModel,
                   private val sourceType: String?) {

    private val maxTag = rootView.findViewById<TextView>(R.id.order_submit_coupnon_max_tag)

    private val extraText = rootView.findViewById<TextView>(R.id.order_submit_coupnon_extra_text)

    private val abstractInfo = rootView.findViewById<TextView>(R.id.order_submit_coupnon_abstract_info)

    private val abstractMoney = rootView.findViewById<TextView>(R.id.order_submit_coupnon_abstract_money)

    private val customerArrowContainer = rootView.findViewById<FrameLayout>(R.id.order_submit_customer_arrow_container)

    private val couponContainer = rootView.findViewById<View>(R.id.order_submit_coupnon_container)

    private val stageBottomLine = rootView.findViewById<View>(R.id.cur_stage_bottom_line)

    /**
     * Created on the first showDialog call and reused afterwards; dismissDialog does nothing while
     * it is still null.
     */
    private var dialog: CommonDialog? = null

    fun bindOrderInfo(bean: OrderInfoBean) {
        // A value of 0 hides the whole row and shows the stage divider instead, and the method
        // returns before anything below runs, including the click listener binding.
        if (bean.couponListIsShow == 0) {
            couponContainer.visibility = View.GONE
            stageBottomLine.visibility = View.VISIBLE
            return
        }
        // The divider is hidden whenever the coupon row is visible, so only one of the two shows.
        stageBottomLine.visibility = View.GONE
        abstractInfo.text = FormatUtils.nullToEmpty(bean.couponDesc)
        couponContainer.visibility = View.VISIBLE

        // The later "-1" check cancels the "-1" case of the first test, so the warning fires only
        // for a null or empty couponCodeId while loading with codeType 1.
        if ((TextUtils.isEmpty(bean.couponCodeId) || "-1" == bean.couponCodeId) && viewModel.loading
                && "-1" != bean.couponCodeId && bean.codeType == 1) {
            showDialog(UiUtils.getString(R.string.mall_order_unavailable_coupon))
        }

        maxTag.setTextOrHide(bean.couponMaxTag)
        // When couponIsSelected is 0, the returned text and discount are still shown and the arrow
        // container is emptied; otherwise the display depends on whether couponCodeId names a real
        // coupon.
        if (bean.couponIsSelected == 0) {
            //没有可用
            extraText.setTextOrHide(bean.couponShowText)
            showDiscountAmount(bean.priceSymbol, bean.discountTotalMoneyAll)
            customerArrowContainer.removeAllViews()
        } else {
            if ((!TextUtils.isEmpty(bean.couponCodeId) && "-1" != bean.couponCodeId)) {
                //有选中优惠券
                extraText.setTextOrHide(bean.couponShowText)
                showDiscountAmount(bean.priceSymbol, bean.discountTotalMoneyAll)
            } else {
                //有可用优惠券，没选中
                extraText.setTextOrHide("")
                // No coupon is chosen yet, so the amount text is cleared rather than showing a
                // zero discount.
                abstractMoney.text = ""
            }
        }
        // The listener is rebound on every visible bind, so it always captures the bean passed
        // last.
        bindOrderClickListener(bean)
    }

    private fun bindOrderClickListener(bean: OrderInfoBean) {
        // Removes any listener left from an earlier bind, matching the couponIsSelected 0 display
        // branch in bindOrderInfo.
        if (bean.couponIsSelected == 0) {
            couponContainer.setOnClickListener(null)
            return //没有优惠券可选，不绑定点击监听
        }
        couponContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val params = HashMap<String, String>()

                // The type entry is left out when sourceType is null, so the map holds zero or one
                // entry.
                if (sourceType != null) {
                    params["type"] = sourceType
                }

                MallStatisticsReporter.trackPageClick(R.string.mall_statistics_create_order_coupon_list_v3, R.string.mall_statistics_mall_order_pv_v3)
                StatisticsReporter.reportEvent(R.string.mall_statistics_create_order_coupon_list, params)

                // The bean captured at bind time is serialized with fastjson only when the row is
                // clicked, and the result comes back to the fragment under
                // SubmitRoutes.couponCode.
                val url = Uri.parse(SubmitRoutes.couponUrl)
                        .buildUpon()
                        .appendQueryParameter("orderBean", JSON.toJSONString(bean))
                        .appendQueryParameter("type", sourceType)
                        .build()
                        .toString()
                fragment.openUrlForResult(url, SubmitRoutes.couponCode)
            }
        })
    }

    fun bindPreSaleDataInfo(bean: PreSaleDataBean?) {
        // A null bean leaves every view as it was; unlike the order path, this never changes the
        // stage divider and binds the click listener whenever the row is shown, with no
        // couponIsSelected check.
        bean?.apply {
            if (couponListIsShow == 0) {
                couponContainer.visibility = View.GONE
            } else {
                abstractInfo.text = FormatUtils.nullToEmpty(bean.couponDesc)
                couponContainer.visibility = View.VISIBLE
                // Same rule as the order path: because of the "-1" check, the warning fires only
                // for a null or empty couponCodeId while loading with codeType 1.
                if ((TextUtils.isEmpty(couponCodeId) || "-1" == couponCodeId) && viewModel.loading
                        && "-1" != couponCodeId && codeType == 1)
                    showDialog(UiUtils.getString(R.string.mall_order_unavailable_coupon))
                maxTag.setTextOrHide(couponMaxTag)
                if ((!TextUtils.isEmpty(couponCodeId) && "-1" != couponCodeId)) {
                    //有优惠券
                    extraText.setTextOrHide(couponShowText)
                    // The pre-sale bean supplies its symbol through orderPriceSymbol rather than
                    // priceSymbol.
                    showDiscountAmount(orderPriceSymbol, discountTotalMoneyAll)
                } else {
                    //无优惠券
                    extraText.setTextOrHide("")
                    abstractMoney.text = ""
                }
                bindPreSaleClickListener(bean)
            }
        }
    }

    /**
     * Builds the text from "-", then the symbol or nothing when it is null, then the amount
     * formatted with 2 passed as the digit count; for example a null symbol and null amount give
     * "-" followed by formatDecimal(0.0, 2).
     */
    private fun showDiscountAmount(priceSymbol: String?, decimal: BigDecimal?) {
        if (decimal == null) {
            abstractMoney.text = "-" + (priceSymbol ?: "") + FormatUtils.formatDecimal(BigDecimal(BigInteger.ZERO).toDouble(), 2)
        } else {
            abstractMoney.text = "-" + (priceSymbol ?: "") + FormatUtils.formatDecimal(decimal.toDouble(), 2)
        }
    }

    //预售时优惠券点击事件
    private fun bindPreSaleClickListener(bean: PreSaleDataBean) {
        couponContainer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val params = HashMap<String, String>()
                if (sourceType != null) {
                    params["type"] = sourceType
                }
                // Unlike the order listener, this page-click report also receives the params map.
                MallStatisticsReporter.trackPageClick(R.string.mall_statistics_presale_coupon_list_v3
                        , params, R.string.mall_statistics_presale_page)
                StatisticsReporter.reportEvent(R.string.mall_statistics_presale_coupon_list, params)

                val url = Uri.parse(SubmitRoutes.couponUrl)
                        .buildUpon()
                        .appendQueryParameter("presaleBean", JSON.toJSONString(bean))
                        .appendQueryParameter("type", sourceType)
                        .build()
                        .toString()
                fragment.openUrlForResult(url, SubmitRoutes.couponCode)
            }

        })
    }

    /**
     * Each call resets the message, button text and dismiss listener on the shared dialog before
     * showing it, so repeated calls reuse one dialog with the latest message.
     */
    fun showDialog(msg: String) {
        if (dialog == null) {
            // fragment.activity is read only at creation, so the reused dialog stays tied to that
            // first activity.
            dialog = CommonDialog(fragment.activity)
        }

        dialog?.setMessage(msg)
        dialog?.setNextText(UiUtils.getString(R.string.mall_ok))
        dialog?.setListener { dialog?.dismiss() }
        dialog?.showWithType(1)
    }

    fun dismissDialog() {
        dialog?.dismiss()
    }


}
