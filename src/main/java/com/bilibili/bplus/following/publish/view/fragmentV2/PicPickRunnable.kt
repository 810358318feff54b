/*
 * Opens the picture picker on its own, but only when getVideoSession returns null and the fragment
 * allows auto-opening. With storage permission it taps the picture button directly. Otherwise it
 * requests permission with code 104, taps the button if permission is granted, and does nothing if
 * it is denied.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import com.bilibili.bplus.following.help.FollowingPermissionHelper

class PicPickRunnable(private val fragment: PublishFragment) : Runnable {
    override fun run() {
        if (getVideoSession(fragment) == null && fragment.canAutoOpenPicker()) {
            if (FollowingPermissionHelper.hasStoregePermission(fragment.application)) {
                fragment.picButton?.performClick()
            } else {
                FollowingPermissionHelper.grantStoregePermission(
                        fragment,
                        104,
                        ImageClickAction(fragment),
                        NoOpAction)
            }
        }
    }

}
