/*
 * Forwards every received broadcast to the registry, which applies key changes reported by other
 * processes to open preference instances.
 */
package com.bilibili.lib.blkv.internal.sp

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class ChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        SharedPreferencesRegistry.dispatchRemoteUpdate(context!!, intent!!)
    }
}
