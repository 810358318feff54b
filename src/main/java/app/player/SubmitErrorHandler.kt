/*
 * Turns a submit error code into a user reaction at construction time: some codes show a
 * two-button dialog, others show a long toast of the result's codeMsg, and -117 passes the result
 * to the order page. Dialog buttons call the subclass hooks onConfirm and refreshData, and also
 * resetFragment, which closes whichever of the two order fragments is attached. Each subclass
 * decides what confirming and refreshing mean for its result type.
 */
package app.player

import com.bilibili.opd.app.bizcommon.context.PageRouter
import com.mall.base.BaseModel
import com.mall.ui.create2.OrderSubmitFragmentV2
import com.mall.ui.create2.PreSaleFragmentV2

abstract class SubmitErrorHandler(code: Int, fragment: PageRouter, resultBean: BaseModel) {
    /**
     * Holds the dialog last built by this handler; it stays null for codes that only toast or
     * redirect.
     */
    var dialog: CommonDialog? = null
        private set
    open val fragment: PageRouter? = fragment
    open val resultBean: BaseModel = resultBean

    init {
        // This runs while the superclass is still constructing, so subclass fields are not yet
        // set; the subclass hooks are reached only later, from button clicks. Codes not listed
        // here do nothing.
        when (code) {
            -706 -> {
                val content = UiUtils.getString(R.string.mall_order_submit_seckill_err_msg_706_continue)
                val cancel = UiUtils.getString(R.string.mall_order_submit_seckill_err_msg_706_cancel)
                showConfirmDialog(content, cancel)
            }
            -705 -> {
                val content = UiUtils.getString(R.string.mall_order_submit_seckill_err_msg_705_continue)
                val cancel = UiUtils.getString(R.string.mall_order_submit_seckill_err_msg_705_cancel)
                showConfirmDialog(content, cancel)
            }
            -704 -> {
                showErrorToast()
            }
            -117 -> {
                notifyOrderFragment()
            }
            -116 -> {
                showRetryDialog()
            }
            -115 -> {
                showErrorToast()
            }
            -114 -> {
                val content = UiUtils.getString(R.string.mall_order_submit_seckill_err_msg_114_continue)
                val cancel = UiUtils.getString(R.string.mall_order_submit_seckill_err_msg_114_cancel)
                showConfirmDialog(content, cancel)
            }
        }
    }

    abstract fun onConfirm()

    abstract fun refreshData()

    /**
     * @param confirm 对话框的确定文案
     * @param cancel 对话框的取消文案
     * 对话框代码
     */
    private fun showConfirmDialog(confirm: String, cancel: String) {
        dialog = CommonDialog.DialogBuilder(fragment?.getActivity()).setMessages(resultBean.codeMsg).setBtnMode(2).build()
        dialog?.setButtons(confirm, cancel)
        dialog?.setListener(CommonDialog.OnButtonClickListener { index ->
            when (index) {
                // Index 0 dismisses the dialog and then closes the page through resetFragment;
                // index 1 refreshes the page data before dismissing.
                0 -> {
                    dialog?.dismiss()
                    resetFragment()
                }
                1 -> {
                    refreshData()
                    dialog?.dismiss()
                }
            }
        })

        dialog?.show()
    }

    /**
     * 显示toast
     */
    private fun showErrorToast() {
        UiUtils.showLongToast(fragment?.getContext(), resultBean.codeMsg)
    }

    /**
     * 显示对话框，确定时先调用onConfirm
     */
    private fun showRetryDialog() {
        dialog = CommonDialog.DialogBuilder(fragment?.getActivity()).setMessages(resultBean.codeMsg).setBtnMode(2).build()
        dialog?.setButtons(UiUtils.getString(R.string.mall_order_submit_seckill_err_msg_116_continue), UiUtils.getString(R.string.mall_order_submit_seckill_err_msg_116_cancel))
        dialog?.setListener(CommonDialog.OnButtonClickListener { index ->
            when (index) {
                0 -> {
                    // onConfirm runs first, then the dialog is dismissed and resetFragment closes
                    // the page, so the subclass delivers its result before the page goes.
                    onConfirm()
                    dialog?.dismiss()
                    resetFragment()
                }
                1 -> {
                    refreshData()
                    dialog?.dismiss()
                }
                else -> {

                }
            }
        })
        dialog?.show()
    }

    /**
     * 把结果交给订单提交页处理
     */
    private fun notifyOrderFragment() {
        val f = fragment
        if (f is OrderSubmitFragmentV2) {
            // Fragments that are not order-submit pages, including presale pages, ignore this
            // code.
            f.openSeckillUrl(resultBean)
        }
    }

    /**
     * 根据fragment类型通知页面
     */
    open fun resetFragment() {
        // If the fragment is null or of any other type, nothing happens.
        val f = fragment
        if (f is OrderSubmitFragmentV2) {
            f.finishPage()
        } else if (f is PreSaleFragmentV2) {
            f.closePage()
        }
    }
}
