/*
 * Shows web pages in a popup over the player. It listens for a web URL event, builds or reuses one
 * WebPanel and one PopupWindow, loads the URL and shows the popup through PlayerPopupHelper. The
 * popup is dismissed on the dismiss-all event, on a URL event without a string, on a screen mode
 * change, on playback completion and on release.
 */
package tv.danmaku.biliplayer.features.web

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.PopupWindow
import app.player.EventHub
import app.player.PlayerContext2
import tv.danmaku.biliplayer.basic.adapter.PlayerAdapter
import tv.danmaku.biliplayer.basic.adapter.PlayerScreenMode
import tv.danmaku.biliplayer.features.verticalplayer.PlayerPopupHelper
import tv.danmaku.ijk.media.player.IMediaPlayer

class WebViewAdapter(playerController: PlayerContext2) : PlayerAdapter(playerController), EventHub.EventListener {

    private var webViewPanelHolder: WebPanel? = null
    private var popupWindow: PopupWindow? = null
    override fun onAttached() {
        super.onAttached()
        registerEvent(this,
            "DemandPlayerEventWebUrl",
            "DemandPlayerEventDismissAllPopupWindow")
    }

    override fun onEvent(event: String?, vararg objects: Any) {
        if ("DemandPlayerEventWebUrl" == event) {
            // The first vararg must be a String URL; anything else is treated as a request to
            // close.
            if (objects.isNotEmpty() && objects[0] is String) {
                showPanel()
                webViewPanelHolder?.loadUrl(objects[0] as String)
            } else {
                dismiss()
            }
        } else if ("DemandPlayerEventDismissAllPopupWindow" == event) {
            dismiss()
        }
    }

    fun dismiss() {
        popupWindow?.dismiss()
    }

    private fun showPanel() {
        val activity = getActivity() ?: return
        val rootView = getRootView() ?: return

        // Created once and kept, so later URLs reuse the same panel.
        val webViewPanelHolder = webViewPanelHolder ?: WebPanel(this, activity).also {
            webViewPanelHolder = it
        }
        // The argument is true for every mode except LANDSCAPE, including a null mode.
        val view = webViewPanelHolder.inflateView(
            getCurrentScreenMode() != PlayerScreenMode.LANDSCAPE)

        val mode = getCurrentScreenMode()
        val popupWindow = popupWindow

        if (popupWindow == null) {
            // Created on the first show with a transparent background; later shows reuse it.
            this.popupWindow = PlayerPopupHelper.createPopupWindowWithView(mode, view)?.also {
                it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        } else {
            // Dismissing fires the listener set on the last show, which clears the old page before
            // onEvent loads the new URL.
            dismiss()
            popupWindow.contentView = view
        }
        postEvent("BasePlayerEventPopupWindow")
        // Set on every show, so any dismissal clears the panel's page.
        this.popupWindow?.setOnDismissListener {
            this.webViewPanelHolder?.clearPage()
        }
        PlayerPopupHelper.showPopupWindow((this.popupWindow)!!, mode, rootView)
    }

    override fun onRelease() {
        dismiss()
        // dismiss runs first, which clears the page through the listener, and then the panel is
        // released.
        webViewPanelHolder?.release()
        super.onRelease()
    }

    override fun onPlayerScreenModeChanged(oldMode: PlayerScreenMode?, newMode: PlayerScreenMode?) {
        dismiss()
    }

    override fun onCompletion(mp: IMediaPlayer?) {
        super.onCompletion(mp)
        dismiss()
    }
}
