/*
 * Positions the prop stream overlay of the regular live room and shows or hides it for each player
 * screen mode. Construction runs the base setup chain (initView, initLayout, initObserver) and
 * then observes two values. A screen mode change reapplies the layout after a delay. A change in
 * whether the interaction page is selected posts a SelectedEvent and works out the visibility
 * again. updateLayoutParams reads the margin fields that calculateMargins fills, so those margins
 * stay zero until calculateMargins has run.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.propstream

import android.arch.lifecycle.Observer
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.AspectRatioUtils
import app.player.DensityUtils2
import app.ResourceIds2
import app.player.StatusBarUtils
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.SelectedEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.postEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.base.LiveBasePropStreamView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg

class LiveNormalPropStreamView(activity: LiveRoomActivityV3) : LiveBasePropStreamView(activity) {
    /**
     * Zero means the scaled screen size has not been computed yet.
     */
    private var cachedScreenSize = 0
    private var thumbTopMargin = 0
    private var landscapeTopMargin = 0
    private var verticalTopMargin = 0
    private var landscapeSmallTopMargin = 0
    private var bottomMargin = 0

    init {
        initView()
        initLayout()
        initObserver()
        rootViewModel.roomData.screenMode.observe(activity, "LiveNormalPropStreamView", Observer<PlayerScreenMode> { mode ->
            if (mode != null) {
                this.applyScreenModeLayout()
            }
        })
        propStreamViewModel.selectedInteractionPage.observe(activity, "LiveNormalPropStreamView", Observer<Boolean> { isSelect ->
            if (isSelect != null) {
                propStreamViewModel.postEvent(SelectedEvent(isSelect))
                this.updateStreamState()
                // Leaving the interaction page clears the enter-room layout.
                if (!isSelect) {
                    enterRoomLayout?.reset()
                }
            }
        })
    }

    override fun getLogTag(): String {
        return "LiveNormalPropStreamView"
    }

    override fun getContainerView(): ViewGroup {
        return activity.findViewById(ResourceIds2.Id.prop_stream_container)
    }

    override fun updateLayoutParams() {
        // The stream container must sit inside a FrameLayout, or this cast throws.
        val streamContainer = mContainer.layoutParams as FrameLayout.LayoutParams
        val topContainer = switcherContainer?.layoutParams as ViewGroup.MarginLayoutParams?
        when (getScreenMode(this)) {
            // Thumb mode hides the switcher and places the stream thumbTopMargin down, below the
            // scaled screen size. The switcher container's top margin is not changed in this mode.
            PlayerScreenMode.VERTICAL_THUMB -> {
                switcher?.visibility = View.GONE
                topContainer?.bottomMargin = this.bottomMargin
                switcherContainer?.layoutParams = topContainer
                switcherContainer?.requestLayout()
                streamContainer.topMargin = this.thumbTopMargin
                mContainer.layoutParams = streamContainer
                mContainer.requestLayout()
            }
            // Landscape mode shows the switcher and gives its container the small top margin, as
            // well as the shared bottom margin.
            PlayerScreenMode.LANDSCAPE -> {
                switcher?.visibility = View.VISIBLE
                topContainer?.bottomMargin = this.bottomMargin
                topContainer?.topMargin = this.landscapeSmallTopMargin
                switcherContainer?.layoutParams = topContainer
                switcherContainer?.requestLayout()
                streamContainer.topMargin = this.landscapeTopMargin
                mContainer.layoutParams = streamContainer
                mContainer.requestLayout()
            }
            else -> {
            }
        }
    }

    override fun calculateMargins() {
        val context = mContainer.context
        // A null context keeps the earlier values, which start at zero.
        if (context != null) {
            // Example: on a device where dipToPx(6) returns 18, verticalTopMargin is (18*8.5)=153,
            // landscapeTopMargin is 279, bottomMargin is 162 and landscapeSmallTopMargin is 36.
            // thumbTopMargin is then dipToPx(24), which is 72 on that device, plus the cached
            // scaled size.
            val value = DensityUtils2.dipToPx(context, 6.0f)
            val screenHeight = getCachedScreenSize()
            this.thumbTopMargin = DensityUtils2.dipToPx(context, 24.0f) + screenHeight
            this.verticalTopMargin = (value * 8.5).toInt()
            this.landscapeTopMargin = (value * 15.5).toInt()
            this.bottomMargin = value * 9
            this.landscapeSmallTopMargin = value * 2
        }
    }

    override fun bindInteraction(msg: LatiaoMsg) {
        super.bindInteraction(msg)
        val activityMode = getScreenMode(this)
        // In vertical thumb mode the switcher text is not updated.
        if (activityMode != PlayerScreenMode.VERTICAL_THUMB) {
            switcher?.alpha = 1.0f
            switcher?.setText(msg.buildFullText())
        }
    }

    private fun applyScreenModeLayout() {
        if (getScreenMode(this) == PlayerScreenMode.VERTICAL_THUMB) {
            switcher?.visibility = View.GONE
        } else {
            switcher?.visibility = View.VISIBLE
        }
        // The enter-room layout is reset at once, while the layout and visibility updates below
        // run 200 ms later.
        enterRoomLayout?.reset()
        // Nothing is scheduled when propStreamLayout is null.
        propStreamLayout?.postDelayed({
            this.updateLayoutParams()
            this.updateStreamState()
        }, 200)
    }

    private fun updateStreamState() {
        val mode = getScreenMode(this)
        val playerLandscape = LiveEventReporter.isLandscape(mode)
        // The stream is shown in any landscape mode, or in vertical thumb mode while the
        // interaction page is selected. It is hidden in every other case.
        if (playerLandscape || (propStreamViewModel.selectedInteractionPage.value && mode == PlayerScreenMode.VERTICAL_THUMB)) {
            showPropStream()
        } else {
            hidePropStream()
        }
    }

    private fun getCachedScreenSize(): Int {
        // The size is computed once from the real screen width and height. A result of 0 is
        // computed again on the next call.
        if (this.cachedScreenSize == 0) {
            val screenSize = StatusBarUtils.getRealScreenSize(activity)
            this.cachedScreenSize = AspectRatioUtils.computeScaledSize(screenSize.x, screenSize.y)
        }
        return this.cachedScreenSize
    }

    companion object
}
