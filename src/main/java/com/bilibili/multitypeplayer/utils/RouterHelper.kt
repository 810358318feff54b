/*
 * Wraps router calls for actions handled outside this module: sending a report key, reading and
 * writing the Wi-Fi-only audio setting, reading the audio quality, and opening the free-data
 * service page. Results come back untyped and are cast to Boolean, AudioQuality or Intent. The
 * registered action must return that type, or the cast throws.
 */
package com.bilibili.multitypeplayer.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.bilibili.base.BiliContext
import com.bilibili.lib.router.Router
import com.bilibili.multitypeplayer.api.audio.AudioQuality

object RouterHelper {
    private val targetKey= "freedata.bundle.key.invoke.target"
    fun reportBugly(key: String?) {
        // A null key sends nothing.
        if (key != null) {
            val bundle = Bundle()
            bundle.putString("bugly_key", key)
            Router.global().with(BiliContext.application())
                .withExtras(bundle)
                .instance<Any>("action://multitype-player/audio/bugly")
        }
    }

    fun isAudioWifiOnly(context: Context): Boolean {
        return Router.global().with(context).call("action://multitype-player/audio/wifi") as Boolean
    }

    fun setAudioWifiOnly(context: Context, isOnly: Boolean): Boolean {
        val bundle = Bundle()
        // Uses the same route as isAudioWifiOnly and differs only by the play_wifi_key extra in
        // the bundle. The returned Boolean comes from the action.
        bundle.putBoolean("play_wifi_key", isOnly)
        return Router.global().with(context).withExtras(bundle)
            .call("action://multitype-player/audio/wifi") as Boolean
    }

    fun getAudioQuality(): AudioQuality {
        return Router.global().with(BiliContext.application())
            .call("action://multitype-player/quality/change") as AudioQuality
    }

    /**
     * 打开免流服务首页
     */
    fun openFreeDataService(context: Context, command: String) {
        val bundle = Bundle()
        // An empty command leaves the target key out, so the route gets an empty bundle.
        if (!TextUtils.isEmpty(command)) {
            bundle.putString(targetKey,command);
        }
        val intent = Router.global().createRoute("action://main/free-data-service").
                setContext(context).addExtras(bundle).execute<Any>() as Intent
        context.startActivity(intent)
    }
}
