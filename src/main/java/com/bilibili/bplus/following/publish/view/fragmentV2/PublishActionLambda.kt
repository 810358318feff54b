package com.bilibili.bplus.following.publish.view.fragmentV2

import android.app.Activity
import android.support.v4.app.FragmentActivity
import app.player.AppResources8
import com.bilibili.bplus.following.publish.draft.PublishSaveHelper
import com.bilibili.bplus.following.widget.LocationView
import com.bilibili.lib.account.BiliAccount

/**
 * Save action for the publish screen. It branches on publishTextLimit, and any value other than
 * -1, 0, 1 or 2 does nothing.
 */
class PublishActionLambda(private val activity: FragmentActivity, private val fragment: PublishFragment) : () -> Unit {
    override fun invoke() {
        when (fragment.publishTextLimit) {
            -1 -> {

                // If any of these three is missing, nothing can be saved, so the action ends
                // silently.
                if (getVideoSession(fragment) == null || getDraftManager(fragment) == null || getSessionKey(fragment) == null) {
                    return
                }

                // A failed video creation closes any open loading dialog and reports failure,
                // rather than waiting.
                if (isVideoCreateFailed(fragment)) {
                    fragment.loadingDialog?.dismiss()
                    fragment.showToast(AppResources8.StringRes.publish_save_failed)
                    return
                }

                // While the video is not ready, nothing is saved yet. Publish is re-enabled and a
                // loading dialog is shown.
                if (!isVideoReady(fragment)) {
                    fragment.updatePublishEnabled(true)
                    val saveHelper = PublishSaveHelper.getInstance(fragment.application.applicationContext)
                    fragment.loadingDialog = saveHelper.showLoadingDialog(activity as Activity?)
                }
                return
            }

            0 -> {

                val saveHelper = PublishSaveHelper.getInstance(fragment.application.applicationContext)
                val followingContent = fragment.buildFollowingContent()

                // The location view may be absent, and then the text is saved with null location.
                val locationViewTmp = activity.findViewById<LocationView>(AppResources8.ViewIds.locationView)
                val locationView = locationViewTmp?.locationInfo
                saveHelper.saveText(BiliAccount.getInstance(fragment.application.applicationContext).mid, followingContent, locationView, getDraftSubscriber(fragment))
                return
            }

            1 -> {
                val selectedMedia = getSelectedMedia(fragment)
                // With no selected media, this case saves nothing.
                if (selectedMedia != null) {
                    // Keeps the images from being cleared on destroy while the draft still uses
                    // them.
                    fragment.setClearImagesOnDestroy(false)
                    val publishSaveHelper = PublishSaveHelper.getInstance(fragment.application)
                    val followingContent = fragment.buildFollowingContent()
                    val locationViewTmp = activity.findViewById<LocationView>(AppResources8.ViewIds.locationView)
                    val locationView = locationViewTmp?.locationInfo
                    publishSaveHelper.saveImages(BiliAccount.getInstance(fragment.application).mid, followingContent, locationView, selectedMedia, getDraftSubscriber(fragment))
                }
                return
            }

            2 -> {
                saveDraft(fragment)
                return
            }

        }
    }
}
