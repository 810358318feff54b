/*
 * Waits for the panel to hide, with no anchor view and false, then opens the location picker
 * through FragmentRefreshInnerLambda.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

class FragmentRefreshLambda(private val fragment: PublishFragment) : () -> Unit {
    override fun invoke() {
        fragment.runAfterPanelHideEntry(null, false) { FragmentRefreshInnerLambda(fragment).invoke() }
    }
}
