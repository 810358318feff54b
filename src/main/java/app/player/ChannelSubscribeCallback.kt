/*
 * Handles failed channel subscribe and unsubscribe requests for a login-required subscriber by
 * showing a toast, or a dialog when the channel count limit is hit. A true respCode means the
 * unsubscribe-failed toast. Otherwise, API error code 16004 opens a dialog whose confirm button
 * opens ChannelManageActivity and whose cancel button only closes it. Any other error shows the
 * subscribe-failed toast.
 */
package app.player

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import com.bilibili.api.BiliApiException
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.pegasus.channel.manage.ChannelManageActivity
import app.player.AppResources4.StringIds

@Deprecated(message = "Use ChannelRequestObserver instead")
abstract class ChannelSubscribeCallback(context: Context) : LoginRequiredSubscriber(context) {
    /**
     * A true respCode returns right after its toast, so the throwable is examined only when
     * respCode is false.
     */
    override fun onFailure(respCode: Boolean, t: Throwable?) {
        if (respCode) {
            ToastHelper.showToast(context, StringIds.channel_unsubscribe_failed)
            return
        }
        // Only a BiliApiException with this code opens the dialog; a null t or any other throwable
        // falls to the generic subscribe-failed toast.
        if (t is BiliApiException && t.mCode == 16004) {//如果频道数量达到上限
            askUnsubscribeChannel(context)
        } else {
            ToastHelper.showToast(context, StringIds.channel_subscribe_failed)
        }
    }

    private fun askUnsubscribeChannel(context: Context) {
        AlertDialog.Builder(context)
            .setMessage(StringIds.channel_count_limit_hint)
            .setPositiveButton(StringIds.channel_count_limit_confirm, CountLimitConfirmListener(context))
            .setNegativeButton(StringIds.channel_count_limit_cancel, DismissClickListener.DISMISS_LISTENER)
            .create()
            .show()
    }

    /**
     * Holds the context given at construction so the click can open the management screen before
     * dismissing.
     */
    private class CountLimitConfirmListener(private val context: Context) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            ChannelManageActivity.start(context)
            dialog.dismiss()
        }
    }

    private class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {
            /**
             * One stateless instance is shared by every dialog's cancel button.
             */
            val DISMISS_LISTENER = DismissClickListener()
        }
    }
}
