/*
 * Lays out the prop stream overlay of the vertical live room using fixed margins. The stream
 * layout gets 210 dp at the top, and the switcher container gets 60 dp at the bottom. Construction
 * runs only the base setup chain and registers no observers of its own.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.propstream

import android.view.View
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.DensityUtils2
import app.ResourceIds2
import com.bilibili.norraria.videoliveplayer.ui.roomv3.LiveRoomActivityV3
import com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.base.LiveBasePropStreamView
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg

class LiveVerticalPropStreamView(activity: LiveRoomActivityV3) : LiveBasePropStreamView(activity) {
    private var topMargin = 0
    private var bottomMargin = 0

    init {
        initView()
        initLayout()
        initObserver()
    }

    override fun getLogTag(): String {
        return "LiveVerticalPropStreamView"
    }

    override fun getContainerView(): ViewGroup {
        return activity.findViewById(ResourceIds2.Id.propStream_container)
    }

    override fun updateLayoutParams() {
        // The changes are posted to propStreamLayout's message queue, and they are skipped when
        // that layout is null. Both casts throw if the params are null or of another type.
        propStreamLayout?.post {
            val streamLp = propStreamLayout?.layoutParams as FrameLayout.LayoutParams
            val switchContainerLp = switcherContainer?.layoutParams as ViewGroup.MarginLayoutParams
            switcher?.visibility = View.VISIBLE
            switchContainerLp.bottomMargin = this.bottomMargin
            switcherContainer?.requestLayout()
            streamLp.topMargin = this.topMargin
            propStreamLayout?.requestLayout()
        }
    }

    override fun calculateMargins() {
        val context = mContainer.context
        if (context != null) {
            this.topMargin = DensityUtils2.dipToPx(context, 210.0f)
            this.bottomMargin = DensityUtils2.dipToPx(context, 60.0f)
        }
    }

    override fun bindInteraction(msg: LatiaoMsg) {
        super.bindInteraction(msg)
        // The switcher text is updated in every mode except vertical fullscreen. In vertical
        // fullscreen it is updated only when hideDanmakuData is true.
        if (rootViewModel.roomData.screenMode.value != PlayerScreenMode.VERTICAL_FULLSCREEN || propStreamViewModel.hideDanmakuData.value) {
            switcher?.alpha = 1.0f
            switcher?.setText(msg.buildFullText())
        }
    }
}
