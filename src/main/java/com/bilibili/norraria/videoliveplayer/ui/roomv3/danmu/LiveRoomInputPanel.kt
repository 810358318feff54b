package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.R
import app.player.LiveRoomRoutes
import app.player.ToastHelper
import com.bilibili.bililive.videoliveplayer.ui.roomv3.user.LiveRoomUserViewModel
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomNewFansMedal
import com.bilibili.norraria.videoliveplayer.ui.LiveEventReporter
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.getScreenMode
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.view.LiveRoomDialogFragment
import com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu.danmusetting.LiveDanmuAttachPanel
import com.bilibili.norraria.videoliveplayer.ui.widget.InputMethodPanelLayout

/**
 * The room's danmaku input, opened by the player (LiveRoomPlayerHelper.showInputPanel): an input
 * bar in an InputMethodPanelLayout. Send hands the text to the user view model's sendLiveDanmaku
 * (its checks, the request, the captcha); the panel closes once the server takes the danmaku.
 * The tag names the panel that opens with it ("panel_input": the keyboard); the new fans medal
 * that a "panel_medal" open carries is kept for the medal panel. Above the text, the danmaku
 * setting (LiveDanmuAttachPanel) shows the room's modes and colours.
 */
class LiveRoomInputPanel : LiveRoomDialogFragment() {
    private var newFansMedal: NorraRiaRoomNewFansMedal? = null

    fun setNewFansMedal(medal: NorraRiaRoomNewFansMedal?) {
        newFansMedal = medal
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val panel = InputMethodPanelLayout(inflater.context)
        val bar = inflater.inflate(R.layout.bili_app_live_room_input_bar, panel, false)
        panel.addInputLayout(bar)
        panel.initialize(LiveEventReporter.isLandscape(getScreenMode(rootViewModel)))
        val userViewModel = rootViewModel.getViewModel<LiveRoomUserViewModel>()
        val input = bar.findViewById<EditText>(R.id.input)
        bar.findViewById<View>(R.id.send).setOnClickListener {
            userViewModel.sendLiveDanmaku(input.text.toString())
        }
        userViewModel.sendDanmakuResult.observe(this, "LiveRoomInputPanel", Observer {
            if (it != null) {
                input.setText("")
                dismissAllowingStateLoss()
            }
        })
        // The danmaku setting above the text: its modes and colours come from the room's config,
        // a choice is saved through the user view model and sent with the next danmaku.
        val attachPanel = LiveDanmuAttachPanel(object : LiveDanmuAttachPanel.PanelListener {
            override fun onColorCountChanged(colorCount: Int) = panel.setPanelRows(colorCount)

            override fun onColorSelected(value: Int, checked: Boolean) = userViewModel.setDanmakuColor(value, checked)

            override fun onModeSelected(mode: Int) = userViewModel.setDanmakuMode(mode)

            override fun onJumpUrlClicked(jumpUrl: String) = LiveRoomRoutes.openUri(inflater.context, jumpUrl)

            override fun onModeTipChanged(tip: String) = ToastHelper.showShort(inflater.context, tip)
        })
        attachPanel.show(bar, getScreenMode(rootViewModel))
        userViewModel.updateDanmuConfig.observe(this, "LiveRoomInputPanel", Observer {
            if (it != null) attachPanel.setConfig(it)
        })
        userViewModel.loadDanmuConfig()
        if (arguments?.getString("panel_tag") == "panel_input") {
            panel.post(InputPanelRunnable(panel))
        }
        return panel
    }

    companion object {
        @JvmStatic
        fun create(panelTag: String): LiveRoomInputPanel = LiveRoomInputPanel().apply {
            arguments = Bundle().apply { putString("panel_tag", panelTag) }
        }
    }
}
