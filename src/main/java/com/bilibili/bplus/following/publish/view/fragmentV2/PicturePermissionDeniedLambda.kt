/*
 * Runs when storage permission is refused and toasts the text that
 * DialogUtils2.getStringWithAppName builds from the storage-permission-for-pictures resource.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import app.player.AppResources8
import app.player.DialogUtils2

class PicturePermissionDeniedLambda(private val fragment: PublishFragment) : () -> Unit {
    override fun invoke() {
        fragment.showToast(DialogUtils2.getStringWithAppName(fragment.application,
                AppResources8.StringRes.dialog_msg_request_storage_permissions_for_pictures))

    }
}
