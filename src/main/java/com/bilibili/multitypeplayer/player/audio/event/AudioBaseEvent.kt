/*
 * Defines popup window types the audio player can request, each carrying a changeable priority.
 */
package com.bilibili.multitypeplayer.player.audio.event

object AudioBaseEvent {

    enum class DemandPopupWindows(var priority: Int) {
        Settings(3000),
        SleepModeTimePicker(3000),
        SleepMode(8000),
    }

}
