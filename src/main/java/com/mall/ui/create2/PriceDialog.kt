/*
 * Shows a price breakdown in a full-width dialog anchored at the bottom. Views are inflated and
 * looked up once, at construction. bindData picks the order-info or presale path by the bean's
 * runtime type, fills in the total, currency symbol and optional tax row, then rebuilds the list
 * of money lines. The submit button forwards "submit" to the listener given to setListener. The
 * context is held weakly, and show and dismiss do nothing once it is gone.
 */
package com.mall.ui.create2

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StyleSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.FormatUtils
import app.player.PayInfoAdapter
import app.player.ResourceIds10.IdRes
import app.player.ResourceIds10.LayoutRes
import app.player.ResourceIds10.StyleRes
import app.player.UiUtils
import app.player.setTextOrHide

import com.mall.base.context.MallContext
import com.mall.domain.create.presale.PreSaleDataBean
import com.mall.domain.create.submit.MoneyShowBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.domain.create.submit.PayinfoListItemBean
import com.mall.ui.base.MallBaseFragment

import java.lang.ref.WeakReference

class PriceDialog(fragmentV2: MallBaseFragment) {
    /**
     * Because a non-null root is passed, the layout is attached to this fresh LinearLayout, which
     * is what rootView holds; the lookups below search its children.
     */
    private var rootView: View = LayoutInflater.from(fragmentV2.context).inflate(LayoutRes.mall_order_price_dialog_layout, LinearLayout(fragmentV2.context))
    private var taxView: View = rootView.findViewById(IdRes.submit_tax_container)
    private var taxTotalText: TextView = rootView.findViewById(IdRes.submit_tax_total_text)
    private var taxInfoBtn: ImageView = rootView.findViewById(IdRes.submit_tax_info_btn)

    private val fragment: MallBaseFragment = fragmentV2
    private val priceDetailList = rootView.findViewById<RecyclerView>(IdRes.mall_order_submit_price_detail_list)
    private val priceListOutside = rootView.findViewById<View>(IdRes.mall_order_submit_price_list_outside)

    private val bottomContainer = rootView.findViewById<View>(IdRes.mall_order_submit_bottom_container)

    private val priceSymbol: TextView = rootView.findViewById(IdRes.mall_order_submit_price_symbol)
    private val priceText: TextView = rootView.findViewById(IdRes.mall_order_submit_price_v2)
    private val expandImg: ImageView = rootView.findViewById(IdRes.mall_order_submit_expand_img)
    private val submitButton = rootView.findViewById<TextView>(IdRes.mall_order_submit_botton)

    /**
     * Checked by show and dismiss so that neither touches the dialog after the context is
     * collected.
     */
    private val contextRef: WeakReference<Context> = WeakReference(fragmentV2.context)
    /**
     * Requires the fragment to have a non-null context at construction, otherwise the !! throws.
     */
    private val dialog = Dialog(contextRef.get()!!, StyleRes.BottomDialogNoAnim)

    private var adapter: PayInfoAdapter? = null

    private var listener: ActionListener? = null

    private val window: Window? = dialog.window

    /**
     * The attributes are assigned back to the window so that the full-width change takes effect;
     * the window calls are null-safe because window may be null.
     */
    init {
        dialog.setContentView(rootView)
        window?.setGravity(Gravity.BOTTOM)
        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params
        // The tax info button opens a fixed tax detail page through the fragment.
        taxInfoBtn.setOnClickListener {
            fragment.openUrl("https://shop.example/taxdetail.html?noTitleBar=1")
        }
    }

    /**
     * Only OrderInfoBean and PreSaleDataBean are handled; any other value leaves the dialog as it
     * was.
     */
    fun bindData(bean: Any) {
        if (bean is OrderInfoBean) {
            bindOrderInfo(bean)
            bindMoneyList(bean.moneyShowList)
        } else if (bean is PreSaleDataBean) {
            bindPreSale(bean)
            bindMoneyList(bean.moneyShowList)
        }
    }

