/*
 * Ties a fragment to a LiveStreamingCardViewModel and shows a user card dialog. On construction it
 * gets the view model from the fragment's activity and observes its toast events, admin changes
 * and blacklist result. The fragment is the lifecycle owner for each of these. loadCard stores the
 * user and room ids, asks the view model for the card using the logged-in account's mid, and opens
 * a UserCardFragment when card data arrives. showCardDialog reads the ids stored by loadCard, so
 * they must be set before the card is shown.
 */
package com.bilibili.bilibililive.ui.livestreaming.user.card

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.Fragment
import android.widget.Toast
import app.ResourceIds
import app.player.ToastHelper
import app.player.ToastMessage
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.api.entity.LiveStreamingUserCard
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomAdminInfo
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import com.bilibili.lib.account.BiliAccount

class LiveStreamingUserCardController(val fragment: Fragment) {

    /**
     * Null when the fragment has no activity at construction, so every later call is skipped
     * through the safe calls.
     */
    private var viewModel: LiveStreamingCardViewModel? = null
    private var userId: Long = 0
    private var roomId: Long = 0

    init {
        // Scoping to the activity lets fragments of that activity share one view model; the
        // factory lambda runs only when none exists yet.
        viewModel = fragment.activity?.let {
            ViewModelProviders.of(it, ViewModelFactory { LiveStreamingCardViewModel(UserCardRepository()) })
                    .get(LiveStreamingCardViewModel::class.java)
        }

        viewModel?.getEvents()?.observe(fragment as LifecycleOwner, object : Observer<ToastMessage> {
            override fun onChanged(t: ToastMessage?) {
                t?.let { message ->
                    fragment.activity?.let { ToastHelper.showToast(it, message.resolveText(it), Toast.LENGTH_LONG) }
                }
            }
        })

        viewModel?.addAdminInfo?.observe(fragment as LifecycleOwner, object : Observer<NorraRiaRoomAdminInfo> {
            override fun onChanged(t: NorraRiaRoomAdminInfo?) {
            }
        })

        viewModel?.removeAdminInfo?.observe(fragment as LifecycleOwner, object : Observer<NorraRiaRoomAdminInfo> {
            override fun onChanged(t: NorraRiaRoomAdminInfo?) {
            }
        })

        viewModel?.addBlackResult?.observe(fragment as LifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                // Only a true result shows the success toast; false or null show nothing.
                t?.let {
                    if (it) {
                        ToastHelper.showToast(fragment.activity, ResourceIds.StringIds.tip_add_into_blacklist_success, Toast.LENGTH_LONG)
                    }
                }
            }
        })
    }

    fun loadCard(userId: Long, roomId: Long) {
        this.userId = userId
        this.roomId = roomId
        viewModel?.getUserCardInfo(userId, BiliAccount.getInstance(BiliContext.getApplication()).mid)
                ?.observe(fragment as LifecycleOwner, object : Observer<LiveStreamingUserCard>{
                    override fun onChanged(card: LiveStreamingUserCard?) {
                        // A null card is ignored, so no dialog opens.
                        card?.let { showCardDialog(it) }
                    }
                })
    }

    private fun showCardDialog(card: LiveStreamingUserCard){
        // The same tag finds an existing dialog and registers the new one, which keeps a second
        // card from stacking.
        val tag = "LiveStreamingUserCardFragment"

        // Only show the card when no card dialog is currently attached
        var f = fragment.fragmentManager?.findFragmentByTag(tag)
        if (f == null || !f.isAdded) {
            val dialog = UserCardFragment.Factory.newInstance(userId, roomId)
            dialog.setUserCard(card)
            // With no fragment manager, the dialog is built but never shown.
            fragment.fragmentManager?.let { dialog.showSafely(it, tag) }
        }
    }

    companion object
}
