/*
 * Turns the result codes of the order-info query (OrderInfoBean) and of order creation
 * (CreateOrderResultBean) into UI reactions on the owning fragment: toasts, closing the page,
 * redrawing the order, opening the invalid-goods page, or showing a dialog. The two public
 * handlers are the entry points, and each dispatches on codeType. Many branches first record the
 * valid goods and the result code on the fragment, then show the message and navigate. The
 * order-info path passes 0 and the create path passes 1 as the second argument to
 * setResultAndFinish. Both dialogs are created on first use and reused afterwards.
 */
package com.mall.ui.create2

import app.player.CommonDialog
import app.player.ResourceIds10.StringRes
import app.player.MallStatisticsReporter
import app.player.StatisticsReporter
import app.player.UiUtils
import com.mall.base.context.MallUrlBuilder
import com.mall.domain.create.submit.CreateOrderResultBean
import com.mall.domain.create.submit.OrderInfoBean

class OrderSubmitPresenter(fragmentV2: OrderSubmitFragmentV2, viewModel: OrderSubmitViewModel) {
    val fragment = fragmentV2
    private val viewModel = viewModel

    /**
     * Built on the first price change and reused, with its message, buttons and listener set again
     * on each show.
     */
    private var priceChangeDialog: CommonDialog? = null
    /**
     * Readable from outside but assigned only by showErrorDialog, which creates it once and then
     * reuses it.
     */
    var errorDialog: CommonDialog? = null
            private set

    /**
     * Each code branch shows bean.codeMsg, as a toast or in the error dialog, before or after its
     * navigation step. For example, -103 goes to handlePriceChange, and -101 reports statistics
     * and then opens the invalid-goods page with the "submit" source.
     */
    fun handleOrderInfoResult(bean: OrderInfoBean) {
        when(bean.codeType) {
            -905,
            -904,
            -205 -> {
                UiUtils.showToast(bean.codeMsg)
                fragment.finishPage()
            }
            -901 -> {
                UiUtils.showToast(bean.codeMsg)
                retryOrder(bean, "submit")
            }
            -703,
            -702,
            -701,
            -700 -> {
                // The payment area is refreshed before the error dialog appears; the page stays
                // open.
                fragment.refreshPayment()
                showErrorDialog(bean.codeMsg)
            }
            -119 -> {
                fragment.setResultAndFinish(bean.codeType, 0)
                UiUtils.showToast(bean.codeMsg)
                fragment.finishPage()
            }
            -110,
            -105 -> {
                // These codes keep the page open and redraw it from the returned bean.
                fragment.showOrderInfo(bean)
                UiUtils.showToast(bean.codeMsg)
            }
            -107 -> {
                StatisticsReporter.reportEvent(StringRes.mall_statistics_create_order_invalid_addr, null)
                MallStatisticsReporter.trackPageView(StringRes.mall_statistics_create_order_invalid_addr_v3, StringRes.mall_statistics_mall_order_submit_v2)
                fragment.showOrderInfo(bean)
                UiUtils.showToast(bean.codeMsg)
            }
            -103 -> handlePriceChange(bean)
            -102,
            -101 -> {
                StatisticsReporter.reportEvent(StringRes.mall_statistics_create_order_invalid, null)
                MallStatisticsReporter.trackPageView(StringRes.mall_statistics_create_order_invalid_v3, StringRes.mall_statistics_mall_order_submit_v2)
                UiUtils.showToast(bean.codeMsg)
                retryOrder(bean, "submit")
            }
            else -> {
                UiUtils.showToast(bean.codeMsg)
                // For unlisted codes the page closes only when requestType is 0; any other value
                // leaves it open after the toast.
                if (bean.requestType == 0) {
                    fragment.finishPage()
                }
            }
        }
    }

