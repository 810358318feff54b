/*
 * Builds and shows order dialogs on behalf of an order list or order detail fragment. The two
 * CommonDialog methods show a blind message and send button 1 to the host fragment's toast or pay
 * update. The four share methods check the share data, get a BannedGoodsDialog from
 * createShareDialog, then add a title and a listener that sends confirm and url taps back to the
 * fragment. Every public method returns without showing anything when the fragment has no
 * activity. Checks on the fragment's type decide which callbacks can run.
 */
package com.mall.ui.order

import android.text.TextUtils
import app.player.CommonDialog
import app.player.ResourceIds10
import app.player.UiUtils
import com.mall.domain.order.OrderShareBean
import com.mall.domain.order.detail.bean.OrderDetailVo
import com.mall.domain.order.pay.OrderPayBlindParamBean
import com.mall.domain.order.pay.OrderPayParamDataBean
import com.mall.domain.order.pay.UpdatePayInfo
import com.mall.ui.base.MallBaseFragment
import com.mall.ui.order.detail.OrderDetailFragment
import com.mall.ui.order.list.OrderListFragment

class OrderDialogControler(val fragment: MallBaseFragment) {

    /**
     * This only picks the setMessage branch in createShareDialog, and both branches set the
     * message the same way.
     */
    enum class DialogTye {
        FirstShare, BlackHouse
    }

    fun showBlindDialog(type: Int, blind: OrderPayBlindParamBean?) {

        if (fragment.activity == null) {
            return
        }

        val dialog = CommonDialog(fragment.activity!!)
        // The right text is passed first and the left text second. A null blind gives null button
        // texts and a null message.
        dialog.setButtons(blind?.buttonRight, blind?.buttonLeft )

        dialog.setMessage(blind?.blindMsg)
        dialog.setListener(object : CommonDialog.OnButtonClickListener {
            override fun onButtonClick(which: Int) {
                // Button 2 only dismisses. Button 1 shows chargeUrl as a toast in a list or detail
                // fragment, then dismisses. Any other id leaves the dialog open.
                if (which == 2) {
                    dialog.dismiss()
                } else if (which == 1) {
                    if (fragment is OrderListFragment) {
                        (fragment as OrderListFragment).showToast(blind?.chargeUrl)
                    } else if (fragment is OrderDetailFragment) {
                        (fragment as OrderDetailFragment).showToast(blind?.chargeUrl)
                    }
                    dialog.dismiss()
                }
            }
        })
        dialog.showWithType(2)
    }

    fun showPayDialog(info: UpdatePayInfo, blind: OrderPayBlindParamBean?) {

        if (fragment.activity == null) {
            return
        }

        val dialog = CommonDialog(fragment.activity!!)
        dialog.setButtons(blind?.buttonRight, blind?.buttonLeft )

        // info.obj must be an OrderPayParamDataBean, or the cast throws ClassCastException before
        // any dialog is shown.
        val dataBean = info.obj as OrderPayParamDataBean
        dialog.setMessage(blind?.blindMsg)
        dialog.setListener(object : CommonDialog.OnButtonClickListener {
            override fun onButtonClick(which: Int) {
                // 2 dismisses; 1 hands info to the list or detail fragment's pay update and then
                // dismisses.
                if (which == 2) {
                    dialog.dismiss()
                } else if (which == 1) {
                    // With any other fragment type, button 1 just dismisses.
                    if (fragment is OrderListFragment) {
                        (fragment as OrderListFragment).updatePayInfo(info)
                    } else if (fragment is OrderDetailFragment) {
                        (fragment as OrderDetailFragment).updatePay(info)
                    }
                    dialog.dismiss()
                }
            }
        })
        dialog.showWithType(2)
    }


