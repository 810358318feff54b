/*
 * Opens the location picker in the panel, anchored on the given view; LocationSelectLambda runs it
 * once the panel has hidden.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.support.v4.app.Fragment
import android.view.View

class LocationPermissionLambda(private val fragment: PublishFragment, private val view: View?) : () -> Unit {
    override fun invoke() {
        fragment.showFragmentInPanelEntry(view, fragment.getLocationPicker() as Fragment?)
    }
}
