/*
 * Keeps a stack of web panel fragments over the live room and shows or hides this view to match.
 * addWebFragment stores the screen mode, shows the view and commits an add into the activity's
 * web_fragment_container, with an enter animation picked from that mode. removeWebFragment commits
 * a remove with the matching exit animation and hides the view once no panel is tracked. Both only
 * act when the view's context is a FragmentActivity. The list keeps insertion order so that
 * handleBackPressed can pass Back to the newest panel.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.hybrid.panel

import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import app.player.ResourceIds6

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode

import java.util.LinkedList

import kotlin.jvm.JvmOverloads

import tv.danmaku.android.log.BLog

class LiveRoomWebFragmentContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val tag = "LiveRoomWebFragmentContainer"
    /**
     * Panels in the order they were added; the last element is the one that receives Back.
     */
    private val fragments = LinkedList<LiveRoomWebFragment>()
    /**
     * Mode of the most recent add; every removal reads it for its exit animation, even for a panel
     * that was added in another mode.
     */
    private var screenMode: PlayerScreenMode = PlayerScreenMode.VERTICAL_THUMB

    fun addWebFragment(webFragment: LiveRoomWebFragment, screenMode: PlayerScreenMode) {
        // Membership is LinkedList.contains, so adding a fragment that is already tracked does
        // nothing at all, not even the size log.
        if (!containsFragment(webFragment)) {
            //add fragment to container
            val context = context
            if (context is FragmentActivity) {
                this.screenMode = screenMode
                visibility = View.VISIBLE
                // The fragment is tracked only if the transaction builds without throwing, but the
                // mode and visibility set above stay applied either way.
                try {
                    addFragment(context, webFragment, screenMode)
                    fragments.addLast(webFragment)
                } catch (e: Exception) {
                    BLog.e(tag, "addWebFragment error", e)
                }

            }
            BLog.i(tag, "addWebFragment, fragment size:" + fragments.size)
        }
    }

    private fun addFragment(activity: FragmentActivity, fragment: LiveRoomWebFragment, screenMode1: PlayerScreenMode) {
        // When the host view is missing this only logs and returns, so the caller still records
        // the fragment.
        val viewById = activity.findViewById<View>(ResourceIds6.Id.web_fragment_container)
        if (viewById != null) {
            activity.supportFragmentManager.beginTransaction()
                .setCustomAnimations(getEnterAnimation(screenMode1), 0)
                .add(
                    ResourceIds6.Id.web_fragment_container,
                    fragment as Fragment
                )
                .commitAllowingStateLoss()
        } else {
            BLog.e(tag, "Not Found view of web_fragment_container")
        }

    }

    private fun getEnterAnimation(screenMode1: PlayerScreenMode): Int {
        var result = 0
        when (screenMode1) {
            // Portrait modes slide in from the bottom and landscape from the right; any other mode
            // returns 0, which means no enter animation.
            PlayerScreenMode.VERTICAL_THUMB, PlayerScreenMode.VERTICAL_FULLSCREEN -> result =
                    ResourceIds6.Anim.live_hybrid_webview_bottom_animation_in
            PlayerScreenMode.LANDSCAPE -> result =
                    ResourceIds6.Anim.live_hybrid_webview_right_animation_in
            else -> {
            }
        }
        return result
    }

    private fun containsFragment(fragment: LiveRoomWebFragment): Boolean {
        return fragments.contains(fragment)
    }

    fun removeWebFragment(webFragment: LiveRoomWebFragment) {
        //remove fragment from container
        val context = context
        if (context is FragmentActivity) {
            try {
                removeFragment(context, webFragment)
                fragments.remove(webFragment)
            } catch (e: Exception) {
                BLog.i(tag, "removeFragment error", e)
            }
        }
        // Runs even when removal was skipped or failed, so the view is hidden whenever the list is
        // empty.
        if (fragments.isEmpty()) {
            //如果没有fragment，隐藏掉view
            visibility = View.GONE
        }
        BLog.i(tag, "removeFragment, fragment count: " + fragments.size)
    }

    private fun removeFragment(activity: FragmentActivity, fragment: LiveRoomWebFragment) {
        activity.supportFragmentManager.beginTransaction()
            .setCustomAnimations(0, getExitAnimation(screenMode))
            .remove(fragment as Fragment)
            .commitAllowingStateLoss()
    }

    private fun getExitAnimation(screenMode1: PlayerScreenMode): Int {
        var result = 0
        when (screenMode1) {
            PlayerScreenMode.VERTICAL_THUMB, PlayerScreenMode.VERTICAL_FULLSCREEN -> result =
                    ResourceIds6.Anim.live_hybrid_webview_buttom_animation_out
            PlayerScreenMode.LANDSCAPE -> result =
                    ResourceIds6.Anim.live_hybrid_webview_right_animation_out
            else -> {
            }
        }
        return result
    }

    fun handleBackPressed(): Boolean {
        // Only the newest panel is told, and true is returned whenever any panel is tracked,
        // whatever that panel does with the event.
        if (!fragments.isEmpty()) {
            val fragment = fragments.last
            fragment.onBackPressed()
            return true
        }
        return false
    }
}
