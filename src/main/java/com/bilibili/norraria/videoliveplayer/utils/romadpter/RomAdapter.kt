/*
 * Contract for querying navigation bar presence and height for an activity.
 */
package com.bilibili.norraria.videoliveplayer.utils.romadpter

import android.app.Activity

interface RomAdapter {

    fun hasNavigationBar(activity: Activity): Boolean

    fun getNavigationBarHeight(activity: Activity): Int
}
