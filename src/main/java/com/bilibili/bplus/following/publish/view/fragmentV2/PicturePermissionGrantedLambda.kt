/*
 * Shows a newly created media picker in the panel, anchored on the picture button;
 * createMediaPicker must return non-null, because the cast to Fragment is non-nullable.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.support.v4.app.Fragment
import android.view.View

class PicturePermissionGrantedLambda(private val fragment: PublishFragment) : () -> Unit {
    override fun invoke() {
        fragment.showFragmentInPanelEntry(fragment.picButton as View?, fragment.createMediaPicker() as Fragment)
    }
}
