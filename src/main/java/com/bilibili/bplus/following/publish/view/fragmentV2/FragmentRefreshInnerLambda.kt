/*
 * Opens the fragment's location picker in the panel, anchored on the fragment's root view; a null
 * picker is passed through as null.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2

import android.support.v4.app.Fragment

class FragmentRefreshInnerLambda(private val fragment: PublishFragment) : () -> Unit {
    override fun invoke() {
        fragment.showFragmentInPanelEntry(fragment.view, fragment.getLocationPicker() as Fragment?)
    }
}
