/*
 * Builds and shows the streamer's one-off prompts, mostly as NorrariaDialog instances shown
 * through showDefault on the given FragmentManager. The functions share no state. A caller learns
 * of a confirmation only through the optional NorrariaDialogCallback or through the activity a
 * button starts. showTutorialDialog builds an AppCompat AlertDialog on a Context instead.
 */
package com.bilibili.bilibililive.ui.common.dialog

import android.content.Context
import android.content.Intent
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import app.player.ImageUrls2
import app.player.LiveRouter
import app.player.MobileNetworkUtils
import app.player.ResourceIds3
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.ui.livestreaming.util.LayoutStyleUtil
import com.bilibili.bilibililive.ui.profile.IdentifyLiveRoomActivity
import com.bilibili.norraria.dialog.NorrariaDialog
import com.bilibili.lib.ui.BaseAppCompatActivity

/** The streamer's common dialogs, as their callers name them (DialogHelper.showX). */
object DialogHelper {

/**
 * 显示移动网络提示弹窗
 *
 * @param fragmentManager fm
 * @param callback 确认时，会执行 callback 的 onDialogEvent()
 */
fun showMobileNetworkWarning(fragmentManager: FragmentManager,
                             callback: NorrariaDialogCallback?) {
    val isUnicom = MobileNetworkUtils.isSupported()
    val isMobileNetwork = MobileNetworkUtils.isMobileAllowed(BiliContext.getApplication())
    // The unicom wording is used only when both checks are true; if either is false, the generic
    // mobile-network tip is shown.
    val tipRes = if (isUnicom && isMobileNetwork)
        ResourceIds3.StringRes2.tip_using_unicom_mobile_network
    else
        ResourceIds3.StringRes2.tip_using_mobile_network
    // Confirm is the left button here, and the right cancel button has no listener of its own.
    NorrariaDialog.Builder()
            .withoutImage()
            .setTextRes(tipRes)
            .setLeftButton(ResourceIds3.StringRes2.btn_confirm, NorrariaDialog.ButtonClickListener { dialog ->
                dialog.dismissSafely()
                // The callback runs after dismissSafely has been called on the dialog it receives.
                callback?.onDialogEvent(dialog)
            })
            .setRightButton(ResourceIds3.StringRes2.btn_cancel, null)
            .create()
            .showDefault(fragmentManager)
}

/**
 * 显示直播间被冻结的弹窗提示
 */
fun showRoomFrozenDialog(activity: BaseAppCompatActivity?, fragmentManager: FragmentManager) {
    val urlRes = ImageUrls2.roomLockedIcon
    NorrariaDialog.Builder()
            .setImageUrl(urlRes)
            .setTextRes(ResourceIds3.StringRes2.tip_room_frozen)
            .setLeftButton(ResourceIds3.StringRes2.tutorials, NorrariaDialog.ButtonClickListener { dialog ->
                dialog.dismissSafely()

                // In this layout style the auth route is opened even when activity is null.
                // Otherwise IdentifyLiveRoomActivity starts only for a non-null activity.
                if (LayoutStyleUtil.isBiliApp2()) {
                    LiveRouter.startAuth(activity)
                } else {
                    if (activity != null) activity.startActivity(Intent(activity, IdentifyLiveRoomActivity::class.java))
                }
            })
            .setRightButton(ResourceIds3.StringRes2.cancel, null)
            .create()
            .showDefault(fragmentManager)
}

/**
 * There is one acknowledge button with no listener, so pressing it runs no caller code.
 */
fun showMessage(fragmentManager: FragmentManager, messageRes: Int) {
    NorrariaDialog.Builder()
            .withoutImage()
            .setTextRes(messageRes)
            .setLeftButton(ResourceIds3.StringRes2.dialog_btn_know, null)
            .create()
            .showDefault(fragmentManager)
}

fun showConfirmDialog(showText: String, manager: FragmentManager?,
                      callback: NorrariaDialogCallback?) {
    // Unlike the mobile-network warning, confirm is the right button and the callback runs before
    // dismissSafely. setCancelable(false) leaves the two buttons as the intended way to close it.
    NorrariaDialog.Builder()
            .withoutImage()
            .setTextStr(showText)
            .setLeftButton(ResourceIds3.StringRes2.cancel, null)
            .setRightButton(ResourceIds3.StringRes2.ensure, NorrariaDialog.ButtonClickListener { dialog ->
                callback?.onDialogEvent(dialog)
                dialog.dismissSafely()
            })
            .setCancelable(false)
            .create()
            .showDefault(manager)
}


/**
 * The Context both builds the dialog and starts IdentifyLiveRoomActivity from the positive button,
 * so it has to be one that can show a dialog, such as an Activity.
 */
fun showTutorialDialog(context: Context) {
    AlertDialog.Builder(context).setTitle(ResourceIds3.StringRes2.name_tutorials).setMessage(ResourceIds3.StringRes2.tip_try_tutorials).setPositiveButton(ResourceIds3.StringRes2.tutorials) { _, _ -> context.startActivity(Intent(context, IdentifyLiveRoomActivity::class.java)) }.setNegativeButton(ResourceIds3.StringRes2.cancel, null).show()
}
}