    fun bindOrderInfo(bean: OrderInfoBean) {
        // Where the string has a dot, for example "12.34", i is 2: "12" is bold and ".34" is set
        // to 13sp. Without a dot no spans are added.
        val priceStr = FormatUtils.formatDecimalRoundDown(bean.payTotalMoneyAll.toDouble(), 2)
        val string = SpannableString(priceStr)
        if (priceStr.contains(".")) {
            val i = priceStr.indexOf(".")
            val c1 = UiUtils.sp2px(MallContext.getInstance().getApplication(), 13.0f)
            string.setSpan(AbsoluteSizeSpan(c1), i, priceStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            string.setSpan(StyleSpan(Typeface.BOLD), 0, i, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        priceText.setTextOrHide(string)
        // The symbol view changes only when a symbol is present; otherwise it keeps its earlier
        // text.
        bean.priceSymbol?.let { priceSymbol.setTextOrHide(it) }

        // Click handlers are set again on each bind, and listener is read at click time, so
        // calling setListener after binding still works.
        submitButton.setOnClickListener { listener?.onAction("submit") }
        bottomContainer.setOnClickListener { dismiss() }
        // Any nonzero overseaIsShow shows the tax row, and a missing symbol becomes an empty
        // prefix.
        if (bean.overseaIsShow != 0) {
            taxTotalText.text = (bean.priceSymbol ?: "") + FormatUtils.formatDecimalRoundDown(bean.taxTotalMoneyAll, 2)
            taxView.visibility = View.VISIBLE
        } else {
            taxView.visibility = View.GONE
        }
    }

    /**
     * Mirrors bindOrderInfo using the presale fields: payTotalMoneyAll is passed without
     * conversion and the integer part is not made bold.
     */
    fun bindPreSale(bean: PreSaleDataBean) {
        val priceStr = FormatUtils.formatDecimalRoundDown(bean.payTotalMoneyAll, 2)
        val string = SpannableString(priceStr)
        if (priceStr.contains(".")) {
            val i = priceStr.indexOf(".")
            val c1 = UiUtils.sp2px(MallContext.getInstance().getApplication(), 13.0f)
            string.setSpan(AbsoluteSizeSpan(c1), i, priceStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        priceText.setTextOrHide(string)
        bean.orderPriceSymbol?.let { priceSymbol.setTextOrHide(it) }

        submitButton.setOnClickListener { listener?.onAction("submit") }
        bottomContainer.setOnClickListener { dismiss() }
        if (bean.overseaIsShow != 0) {
            taxTotalText.text = (bean.orderPriceSymbol ?: "") + FormatUtils.formatDecimalRoundDown(bean.taxTotalMoneyAll, 2)
            taxView.visibility = View.VISIBLE
        } else {
            taxView.visibility = View.GONE
        }
    }

    /**
     * A new layout manager and adapter replace the previous ones on each call, so data from an
     * earlier bind is dropped; a null list gives an empty list.
     */
    private fun bindMoneyList(list: List<MoneyShowBean>?) {
        val manager = LinearLayoutManager(contextRef.get())
        priceDetailList.layoutManager = manager
        adapter = PayInfoAdapter(contextRef.get())
        priceDetailList.adapter = adapter
        adapter?.setPayInfos(buildPayInfoList(list))
        adapter?.notifyDataSetChanged()

        // Tapping outside the list calls dialog.dismiss directly, skipping the checks made in
        // dismiss().
        priceListOutside.setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Copies name and value of each entry in order; a null input gives an empty list.
     */
    private fun buildPayInfoList(list: List<MoneyShowBean>?): List<PayinfoListItemBean> {
        val list1 = ArrayList<PayinfoListItemBean>()
        list?.forEach {
            list1.add(PayinfoListItemBean(it.name, it.value))
        }
        return list1
    }

    /**
     * Returns early when the context is gone or the dialog is already showing, so calling it again
     * is harmless.
     */
    fun show() {
        if (contextRef.get() == null || dialog.isShowing) {
            return
        }
        dialog.show()
    }

    fun dismiss() {
        if (contextRef.get() == null || !dialog.isShowing) {
            return
        }
        dialog.dismiss()
    }

    /**
     * Replaces any earlier listener; only one is held.
     */
    fun setListener(list: ActionListener) {
        listener = list
    }

    interface ActionListener {
        fun onAction(action: String)
    }
}
