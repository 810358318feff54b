/*
 * Binds an activity card to a banner row showing its title, text, cover image and a button whose
 * behaviour depends on the card's action code. Tapping the cover opens a live room when a room id
 * can be parsed from the picture link; otherwise it opens that link in the app. The button opens
 * the go link (action 0), subscribes after login and notification checks (action 1), or cancels a
 * subscription (action 2). requestSubscribe writes the new action and button text back into the
 * card, so later binds show the changed state, and show reports are sent once per card through its
 * hasReport flag.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.home.viewholders

import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.LiveRoomRoutes
import app.player.ResourceIds6.Id
import app.player.ResourceIds6.Layout
import app.player.ResourceIds6.string
import app.player.ToastHelper
import com.bilibili.norraria.skadapter.ItemDelegate
import com.bilibili.norraria.skadapter.ItemViewHolder
import com.bilibili.norraria.skadapter.inflate2
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient
import com.bilibili.bililive.videoliveplayer.ui.live.home.LiveHomeFragment
import com.bilibili.bililive.videoliveplayer.ui.live.home.reportModuleShow
import com.bilibili.bililive.videoliveplayer.ui.live.home.viewholders.reportActivity
import com.bilibili.norraria.videoliveplayer.ui.utils.NotificationHelper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.okretro.ApiCallback

class ActivityBannerViewHolder internal constructor(itemView: View) : ItemViewHolder<NorraRiaHomePage.ActivityCard>(itemView) {

    override fun bindItem(item: NorraRiaHomePage.ActivityCard) {

        itemView.findViewById<TintTextView>(Id.title).text = item.getTitle()
        itemView.findViewById<TintTextView>(Id.text).text = item.getText()
        ImageLoader.getInstance().loadImage(item.getPic(), itemView.findViewById<View>(Id.cover) as ScalableImageView)
        val context = itemView.context
        // Listeners are replaced on every bind, so each click acts on the card that is currently
        // bound to this holder.
        itemView.findViewById<View>(Id.cover).setOnClickListener {
            val roomId = LiveRoomRoutes.parseRoomId(item.getPicLink())
            // A parsed id of zero or below is not treated as a room; for example, a link that
            // parses to 0 falls through to openUriInApp.
            if (roomId > 0L) {
                LiveHomeFragment.startLiveRoom(context, roomId, 24004)
            } else {
                LiveRoomRoutes.openUriInApp(context, item.getPicLink())
            }
            // The click is reported in both branches, after navigation has been started.
            reportActivity(item, true)
        }
        // The selected state marks a subscribed card (action 2), which matches what
        // requestSubscribe sets after a successful subscribe.
        itemView.findViewById<TintTextView>(Id.button).isSelected = item.getAction() == 2
        itemView.findViewById<TintTextView>(Id.button).text = item.getButtonText()
        itemView.findViewById<TintTextView>(Id.button).setOnClickListener {
            when (item.getAction()) {
                0 -> {
                    reportActivity(item, true)
                    LiveRoomRoutes.openUriInApp(context, item.getGoLink())
                }
                1 -> checkLoginAndSubscribe(item, itemView.findViewById(Id.button))
                2 -> requestSubscribe(false, item, itemView.findViewById(Id.button))
            }
        }

        // The flag lives on the card object, so rebinding the same card while scrolling does not
        // report it again.
        if (!item.getHasReport()) {
            item.setHasReport(true)
            reportActivity(item, false)
            // reportModuleShow takes a ModuleUnit, so one is built from the card's module id and
            // module name.
            val unit = NorraRiaHomePage.ModuleUnit()
            val info = NorraRiaHomePage.ModuleInfo()
            info.id = item.getModuleId()
            info.title = item.getModuleName()
            unit.moduleInfo = info
            reportModuleShow(unit)
        }

    }

    /**
     * Only a logged-in user with notifications enabled subscribes directly. A logged-out user is
     * sent to login and nothing else happens, and with notifications off a dialog offers the
     * notification settings without subscribing.
     */
    private fun checkLoginAndSubscribe(card: NorraRiaHomePage.ActivityCard, view: TextView) {
        val context = view.context
        val account = BiliAccount.get(context)
        if (!account.isLoggedIn) {
            LiveRoomRoutes.openLogin(context, -1)
        } else if (NotificationHelper.isNotificationEnabled(context)) {
            requestSubscribe(true, card, view)
        } else {
            AlertDialog.Builder(context)
                    .setMessage(string.live_subscribe_tip)
                    .setNegativeButton(string.live_props_receive_known, DismissClickListener)
                    .setPositiveButton(string.live_open_notification) { _, _ -> NotificationHelper.openNotificationSettings(context) }
                    .show()
        }
    }

    private fun requestSubscribe(subscribe: Boolean, card: NorraRiaHomePage.ActivityCard, view: TextView) {
        // While the request is pending the button ignores taps, so it cannot send a second
        // request; both callbacks make it clickable again.
        view.isClickable = false
        LiveApiClient.getInstance()
                .subscribeActivity(card.getActivityId(), if (subscribe) 1 else 0, object : ApiCallback<Any>() {
                    override fun onSuccess(data: Any?) {
                        ToastHelper.showShort(view.context, if (subscribe) string.live_subscribe_success else string.live_cancel_subscribe_success)
                        // After a successful subscribe the action becomes 2, so the next tap
                        // cancels; after a successful cancel it becomes 1, so the next tap
                        // subscribes again.
                        card.setAction(if (subscribe) 2 else 1)
                        val text = if (subscribe) "已预约" else "预约"
                        view.text = text
                        card.setButtonText(text)
                        view.isSelected = subscribe
                        view.isClickable = true
                    }

                    // On failure the card, the text and the selected state keep their old values,
                    // and only clickability is restored.
                    override fun onError(e: Throwable?) {
                        view.isClickable = true
                    }
                })
    }

    class ActivityBannerViewHolderFactory : ItemDelegate<NorraRiaHomePage.ActivityCard>() {

        override fun createViewHolder(parent: ViewGroup): ItemViewHolder<NorraRiaHomePage.ActivityCard> {
            return ActivityBannerViewHolder(
                    parent.inflate2(Layout.bili_live_activities_banner_layout))
        }

    }

    /**
     * One shared listener with no state for the dialog's negative button; it only closes the
     * dialog.
     */
    private object DismissClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            dialogInterface.dismiss()
        }
    }

}
