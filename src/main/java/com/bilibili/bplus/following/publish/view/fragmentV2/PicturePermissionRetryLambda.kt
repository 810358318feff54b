/*
 * Runs once storage permission is granted: it waits for the panel to hide around the picture
 * button, then shows a new media picker anchored on it. picButton must be non-null here.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.support.v4.app.Fragment
import android.view.View

class PicturePermissionRetryLambda(private val fragment: PublishFragment) : () -> Unit {
    override fun invoke() {
        fragment.runAfterPanelHideEntry(fragment.picButton!!, false) { fragment.showFragmentInPanelEntry(fragment.picButton as View?, fragment.createMediaPicker() as Fragment) }
    }
}
