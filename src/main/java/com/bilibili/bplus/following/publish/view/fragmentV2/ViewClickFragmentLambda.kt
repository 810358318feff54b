/*
 * Shows a newly created media picker in the panel, anchored on the given view; a null picker is
 * passed through as null.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.support.v4.app.Fragment
import android.view.View

class ViewClickFragmentLambda(private val fragment: PublishFragment, private val v: View?) : () -> Unit {
    override fun invoke() {
        fragment.showFragmentInPanelEntry(v, fragment.createMediaPicker() as Fragment?)
    }
}
