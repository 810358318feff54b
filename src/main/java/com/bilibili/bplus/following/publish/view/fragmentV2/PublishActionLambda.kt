/*
 * Saves the current post as a draft, choosing the path from fragment.getInputFilterLimit(): -1
 * handles a video session, 0 saves text, 1 saves the selected images, and 2 hands the whole save
 * to the fragment. The text and image saves both go through PublishSaveHelper. Each passes the
 * account mid, the content from buildFollowingContent, the location from the activity's
 * LocationView and the fragment's draft subscriber.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.app.Activity
import android.support.v4.app.FragmentActivity
import app.player.AppResources8
import com.bilibili.bplus.following.publish.draft.PublishSaveHelper
import com.bilibili.bplus.following.widget.LocationView
import com.bilibili.lib.account.BiliAccount

class PublishActionLambda(private val activity: FragmentActivity, private val fragment: PublishFragment) : () -> Unit {
    override fun invoke() {
        // Every branch returns, so at most one save path runs per call; a value outside -1..2
        // matches no branch and does nothing.
        when (fragment.getInputFilterLimit()) {
            -1 -> {

                // If the video session, draft manager or session key is missing, there is nothing
                // to save, so the call ends silently.
                if (fragment.videoSession == null || fragment.draftManager == null || fragment.sessionKey == null) {
                    return
                }

                // Checked before videoReady, so a failed video gets a toast and a closed loading
                // dialog instead of setting dialogPending.
                if (fragment.videoCreateFailed) {
                    fragment.loadingDialog?.dismiss()
                    fragment.showToastRes(AppResources8.StringRes.publish_save_failed)
                    return
                }

                // While the video is not ready, nothing is saved yet: the save waits for the export
                // (dialogPending) behind a loading dialog.
                if (!fragment.videoReady) {
                    fragment.dialogPending = true
                    val saveHelper = PublishSaveHelper.getInstance(fragment.application.applicationContext)
                    fragment.loadingDialog = saveHelper.showLoadingDialog(activity as Activity)
                }
                // If the video is already ready, this branch returns without saving or showing
                // anything.
                return
            }

            0 -> {

                // The text-only save gets both the helper and the account mid from the
                // applicationContext.
                val saveHelper = PublishSaveHelper.getInstance(fragment.application.applicationContext)
                val followingContent = fragment.buildFollowingContent()

                // The LocationView is looked up on the activity here, not in the fragment's view
                // cache; if the view is missing, the location passed is null.
                val locationViewTmp = activity.findViewById<LocationView>(AppResources8.ViewIds.locationView)
                val locationView = locationViewTmp?.locationInfo
                saveHelper.saveText(BiliAccount.get(fragment.application.applicationContext).getMid(), followingContent, locationView, fragment.getDraftSubscriberInternal())
                return
            }

            // Images are saved only when selectedMedia is set; otherwise the branch returns with
            // no feedback.
            1 -> {
                val selectedMedia = fragment.selectedMedia
                if (selectedMedia != null) {
                    // Set to false so the selected images are not cleared when the fragment is
                    // destroyed while saveImages still holds them.
                    fragment.clearImagesOnDestroy = false
                    // Unlike the text branch, this one gets the helper and the account from the
                    // Application itself rather than its applicationContext.
                    val publishSaveHelper = PublishSaveHelper.getInstance(fragment.application)
                    val followingContent = fragment.buildFollowingContent()
                    val locationViewTmp = activity.findViewById<LocationView>(AppResources8.ViewIds.locationView)
                    val locationView = locationViewTmp?.locationInfo
                    publishSaveHelper.saveImages(BiliAccount.get(fragment.application).getMid(), followingContent, locationView, selectedMedia, fragment.getDraftSubscriberInternal())
                }
                return
            }

            2 -> {
                fragment.saveDraftInternal()
                return
            }

        }
    }
}
