/*
 * Waits for the panel to hide around the view, passing true where the other callers pass false,
 * then opens a new media picker through ViewClickFragmentLambda.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.view.View

class ViewClickLambda(private val fragment: PublishFragment, private val v: View?) : () -> Unit {
    override fun invoke() {
        fragment.runAfterPanelHideEntry(v, true) { ViewClickFragmentLambda(fragment, v).invoke() }
    }
}