    /**
     * Follows the same pattern as handleOrderInfoResult, but every result recorded here uses flag
     * 1. -103 closes the page instead of asking about the price, and -200 sends the user to the
     * order list.
     */
    fun handleCreateOrderResult(bean: CreateOrderResultBean) {
        when(bean.codeType) {
            -905,
            -904,
            -205,
            -202 -> {
                UiUtils.showToast(bean.codeMsg)
                fragment.finishPage()
            }
            -901 -> {
                fragment.setValidGoods(bean.validList)
                fragment.setResultAndFinish(bean.codeType, 1)
                UiUtils.showToast(bean.codeMsg)
                retryCreate(bean, "create")
            }
            -703,
            -702,
            -701,
            -700 -> {
                // The fragment receives the bean before the error dialog is shown over it.
                fragment.onOrderCreated(bean)
                showErrorDialog(bean.codeMsg)
            }
            -201,
            -106,
            -105,
            -104 -> {
                // Toast only: the page stays open and no result is recorded.
                UiUtils.showToast(bean.codeMsg)
            }
            -200 -> {
                // Opens the order list (argument 0) and then closes this page.
                fragment.openUrl(MallUrlBuilder.buildOrderListUrl(0))
                fragment.finishPage()
            }
            -119 -> {
                fragment.setResultAndFinish(bean.codeType, 1)
                UiUtils.showToast(bean.codeMsg)
                fragment.finishPage()
            }
            -107 -> {
                StatisticsReporter.reportEvent(StringRes.mall_statistics_create_order_invalid_addr, null)
                MallStatisticsReporter.trackPageView(StringRes.mall_statistics_create_order_invalid_addr_v3, StringRes.mall_statistics_mall_order_submit_v2)
                fragment.setValidGoods(bean.validList)
                fragment.setResultAndFinish(bean.codeType, 1)
                // The invalid-goods page opens only when some goods are still valid; with a null
                // or empty list the user just sees the toast and stays.
                if (!bean.validList.isNullOrEmpty()) {
                    UiUtils.showToast(bean.codeMsg)
                    retryCreate(bean, "create")
                } else {
                    UiUtils.showToast(bean.codeMsg)
                }
            }
            -103 -> {
                fragment.setValidGoods(bean.validList)
                fragment.setResultAndFinish(bean.codeType, 1)
                UiUtils.showToast(bean.codeMsg)
                fragment.finishPage()
            }
            -102,
            -101 -> {
                fragment.setValidGoods(bean.validList)
                fragment.setResultAndFinish(bean.codeType, 1)
                UiUtils.showToast(bean.codeMsg)
                StatisticsReporter.reportEvent(StringRes.mall_statistics_create_order_invalid, null)
                MallStatisticsReporter.trackPageView(StringRes.mall_statistics_create_order_invalid_v3, StringRes.mall_statistics_mall_order_submit_v2)
                retryCreate(bean, "create")
            }
            else -> {
                UiUtils.showToast(bean.codeMsg)
            }
        }
    }

    /**
     * Stores the query parameters from the bean in the view model before any UI step, so they are
     * in place whichever branch runs. requestType then decides the outcome: 0 asks through the
     * dialog, 1 redraws the order, and any other value closes the page.
     */
    private fun handlePriceChange(bean: OrderInfoBean) {
        viewModel.putQueryParams(bean)
        fragment.setValidGoods(bean.validList)
        fragment.setResultAndFinish(bean.codeType, 0)
        when(bean.requestType) {
            0 -> showPriceChangeDialog(bean)
            1 -> {
                UiUtils.showToast(bean.codeMsg)
                fragment.showOrderInfo(bean)
            }
            else -> {
                UiUtils.showToast(bean.codeMsg)
                fragment.finishPage()
            }
        }
    }

    /**
     * Sets valid goods, then the result with flag 0, then opens the invalid page; s is passed
     * through unchanged (callers here use "submit").
     */
    private fun retryOrder(bean: OrderInfoBean, s: String) {
        fragment.setValidGoods(bean.validList)
        fragment.setResultAndFinish(bean.codeType, 0)
        fragment.openInvalidUrl(bean, s)
    }

    /**
     * Same three steps as retryOrder, but with flag 1; callers here pass "create".
     */
    private fun retryCreate(bean: CreateOrderResultBean, s: String) {
        fragment.setValidGoods(bean.validList)
        fragment.setResultAndFinish(bean.codeType, 1)
        fragment.openInvalidUrl(bean, s)
    }

    /**
     * The listener is replaced on every call, so a click always acts on the bean from the latest
     * call. Button index 1 redraws the order, and any other index closes the page.
     */
    fun showPriceChangeDialog(bean: OrderInfoBean) {
        if (priceChangeDialog == null) {
            priceChangeDialog = CommonDialog(fragment.activity)
        }
        priceChangeDialog?.setMessage(UiUtils.getString(StringRes.mall_submit_price_change_mag))
        priceChangeDialog?.setButtons(UiUtils.getString(StringRes.mall_submit_continue_btn), UiUtils.getString(StringRes.mall_back))
        priceChangeDialog?.setListener(object : CommonDialog.OnButtonClickListener {
            override fun onButtonClick(i: Int) {
                if (i == 1) {
                    fragment.showOrderInfo(bean)
                } else {
                    fragment.finishPage()
                }
            }
        })
        // two-button dialog
        priceChangeDialog?.showWithType(2)
    }

    /**
     * msg may be null and is handed to the dialog as is; the only button just dismisses the dialog
     * and leaves the page open.
     */
    fun showErrorDialog(msg: String?) {
        if (errorDialog == null) {
            errorDialog = CommonDialog(fragment.activity)
        }
        errorDialog?.setMessage(msg)
        errorDialog?.setNextText(UiUtils.getString(StringRes.mall_ok))
        errorDialog?.setListener(object : CommonDialog.OnButtonClickListener {
            override fun onButtonClick(i: Int) {
                errorDialog?.dismiss()
            }

        })
        // single-button dialog
        errorDialog?.showWithType(1)
    }

    companion object
}
