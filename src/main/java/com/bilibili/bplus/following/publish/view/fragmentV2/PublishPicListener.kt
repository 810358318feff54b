/*
 * Handles actions on the publish screen's image list: adding, editing, deleting and reordering
 * images. Adding goes through the storage-permission check and the panel to show a media picker.
 * Editing opens the image editor at the tapped index, with request code 105 and the adapter's
 * current media list. Deleting and moving both keep the media picker in step with the adapter;
 * deleting also refreshes the publish button and the location view.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import app.player.AppResources8
import com.bilibili.bplus.following.help.FollowingPermissionHelper
import com.bilibili.bplus.following.publish.adapter.PublishImageAdapter
import com.bilibili.bplus.following.publish.view.ImageEditorLauncher
import com.bilibili.bplus.following.widget.LocationView
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter

class PublishPicListener(private val fragment: PublishFragment) : PublishImageAdapter.OnImageActionListener {
    override fun onPickImage(add: Boolean, index: Int) {
        // On an add tap with a picture button, the picker opens after the panel hides if storage
        // permission is held. Otherwise permission is requested with code 104: the picker is
        // retried if granted, and a toast is shown if denied.
        if (add && fragment.picButton != null) {
            if (FollowingPermissionHelper.hasStoregePermission(fragment.application)) {
                fragment.runAfterPanelHideEntry(fragment.picButton!!, false) { PicturePermissionGrantedLambda(fragment).invoke() }
            } else {
                FollowingPermissionHelper.grantStoregePermission(fragment,
                        104, PicturePermissionRetryLambda(fragment), PicturePermissionDeniedLambda(fragment))
            }
            return
        }

        // An add tap with a null picButton also reaches this point and is treated as an edit of
        // that index.
        val medias = fragment.mImageAdapter.getMedias()
        // Bounds check, for example: with 3 medias, indexes 0..2 open the editor, and index 3 or
        // higher does nothing.
        if (medias.size > index) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_pic_edit_click").build())
            ImageEditorLauncher.startImageEditorAt(fragment, medias, index, 105, "publish")
        }
    }

    override fun onDeleteClick(index: Int) {
        // The image is removed first, so the picker, the publish button and the emptiness check
        // all see the shortened list.
        fragment.removeImageAt(index)
        fragment.mediaPicker?.onMediaChanged(fragment.mImageAdapter.getMedias())
        fragment.updatePublishButton()
        // Once the last image is gone, the location view is reset: it shows the hint if no
        // location is chosen, and otherwise goes back to state 0.
        if (fragment.mImageAdapter.getMedias().isEmpty()) {
            (fragment.findViewCache(AppResources8.ViewIds.locationView) as LocationView).apply {
                if (locationInfo == null) {
                    showHint()
                } else {
                    setState(0)
                }
            }
        }
    }

    override fun onEditClick(index: Int) {
        // Same bounds check and editor launch as the non-add path of onPickImage.
        val medias = fragment.mImageAdapter.getMedias()
        if (medias.size > index) {
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_pic_edit_click").build())
            ImageEditorLauncher.startImageEditorAt(fragment, medias, index, 105, "publish")
        }
    }

    override fun onItemMoved() {
        // Only the picker is told about the new order; the publish button is not refreshed, since
        // a move leaves the image count unchanged.
        fragment.mediaPicker?.onMediaChanged(fragment.mImageAdapter.getMedias())
    }
}
