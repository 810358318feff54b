/*
 * Holds one optional page-lifecycle delegate and forwards page enter and exit events to it, with
 * the page id and type passed through unchanged.
 */
package app.player

import android.app.Activity
import kotlin.jvm.JvmStatic

object ActivityBridge {

    /**
     * Each setDelegate call replaces this slot, and null clears it; while it is null, both
     * dispatch methods do nothing.
     */
    private var delegate: PageLifecycleListener? = null


    @JvmStatic
    fun setDelegate(delegate: PageLifecycleListener?) {
        ActivityBridge.delegate = delegate
    }

    @JvmStatic
    fun dispatchEnter(activity: Activity, pageId: Int, pageType: Int) {
        delegate?.onPageShown(activity, pageId, pageType)
    }

    @JvmStatic
    fun dispatchExit(activity: Activity, pageId: Int, pageType: Int) {
        delegate?.onPageHidden(activity, pageId, pageType)
    }
}
