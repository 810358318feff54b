/*
 * Styles an already inflated medal panel, with no state of its own. It sets the fans-medal click
 * to open a page in the app. In VERTICAL_FULLSCREEN it recolors the divider, hides the panel lines
 * and clears the panel background. In night mode it dims one image to 80% alpha. Its click
 * listener replaces any fans-medal handler set before it.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.player.LiveRoomRoutes
import app.player.R
import app.player.ThemeManager
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.interaction.getColorRes

class MedalPanelStyler {
    fun applyStyle(parent: View, mode: PlayerScreenMode) {
        parent.findViewById<TextView>(R.id.fans_medal).setOnClickListener(FansMedalClickListener)

        if (mode == PlayerScreenMode.VERTICAL_FULLSCREEN) {
            parent.findViewById<View>(R.id.divider_line).setBackgroundColor(getColorRes(R.color.live_room_medal_panel_divider))
            parent.findViewById<View>(R.id.medal_panel_lines).visibility = View.GONE
            parent.findViewById<View>(R.id.medal_panel).setBackgroundColor(getColorRes(android.R.color.transparent))
        }

        if (ThemeManager.isNightMode()) {
            parent.findViewById<ImageView>(R.id.empty_33).alpha = 0.8f
        }
    }

    /**
     * One object instance serves every applyStyle call; unlike MedalPanel's handler it only opens
     * the page and sends no report.
     */
    private object FansMedalClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            LiveRoomRoutes.openUriInApp(v.context, "https://live.example/p/html/live-app-fansmedal/index.html")
        }
    }
}
