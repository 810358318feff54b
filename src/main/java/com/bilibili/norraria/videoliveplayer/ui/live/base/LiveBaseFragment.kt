/*
 * Tracks whether this fragment is truly visible and helps with view lookup and permission results.
 * A fragment counts as visible when its own user-visible hint and the hints of all its parent
 * fragments are true. Hint changes that arrive before onResume are held until the fragment
 * resumes. Each real change is reported through onVisibilityChanged and passed down to resumed
 * child LiveBaseFragments, and hide or show calls also toggle visibility. Views found by id are
 * cached until the view is destroyed, and permission results are handed to PermissionHelper.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.base

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v4.app.Fragment
import android.view.View
import app.player.LiveLog
import com.bilibili.lib.ui.PermissionHelper
import tv.danmaku.android.log.BLog

open class LiveBaseFragment : Fragment() {

    /**
     * Returns the last visibility that was computed, not whether the fragment is attached to an
     * activity.
     */
    val isAttached: Boolean
        get() = visible

    private var visible = false

    // set when the visibility hint changes before the fragment is resumed
    private var pendingVisibilityCheck = false

    /**
     * Starts as true and is synced with isHidden in onViewCreated, so onHiddenChanged reacts only
     * to a real change after that.
     */
    private var hidden: Boolean = true

    /**
     * The short-circuit order matters: each null check runs before the matching !! dereference, so
     * a missing activity or fragment manager yields true instead of throwing.
     */
    protected open val isDestroyed: Boolean
        get() = (activity == null
                || activity!!.isFinishing
                || fragmentManager == null
                || fragmentManager!!.isDestroyed)

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        PermissionHelper.onFragmentPermissionsResult(this, requestCode, permissions, grantResults)
    }

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hidden = isHidden
    }

    @CallSuper
    override fun onResume() {
        super.onResume()
        log("onResume")
        // Applies a visibility check that setUserVisibleHint deferred because the fragment was not
        // resumed yet.
        if (pendingVisibilityCheck) {
            pendingVisibilityCheck = false
            updateVisibility()
        }
    }

    @CallSuper
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        log("setUserVisibleHint:$isVisibleToUser")
        // Before resume, the parent chain and child fragments may not be settled, so the check is
        // deferred to onResume.
        if (isResumed) {
            updateVisibility()
        } else {
            pendingVisibilityCheck = true
        }
    }

    private fun log(msg: String) {
        // Forced logging writes at debug level; otherwise an info entry is written only when both
        // levels are enabled, and a null message becomes an empty string.
        if (LiveLog.isForceLog()) {
            val message = try {
                "LiveBaseFragment: ${javaClass.simpleName}, $msg"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.d("LiveBaseFragment", message ?: "")
        } else if (LiveLog.isLevelEnabled(4) && LiveLog.isLevelEnabled(3)) {
            val message = try {
                "LiveBaseFragment: ${javaClass.simpleName}, $msg"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("LiveBaseFragment", message ?: "")
        }
    }

    private fun updateVisibility() {
        val v = computeVisibility()
        log("handleVisibility:$v")
        // Callbacks and recursion happen only on a change, so repeated hints with the same value
        // do nothing; children are updated after this fragment has stored its new state.
        if (v != visible) {
            visible = v
            log("onVisibilityChanged:$visible")
            onVisibilityChanged(visible)
            for (fragment in childFragmentManager.fragments) {
                // A parent turning invisible also flips resumed children whose own hint is still
                // true, because computeVisibility reads the parent hints; children that are not
                // resumed get no update here.
                if (fragment is LiveBaseFragment && fragment.isResumed) {
                    fragment.updateVisibility()
                }
            }
        }
    }

    // visible only if this fragment and all of its parents are visible to the user
    private fun computeVisibility(): Boolean {
        var v = userVisibleHint
        var parent: Fragment? = parentFragment
        // Example: own hint true, parent hint false, grandparent hint true gives true and false
        // and true, so the result is false.
        while (parent != null) {
            v = v and parent.userVisibleHint
            parent = parent.parentFragment
        }
        return v
    }

    @CallSuper
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (this.hidden != hidden) {
            // Sets visible straight from the hidden flag without checking parent hints, and
            // this.hidden is stored after the callback.
            visible = !hidden
            onVisibilityChanged(!hidden)
            this.hidden = hidden
        }
    }

    /**
     * Default does nothing; both the hint path and the hidden path call it with the new value.
     */
    protected open fun onVisibilityChanged(visible: Boolean) {

    }

    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also {
            viewCache = it
        }
        // On a miss, the lookup falls back to findViewById on the current view; a null result is
        // not cached, so it is tried again on the next call.
        return cache[id] ?: view?.findViewById<View>(id)?.also {
            cache[id] = it
        }
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the view hierarchy being destroyed, so the cache is emptied to
        // stop a later view from getting old instances.
        clearViewCache()
    }
}
