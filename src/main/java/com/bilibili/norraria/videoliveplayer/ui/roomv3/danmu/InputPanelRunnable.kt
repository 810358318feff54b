/*
 * Each time it runs, asks the held InputMethodPanelLayout to take input focus.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import com.bilibili.norraria.videoliveplayer.ui.widget.InputMethodPanelLayout

class InputPanelRunnable(val panel: InputMethodPanelLayout) : Runnable {
    override fun run() {
        panel.requestInputFocus()
    }
}
