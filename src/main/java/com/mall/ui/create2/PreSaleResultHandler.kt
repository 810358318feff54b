/*
 * Turns the result code of a pre-sale load or create response into a UI reaction. handleData takes
 * a PreSaleDataBean and handleCreateData takes a PreSaleCreateDataBean. Each branches on codeType
 * into fragment updates, toasts, dialogs, finishing the activity, or a mix of these. Several
 * branches first call fragment.finishWithResult, passing 0 from the load path and 1 from the
 * create path, except the create -113 branch, which passes 0. In several load branches,
 * viewModel.enabled decides whether the activity closes. The message dialog is created once and
 * reused, while each confirm dialog is built fresh.
 */
package com.mall.ui.create2

import app.player.CommonDialog
import app.player.UiUtils
import app.player.ResourceIds10
import com.mall.domain.create.presale.PreSaleCreateDataBean
import com.mall.domain.create.presale.PreSaleDataBean

class PreSaleResultHandler(
    val fragment: PreSaleFragmentV2,
    private val viewModel: PreSaleViewModel
) {
    /**
     * Created lazily by showMessageDialog and kept for later calls. Outside code can read it but
     * cannot replace it.
     */
    var dialog: CommonDialog? = null
        private set

    fun handleData(data: PreSaleDataBean) {
        when (data.codeType) {
            -703, -702, -701, -700 -> {
                fragment.onPreSaleDataLoaded(data)
                showMessageDialog(data.codeMsg)
            }
            -904, -901 -> {
                fragment.onPreSaleDataLoaded(data)
                showToast(data.codeMsg)
            }
            -905, -205 -> {
                showToast(data.codeMsg)
                finishActivity()
            }
            -902 -> {
                // The sync runs before enabled is read, so any change it makes to enabled decides
                // whether the activity finishes.
                viewModel.syncParamsFromBean(data)
                showToast(data.codeMsg)
                if (viewModel.enabled) {
                    finishActivity()
                }
            }
            -113 -> handleNeedConfirm(data)
            -102 -> handleRetryable(data)
            -101 -> handleFailureAndFinish(data)
            -103 -> showErrorAndRetry(data)
            else -> {
                // Any code not listed above, for example 0, shows its message and closes the
                // screen only when enabled is true.
                showToast(data.codeMsg)
                if (viewModel.enabled) {
                    finishActivity()
                }
            }
        }
    }

    fun handleCreateData(data: PreSaleCreateDataBean) {
        when (data.codeType) {
            -905, -205 -> {
                showToast(data.codeMsg)
                finishActivity()
            }
            -904, -901 -> {
                // presaleInfo may be null here. The toast still shows either way.
                if (data.presaleInfo != null) {
                    fragment.onPreSaleDataLoaded(data.presaleInfo)
                }
                showToast(data.codeMsg)
            }
            -703, -702, -701, -700 -> {
                // When presaleInfo is null this branch shows nothing at all, not even the message.
                if (data.presaleInfo != null) {
                    fragment.onPreSaleDataLoaded(data.presaleInfo)
                    showMessageDialog(data.codeMsg)
                }
            }
            -113 -> handleCreateNeedConfirm(data)
            -103, -101 -> handleCreateFailureAndFinish(data)
            -102 -> handleCreateRetryable(data)
            else -> showToast(data.codeMsg)
        }
    }

    private fun handleNeedConfirm(data: PreSaleDataBean) {
        fragment.finishWithResult(data.codeType, 0)
        if (viewModel.enabled) {
            showToast(data.codeMsg)
            finishActivity()
        } else {
            showConfirmDialog(data)
        }
    }

    /**
     * When enabled is true, the activity finishes and the toast is still shown afterwards.
     * Otherwise the data is reloaded into the fragment.
     */
    private fun handleRetryable(data: PreSaleDataBean) {
        fragment.finishWithResult(data.codeType, 0)
        if (viewModel.enabled) {
            finishActivity()
        } else {
            fragment.onPreSaleDataLoaded(data)
        }
        showToast(data.codeMsg)
    }

    private fun handleFailureAndFinish(data: PreSaleDataBean) {
        fragment.finishWithResult(data.codeType, 0)
        showToast(data.codeMsg)
        finishActivity()
    }

    private fun showErrorAndRetry(data: PreSaleDataBean) {
        fragment.finishWithResult(data.codeType, 0)
        if (viewModel.enabled) {
            finishActivity()
        }
        showToast(data.codeMsg)
    }

    private fun handleCreateFailureAndFinish(data: PreSaleCreateDataBean) {
        fragment.finishWithResult(data.codeType, 1)
        showToast(data.codeMsg)
        finishActivity()
    }

    private fun handleCreateRetryable(data: PreSaleCreateDataBean) {
        if (data.presaleInfo != null) {
            fragment.onPreSaleDataLoaded(data.presaleInfo)
        }
        fragment.finishWithResult(data.codeType, 1)
        showToast(data.codeMsg)
    }

    /**
     * finishWithResult runs even when presaleInfo is null. In that case no dialog is shown. When
     * presaleInfo is present, it is loaded right away, and the dialog button loads it again.
     */
    private fun handleCreateNeedConfirm(data: PreSaleCreateDataBean) {
        fragment.finishWithResult(data.codeType, 0)
        if (data.presaleInfo != null) {
            showConfirmDialog(data.presaleInfo)
            fragment.onPreSaleDataLoaded(data.presaleInfo)
        }
    }

    fun showMessageDialog(msg: String?) {
        // The dialog is built only on the first call. The message, button text and listener are
        // reset on every call, so a later message replaces an earlier one on the same dialog.
        if (dialog == null) {
            dialog = CommonDialog(fragment.activity)
        }
        dialog!!.setMessage(msg)
        dialog!!.setNextText(UiUtils.getString(ResourceIds10.StringRes2.mall_ok))
        dialog!!.setListener(object : CommonDialog.OnButtonClickListener {
            override fun onButtonClick(index: Int) {
                // Any button index dismisses the dialog.
                dialog!!.dismiss()
            }
        })
        dialog!!.showWithType(1)
    }

    private fun showConfirmDialog(data: PreSaleDataBean) {
        val confirmDialog = CommonDialog.DialogBuilder(fragment.activity)
            .setBtnMode(1)
            .setMsgMode(1)
            .setMessages(data.codeMsg)
            .build()
        confirmDialog.setNextText(UiUtils.getString(ResourceIds10.StringRes2.mall_ok))
        confirmDialog.setListener(object : CommonDialog.OnButtonClickListener {
            override fun onButtonClick(index: Int) {
                // The button index is ignored, and every click reloads the same bean into the
                // fragment.
                fragment.onPreSaleDataLoaded(data)
            }
        })
        confirmDialog.show()
    }

    private fun finishActivity() {
        // The safe call makes this a no-op when the fragment has no activity.
        fragment.activity?.finish()
    }

    private fun showToast(msg: String) {
        UiUtils.showToast(msg)
    }

    companion object
}
