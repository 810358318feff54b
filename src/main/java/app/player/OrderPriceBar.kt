/*
 * Renders the bottom total-price bar shared by the order-creation and presale payment screens, and
 * wires up its submit button and its tap-to-expand price breakdown. bindOrder and bindPreSale each
 * format the total to two decimals, make the fraction small and the integer part bold, and show
 * the currency symbol. Each also shows the expand arrow only when a breakdown list exists. Both
 * then replace the click listeners on the submit button and on the whole bar, so the most recent
 * bind decides which bean and which fragment callback a tap uses. A single PriceDialog is created
 * on the first expand and reused afterwards.
 */
package app.player

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.mall.base.context.MallContext
import com.mall.domain.create.presale.PreSaleDataBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.ui.base.MallBaseFragment
import com.mall.ui.create2.OrderSubmitFragmentV2
import com.mall.ui.create2.PreSaleFragmentV2
import com.mall.ui.create2.PriceDialog

/**
 * 创建订单页、预售支付页 底部gmv条
 */
class OrderPriceBar(rootView: View, private val fragment: MallBaseFragment) {


    /**
     * Assigning findViewById results to non-null types means construction throws at once if
     * rootView lacks any of these IDs.
     */
    private val bottomContainer:View = rootView.findViewById(R.id.mall_order_submit_bottom_container)
    private val priceView:TextView = rootView.findViewById(R.id.mall_order_submit_price_v2)
    private val priceSymbolView:TextView = rootView.findViewById(R.id.mall_order_submit_price_symbol)
    private val submitButton:TextView = rootView.findViewById(R.id.mall_order_submit_botton)
    private val expandImage:ImageView = rootView.findViewById(R.id.mall_order_submit_expand_img)

    /**
     * Created on the first tap of the bar by either bind path and shared by both; its action
     * listener is set only when it is created.
     */
    private var detailDialog: PriceDialog? = null
    fun bindOrder(bean: OrderInfoBean){

        // Formatted via FormatUtils with precision 2; the result is treated as plain text and
        // split at its first dot below.
        val priceFormat = FormatUtils.formatDecimalRoundDown(bean.payTotalMoneyAll.toDouble(), 2).toString()
        val priceSpan:CharSequence = priceFormat
        val priceSpan1 = SpannableString(priceSpan)
        priceSpan1.setSpan(AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().application,13f)),0,0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // For a text like "128.50", the dot and everything after it (".50") get the 13sp size and
        // "128" is bolded; text without a dot gets neither of these spans.
        if (priceFormat.contains(".")){

            val dotIndex = priceFormat.indexOf(".")
            priceSpan1.setSpan(AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().application,13f)),dotIndex,priceFormat.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            priceSpan1.setSpan(StyleSpan(Typeface.BOLD), 0, dotIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            priceView.setTextOrHide(priceSpan1)
        } else {
            priceView.setTextOrHide(priceSpan1)
        }
        // 币种
        val symbol = bean.priceSymbol
        // When priceSymbol is null the symbol view is left untouched, so it keeps whatever an
        // earlier bind set.
        symbol?.let {
            priceSymbolView.setTextOrHide(it)
        }
        // 明细
        if (bean.moneyShowList == null) {
            expandImage.visibility = View.GONE
        } else {
            expandImage.visibility = View.VISIBLE
        }
        // 底部按钮
        submitButton.setOnClickListener {
            if (fragment is OrderSubmitFragmentV2){
                fragment.checkSubmitConditions(bean)
            }
        }
        bottomContainer.setOnClickListener {
            if (bean.moneyShowList != null){
                if (detailDialog == null){
                    detailDialog = PriceDialog(fragment)
                    detailDialog?.setListener(object :PriceDialog.ActionListener {
                        // Any dialog action, whatever its string, closes the dialog and then runs
                        // the same submit check as the bottom button.
                        override fun onAction(what: String) {
                            detailDialog?.dismiss()
                            if (fragment is OrderSubmitFragmentV2) {
                                fragment.checkSubmitConditions(bean)
                            }
                        }
                    })
                }

                // Rebound with the current bean on every open, so the reused dialog shows the
                // latest data.
                detailDialog?.bindOrderInfo(bean)
                detailDialog?.show()

                // This event is reported on every open; the v3 page click is tracked only for the
                // order-submit fragment.
                StatisticsReporter.reportEvent(R.string.mall_statistics_create_price_details, null)
                if (fragment is OrderSubmitFragmentV2) {
                    MallStatisticsReporter.trackPageClick(R.string.mall_statistics_create_price_details_v3, R.string.mall_statistics_mall_order_submit_v2)
                }
            } }
    }

    fun bindPreSale(bean: PreSaleDataBean){

        val priceFormat = FormatUtils.formatDecimalRoundDown(bean.payTotalMoneyAll, 2)
        val priceSpan:CharSequence = priceFormat
        val priceSpan1 = SpannableString(priceSpan)
        priceSpan1.setSpan(AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().application,13f)),0,0, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        if (priceFormat.contains(".")){

            val dotIndex = priceFormat.indexOf(".")
            priceSpan1.setSpan(AbsoluteSizeSpan(UiUtils.sp2px(MallContext.getInstance().application,13f)),dotIndex,priceFormat.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            priceSpan1.setSpan(StyleSpan(Typeface.BOLD), 0, dotIndex, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            priceView.setTextOrHide(priceSpan1)
        } else {
            priceView.setTextOrHide(priceSpan1)
        }
        // 币种
        val symbol = bean.orderPriceSymbol
        symbol?.let {
            priceSymbolView.setTextOrHide(it)
        }
        // 明细
        if (bean.moneyShowList == null) {
            expandImage.visibility = View.GONE
        } else {
            expandImage.visibility = View.VISIBLE
        }
        bindPreSaleClicks(bean)
    }

    /**
     * Same listener layout as in bindOrder, routed to PreSaleFragmentV2.onSubmitClick.
     */
    private fun bindPreSaleClicks(bean: PreSaleDataBean){
        // 底部按钮
        submitButton.setOnClickListener {
            if (fragment is PreSaleFragmentV2){
                fragment.onSubmitClick()
            }
        }
        bottomContainer.setOnClickListener {
            if (bean.moneyShowList != null){
                if (detailDialog == null){
                    detailDialog = PriceDialog(fragment)
                    detailDialog?.setListener(object :PriceDialog.ActionListener {
                        override fun onAction(what: String) {
                            // The next step casts the fragment without a check, so this path
                            // requires a PreSaleFragmentV2 host; any other type throws
                            // ClassCastException.
                            detailDialog?.dismiss()
                            (fragment as PreSaleFragmentV2).onSubmitClick()
                        }
                    })
                }

                detailDialog?.bindPreSale(bean)
                detailDialog?.show()

                if (fragment is PreSaleFragmentV2){
                    MallStatisticsReporter.trackPageClick(R.string.mall_statistics_create_price_details_v3, R.string.mall_statistics_presale_page)
                }
            } }


    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar gives up its layout space.
     */
    fun setVisible(visible:Boolean) {
        bottomContainer.visibility = if (visible) View.VISIBLE else View.GONE;
    }

    /**
     * Has no effect if the breakdown was never opened, because the dialog is created lazily.
     */
    fun dismissDetail(){
        detailDialog?.dismiss()
    }
}
