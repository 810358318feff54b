/*
 * Turns the result of a batch channel subscribe request into user feedback for subclasses that
 * supply a Context. onBatchResult looks only at the first task in the map. A task that is still
 * subscribed gets an unsubscribe-failed toast. Otherwise its error is checked: code 16004 opens a
 * dialog offering ChannelManageActivity, and anything else gets a subscribe-failed toast. A null
 * context or an empty map produces no UI at all.
 */
package app.player

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import app.player.AppResources4.StringIds
import com.bilibili.api.BiliApiException
import com.bilibili.app.comm.channelsubscriber.utils.ChannelStateListener
import com.bilibili.app.comm.channelsubscriber.utils.ChannelSubscribeTask
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.pegasus.channel.manage.ChannelManageActivity

abstract class ChannelSubscribeHandler : ChannelStateListener {
    abstract val context: Context?

    override fun onBatchResult(request: Map<Long, ChannelSubscribeTask>) {
        // Further entries in the map are never looked at, so a batch with several failures still
        // yields at most one toast or dialog.
        val subscribeTask = request.values.firstOrNull() ?: return
        this.context?.let { context ->
            if (subscribeTask.isSubscribed) {
                ToastHelper.showToast(context, StringIds.channel_unsubscribe_failed)
            } else {
                val t = subscribeTask.error
                if (t is BiliApiException && t.mCode == 16004) {//如果频道数量达到上限
                    askUnsubscribeChannel(context)
                } else {
                    ToastHelper.showToast(context, StringIds.channel_subscribe_failed)
                }
            }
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
     * Opens the channel management screen with the context captured at construction, then
     * dismisses the dialog.
     */
    class CountLimitConfirmListener(private val context: Context) : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            ChannelManageActivity.start(context)
            dialog.dismiss()
        }
    }

    /**
     * 点击弹窗上的"取消"按钮之后的监听事件
     *
     */
    class DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

        companion object {
            /**
             * Stateless, so a single shared instance serves every dialog built by
             * askUnsubscribeChannel.
             */
            val DISMISS_LISTENER = DismissClickListener()
        }
    }
}
