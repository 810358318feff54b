package com.bilibili.bilienv

import android.content.Context

/** What a switch row of the debug tools turns on or off. */
interface EnvSwitchHandler {
    fun isEnabled(context: Context): Boolean

    fun setEnabled(context: Context, enabled: Boolean)
}
