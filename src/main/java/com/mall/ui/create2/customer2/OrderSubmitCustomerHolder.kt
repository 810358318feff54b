package com.mall.ui.create2.customer2

import android.net.Uri
import android.view.View
import android.widget.TextView
import app.player.FormatUtils
import app.player.MallStatisticsReporter
import app.player.R
import app.player.StatisticsReporter
import app.player.UiUtils
import com.alibaba.fastjson.JSON
import com.mall.domain.buyer.BuyerItemBean
import com.mall.domain.create.submit.OrderInfoBean
import com.mall.ui.base.MallBaseFragment
import com.mall.ui.create2.OrderSubmitViewModel
import com.mall.ui.create2.SubmitRoutes

/**
 * Customer info holder / 购买人信息视图 ViewHolder
 * Responsible for binding customer information view
 * 负责绑定购买者信息
 */
class OrderSubmitCustomerHolder(
    rootView: View,
    private val fragment: MallBaseFragment,
    private val viewModel: OrderSubmitViewModel
) {
    private val containerView = rootView
        .findViewById<View>(R.id.order_submit_customer_container)
    private val nameView = rootView.findViewById<TextView>(R.id.order_submit_customer_name)
    private val rightTextView = rootView.findViewById<TextView>(R.id.order_submit_customer_title_right)
    private val titleView = rootView.findViewById<TextView>(R.id.order_submit_customer_title)

    // Bind customer information / 绑定购买者信息
    fun bind(bean: OrderInfoBean) {
        // Show or hide customer container based on buyerIsShow / 根据buyerIsShow显示购买人卡片,是否可以点击进行选择
        if (bean.buyerIsShow == 0) {
            // A zero buyerIsShow hides the card and returns early, so the click listener is not
            // bound and viewModel.buyerId keeps its previous value. Any other value shows the
            // card.
            containerView.visibility = View.GONE
            return
        }
        containerView.visibility = View.VISIBLE

        // Check if we have buyers list / 检查购买者列表
        val buyers = bean.buyer
        // A null list and an empty list both lead to the add prompt.
        if (buyers == null) {
            showAddPrompt()
        } else {
            if (buyers.size > 0) {
                // Find and display selected buyer / 查找并显示选中的购买者
                var hasFound = false
                // The loop does not break. If several buyers share the selected id, the last match
                // sets the text.
                for (buyer in buyers) {
                    if (buyer.id == bean.buyerSelectedId) {
                        showBuyer(buyer)
                        hasFound = true
                    }
                }
                // Selected buyer not found, show choice prompt / 未找到选中的购买者，显示选择提示
                if (!hasFound) {
                    // A non-empty list with no buyer matching buyerSelectedId asks the user to
                    // choose, not to add.
                    showChoosePrompt()
                }
            } else {
                // Empty buyers list, show add prompt / 购买者列表为空，显示添加提示
                showAddPrompt()
            }
        }
        // Bind click listener / 绑定点击监听器
        bindClickListener(bean)
        // Update viewModel with buyer ID / 更新viewModel的购买者ID
        viewModel.setBuyerId(bean.buyerSelectedId)
    }

    // Bind click listener / 绑定点击监听器
    private fun bindClickListener(bean: OrderInfoBean) {
        // The listener captures the bean from the latest bind(), and rebinding replaces it.
        containerView.setOnClickListener {
            // 统计埋点 页面打开
            StatisticsReporter.reportEvent(R.string.mall_statistics_create_pers_list, null)
            MallStatisticsReporter.trackPageClick(
                R.string.mall_statistics_create_pers_list_v3,
                R.string.mall_statistics_buyer_page
            )

            // Build buyer page URL / 构建购买者页面URL
            val uriBuilder = Uri.parse(SubmitRoutes.buyerUrl).buildUpon()
            // A null list is sent as an empty string, not as JSON.
            uriBuilder.appendQueryParameter(
                "buyers", if (bean.buyer == null) "" else JSON.toJSONString(bean.buyer)
            )
            // Only selectId is JSON-encoded. The remaining parameters are sent as plain text.
            uriBuilder.appendQueryParameter(
                "selectId", JSON.toJSONString(bean.buyerSelectedId)
            )
            uriBuilder.appendQueryParameter(
                "notifyText", bean.notifyText
            )
            uriBuilder.appendQueryParameter(
                "buyerImageIsShow", bean.buyerImageIsShow.toString()
            )
            val targetUrl = uriBuilder.build().toString()
            // Navigate to buyer page / 跳转到购买者页面
            fragment.openUrlForResult(targetUrl, SubmitRoutes.buyerCode)
        }
    }

    // Show buyer information / 显示购买者信息
    fun showBuyer(bean: BuyerItemBean?) {
        // With a null bean both views become visible but keep their previous text.
        nameView.visibility = View.VISIBLE
        rightTextView.visibility = View.VISIBLE
        if (bean != null) {
            val name = bean.name ?: ""
            val idCard: String = bean.idCard ?: ""
            nameView.text = name
            // The ID card number is shown through the phone masking helper.
            rightTextView.text =
                FormatUtils.maskPhoneNumber(idCard)
        }
    }

    // Show add prompt / 显示添加提示
    fun showAddPrompt() {
        rightTextView.visibility = View.VISIBLE
        // Prompts use only the right-hand text, so the name is hidden.
        nameView.visibility = View.GONE
        rightTextView.text =
            UiUtils.getString(R.string.mall_submit_customer_title_add)
    }

    // Show choose prompt / 显示选择提示
    private fun showChoosePrompt() {
        rightTextView.visibility = View.VISIBLE
        nameView.visibility = View.GONE
        rightTextView.text =
            UiUtils.getString(R.string.mall_submit_customer_title_choise)
    }

}