    /**
     * 订单列表 订单操作分享
     */
    fun showFirstShareDialog(shareBean: OrderShareBean?) {
        if (fragment.activity == null || shareBean == null) {
            return
        }

        // Only an order list fragment with a non-empty url and url name and a non-null
        // firstShareText gets this dialog. Failing any check returns silently.
        if (fragment !is OrderListFragment || TextUtils.isEmpty(shareBean?.naUrl) || TextUtils.isEmpty(shareBean?.naUrlName) || shareBean?.firstShareText == null) {
            return
        }

        // createShareDialog returns null only when the activity is gone, which was checked above.
        val dialog = createShareDialog(DialogTye.FirstShare, shareBean?.naUrl, shareBean?.naUrlName, shareBean?.firstShareText ) ?: return

        val title = UiUtils.getString(ResourceIds10.StringRes2.mall_order_first_share_title)

        dialog.setTitle(title)
        dialog.setListener(object : BannedGoodsDialog.OnDialogClickListener {
            override fun onSelect(which: Int) {
                // Confirm dismisses before opening the share flow. A url tap toasts naUrl and
                // leaves the dialog open. Any other id dismisses.
                if (which == BannedGoodsDialog.confirmId) {
                    dialog.dismiss()
                    //分享
                    (fragment as OrderListFragment).showShareDialog(shareBean)
                } else if (which == BannedGoodsDialog.urlId) {
                    (fragment as OrderListFragment).showToast(shareBean.naUrl)
                } else {
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    /**
     * 订单详情 订单操作 分享
     */
    fun showDetailFirstShareDialog(detail: OrderDetailVo) {

        if (fragment.activity == null) {
            return
        }

        if (detail.orderDetailShare == null) {
            return
        }

        // Unlike the list version, firstShareText may be null here, and then createShareDialog
        // sets no message.
        if (TextUtils.isEmpty(detail.orderDetailShare.naUrl) || TextUtils.isEmpty(detail.orderDetailShare.naUrlName)
                || fragment !is OrderDetailFragment) {
            return
        }

        val dialog = createShareDialog(DialogTye.FirstShare, detail.orderDetailShare.naUrl, detail.orderDetailShare.naUrlName,
                detail.orderDetailShare.firstShareText) ?: return

        val title = UiUtils.getString(ResourceIds10.StringRes2.mall_order_first_share_title)
        dialog.setTitle(title)
        dialog.setListener(object : BannedGoodsDialog.OnDialogClickListener {
            override fun onSelect(which: Int) {
                // The url branch checks naUrl again at tap time, and when it is empty the tap
                // falls through to dismiss.
                if (which == BannedGoodsDialog.confirmId) {
                    dialog.dismiss()
                    //分享
                    (fragment as OrderDetailFragment).showShareDialog(detail)
                } else if (which == BannedGoodsDialog.urlId && !TextUtils.isEmpty(detail.orderDetailShare.naUrl)) {
                    (fragment as OrderDetailFragment).showToast(detail.orderDetailShare.naUrl)
                } else {
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    /**
     * 订单列表 黑屋弹窗
     */
    fun showBlackHouseDialog(shareBean: OrderShareBean?) {

        if (fragment.activity == null || shareBean == null) {
            return
        }

        // blackHouseVO is null-checked here, and the !! on it below relies on that check. Its
        // reason becomes the dialog message.
        if (fragment !is OrderListFragment || TextUtils.isEmpty(shareBean.naUrl) || TextUtils.isEmpty(shareBean.naUrlName)
                || shareBean.blackHouseVO == null) {
            return
        }

        val dialog = createShareDialog(DialogTye.BlackHouse, shareBean.naUrl, shareBean.naUrlName, shareBean.blackHouseVO!!.reason) ?: return

        val title = UiUtils.getString(ResourceIds10.StringRes2.mall_order_banned_title)
        dialog.setTitle(title)
        dialog.setListener(object : BannedGoodsDialog.OnDialogClickListener {
            override fun onSelect(which: Int) {
                // There is no confirm handling here. A url tap toasts naUrl and keeps the dialog
                // open, while confirm and every other id dismiss.
                if (which == BannedGoodsDialog.urlId) {
                    (fragment as OrderListFragment).showToast(shareBean.naUrl)
                } else {
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    /**
     * 订单详情 黑屋 弹窗
     */
    fun showDetailBlackHouseDialog(detail: OrderDetailVo) {
        if (fragment.activity == null) {
            return
        }

        // Any missing share block, url, url name or blackHouseVO, or a fragment that is not an
        // OrderDetailFragment, ends the call.
        if (detail.orderDetailShare == null || TextUtils.isEmpty(detail.orderDetailShare.naUrl) ||
                TextUtils.isEmpty(detail.orderDetailShare.naUrlName) || fragment !is OrderDetailFragment || detail.orderDetailShare.blackHouseVO == null) {
            return
        }

        val dialog = createShareDialog(DialogTye.BlackHouse, detail.orderDetailShare.naUrl,
                detail.orderDetailShare.naUrlName, detail.orderDetailShare.blackHouseVO!!.reason) ?: return

        val title = UiUtils.getString(ResourceIds10.StringRes2.mall_order_banned_title)
        dialog.setTitle(title)
        dialog.setListener(object : BannedGoodsDialog.OnDialogClickListener {
            override fun onSelect(which: Int) {
                if (which == BannedGoodsDialog.urlId && !TextUtils.isEmpty(detail.orderDetailShare.naUrl)) {
                    (fragment as OrderDetailFragment).showToast(detail.orderDetailShare.naUrl)
                } else {
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
    }

    /**
     * Builds the dialog shared by the four share methods and returns null only when the fragment
     * has lost its activity. Both dialog types get the first-share button label as confirm text,
     * and callers add the title and listener.
     */
    private fun createShareDialog(tye: DialogTye, url: String?, urlName: String?, message: String?): BannedGoodsDialog? {
        if (fragment.activity == null) {
            return null
        }
        val dialog = BannedGoodsDialog(fragment.activity!!)
        val confirmText = UiUtils.getString(ResourceIds10.StringRes2.mall_order_first_share_button)
        dialog.setConfirmText(confirmText)
        // A null message leaves the dialog's default message in place.
        if (tye == DialogTye.BlackHouse && message != null) {
            dialog.setMessage(message)
        } else if (tye == DialogTye.FirstShare && message != null) {
            dialog.setMessage(message)
        }

        // The url line is set only when both url and name are non-null.
        if (url != null && urlName != null) {
            dialog.setUrl(url, urlName)
        }
        return dialog
    }
}
