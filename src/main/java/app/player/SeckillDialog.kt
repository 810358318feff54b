/*
 * Fills and drives a seckill notice built on an already inflated view, for either an order-info
 * bean or a create-order result bean. bind stores the bean and picks a mode from its lists: either
 * every item is a seckill item or only some are. It then sets the title, inflates one row per
 * seckill item, shows one or two buttons to match the mode and attaches the click handlers. Every
 * dismissal path except the right button ends in finishWithResult, which returns the bean as JSON
 * with RESULT_CANCELED and finishes the host activity. The right button instead hands the bean to
 * a SeckillFragment host. bind must run before any tap matters, because handlers are only attached
 * there.
 */
package app.player

import android.app.Activity
import android.content.Intent
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.bilibili.lib.image.ScalableImageView
import com.mall.base.BaseModel
import com.mall.domain.create.submit.CreateOrderResultBean
import com.mall.domain.create.submit.GoodslistItemBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.ui.base.MallCustomFragment
import com.mall.ui.create2.seckill.SeckillFragment

class SeckillDialog(
    private val fragment: MallCustomFragment,
    view: View
) {
    /**
     * Values for mode; mode starts at 0, which matches neither, until bind sets it.
     */
    companion object {
        private var TYPE_ALL = 1
        private var TYPE_SOME = 2
    }
    private var secKillList:List<GoodslistItemBean>? = null
    private var mode = 0
    /**
     * Last bean given to bind; readable from outside, set only here, and serialized by
     * finishWithResult.
     */
    var bean: BaseModel? = null
        private set
    private val outsideView = view.findViewById<View>(R.id.mall_seckill_dialog_outside_view)
    private val wrapContent = view.findViewById<View>(R.id.mall_seckill_dialog_wrap_content)
    private val titleView: TextView? = view.findViewById(R.id.mall_seckill_dialog_title)
    private val windowOpt = view.findViewById<ScalableImageView>(R.id.mall_seckill_dialog_window_opt)

    /**
     * Single-button frame, shown only in TYPE_ALL.
     */
    private val singleBtnFrame = view.findViewById<View>(R.id.mall_seckill_dialog_bottom_frame)
    private val bottomButton = view.findViewById<TextView>(R.id.mall_seckill_dialog_bottom_button)

    /**
     * Two-button frame, shown only in TYPE_SOME.
     */
    private val doubleBtnFrame = view.findViewById<View>(R.id.mall_seckill_dialog_two_bottom_frame)
    private val leftButton = view.findViewById<TextView>(R.id.mall_seckill_dialog_bottom_button_left)
    private val rightButton = view.findViewById<TextView>(R.id.mall_seckill_dialog_bottom_button_right)

    private val contentView = view.findViewById<LinearLayout>(R.id.mall_seckill_dialog_content_view)

    fun bind(bean:BaseModel){
        this.bean = bean
        // Each bind starts from an empty content area and a freshly inflated content layout, so
        // repeated binds do not stack rows.
        contentView.removeAllViews()
        val view = LayoutInflater.from(fragment.context).inflate(R.layout.mall_order_shopping_cart_content, null)
        contentView.addView(view)
        // A bean of any other type leaves secKillList and mode as the previous bind left them, or
        // null and 0 on the first bind.
        when(bean){
            is OrderInfoBean -> {
                this.secKillList = bean.secKillList
                // TYPE_ALL requires validList to be non-null and empty and secKillList not to be
                // exactly empty. For example, an empty validList with 3 seckill items gives
                // TYPE_ALL. A null validList gives TYPE_SOME, since null?.size == 0 is false.
                if (bean.validList?.size == 0 && this.secKillList?.size != 0){
                    mode = TYPE_ALL
                    titleView?.text = UiUtils.getString(R.string.mall_order_submit_seckill_all_dialog_name)
                } else {
                    mode = TYPE_SOME
                    // The list size is formatted into the title; when secKillList is null the
                    // argument becomes the text "null".
                    val builder = SpannableStringBuilder(fragment.getString(R.string.mall_order_submit_seckill_some_dialog_name, bean.secKillList?.size.toString()))
                    // Colors only the single character at index 2 of the formatted title.
                    builder.setSpan(ForegroundColorSpan(UiUtils.getColor(R.color.mall_seckill_dialog_title_num_text)), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    titleView?.text = builder
                }
            }
            is CreateOrderResultBean -> {
                // Same mode rule as the OrderInfoBean branch, applied to the result bean's lists.
                this.secKillList = bean.secKillList

                if (bean.validList?.size == 0 && this.secKillList?.size != 0){
                    mode = TYPE_ALL
                    titleView?.text = UiUtils.getString(R.string.mall_order_submit_seckill_all_dialog_name)
                } else {
                    mode = TYPE_SOME
                    val builder = SpannableStringBuilder(fragment.getString(R.string.mall_order_submit_seckill_some_dialog_name, bean.secKillList?.size.toString()))
                    builder.setSpan(ForegroundColorSpan(UiUtils.getColor(R.color.mall_seckill_dialog_title_num_text)), 2, 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                    titleView?.text = builder
                }
            }
        }
        // Must follow the mode choice, because every row holder is built with the current mode.
        populateItems(contentView)

        contentView.requestLayout()
        wrapContent.requestLayout()

        // Buttons are refreshed after the content so they match the mode chosen above.
        updateButtons()
        bindClicks()

    }
    private fun updateButtons(){
        if (mode == TYPE_ALL){
            singleBtnFrame.visibility = View.VISIBLE
            doubleBtnFrame.visibility = View.GONE
            bottomButton.text = UiUtils.getString(R.string.mall_order_submit_seckill_dialog_btn_one)
        } else if (mode == TYPE_SOME){
            singleBtnFrame.visibility = View.GONE
            doubleBtnFrame.visibility = View.VISIBLE
            leftButton.text = UiUtils.getString(R.string.mall_order_submit_seckill_dialog_btn_left)
            rightButton.text = UiUtils.getString(R.string.mall_order_submit_seckill_dialog_btn_right)
        }
    }
    /**
     * Rows go into the main view inside the content layout that bind just inflated; nothing is
     * added when the list is null or empty.
     */
    private fun populateItems(group: ViewGroup) {
        val layout = group.findViewById<LinearLayout>(R.id.mall_shopping_cart_dialog_main_view)
        layout.removeAllViews()
        if (layout == null || secKillList == null || secKillList?.size == 0) return
        secKillList?.let {
            for (i in 0 until it.size) {
                val item = it?.getOrNull(i)
                val view = LayoutInflater.from(fragment.context).inflate(R.layout.mall_order_submit_seckill_main, null, false)
                val holder = SeckillViewHolder(view, fragment, mode)
                // The index stays below the list size, so getOrNull returns the element itself.
                holder.bind(item!!)
                layout.addView(view)
            }
        }
    }

    /**
     * Four of the five handlers end the screen with a cancel result; only the right button is
     * routed to the fragment.
     */
    private fun bindClicks(){
        bottomButton.setOnClickListener {
            finishWithResult()
        }
        leftButton.setOnClickListener {
            finishWithResult()
        }
        // Does nothing unless the host is a SeckillFragment.
        rightButton.setOnClickListener {
            if (fragment is SeckillFragment) {
                fragment.finishWithResult(bean)
            }
        }
        windowOpt.setOnClickListener {
            finishWithResult()
        }

        outsideView.setOnClickListener {
            finishWithResult()
        }

    }

    /**
     * Returns seckill_code 0, a seckill_type of "info" or "create" depending on the bean type
     * (absent for other types), and the bean serialized with fastjson.
     */
    fun finishWithResult(){
        val intent = Intent()
        intent.putExtra("seckill_code",0)
        when(bean){
            is OrderInfoBean -> {
                intent.putExtra("seckill_type","info")
            }
            is CreateOrderResultBean -> {
                intent.putExtra("seckill_type","create")
            }
        }
        intent.putExtra("seckill_bean", JSON.toJSONString(bean))
        // If the fragment has no activity, nothing is returned and nothing is finished.
        fragment.activity?.setResult(Activity.RESULT_CANCELED, intent)
        fragment.activity?.finish()
    }
}
