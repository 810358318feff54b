/*
 * Reacts to connectivity broadcasts by calling connectAll on the SocketManager once a network is
 * available; createIntentFilter builds the matching filter.
 */
package com.bilibili.norraria.danmaku.sockets

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.text.TextUtils

import app.player.NetworkUtils2 as NetworkUtils

import com.bilibili.norraria.danmaku.global.SocketManager

import tv.danmaku.android.log.BLog

class NetworkChangeReceiver(private val manager: SocketManager) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        //是否有网络
        if (TextUtils.equals(ConnectivityManager.CONNECTIVITY_ACTION, action) && isNetworkAvailable(context)) {
            BLog.i("NetworkSocketReceiver", "onReceive network available")
            manager.connectAll()
        }
    }

    /**
     * 检查网络是否可用
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context yields false before the active network info is looked up.
        return context != null && NetworkUtils.isNetworkAvailable(NetworkUtils.getActiveNetworkInfo(context))
    }

    /**
     * The filter admits only CONNECTIVITY_ACTION, matching the action check in onReceive.
     */
    fun createIntentFilter(): IntentFilter {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        return intentFilter
    }

    companion object
}
