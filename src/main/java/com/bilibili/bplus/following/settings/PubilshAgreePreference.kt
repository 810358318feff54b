/*
 * A settings preference that, on tap, reads a URL from remote configuration under a fixed key and
 * opens it as a web page.
 */
package com.bilibili.bplus.following.settings

import android.content.Context
import android.net.Uri
import android.support.v7.preference.Preference
import android.util.AttributeSet
import app.player.CardRouter
import app.player.RemoteConfig

class PubilshAgreePreference : Preference {
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?) : super(context)

    override fun onClick() {
        // The base click handling runs first, so any listener or intent set on the preference
        // still fires whether or not a URL opens.
        super.onClick()

        val remoteConfigRuntime = RemoteConfig.getInstance()
        val url = remoteConfigRuntime.getString("dynamic_specification_setting_entrance_url")
        // A null or empty value skips navigation, so an unset key leaves only the base click
        // behaviour.
        if (url != null && url.isNotEmpty()) {
            CardRouter.openWeb(context, Uri.parse(url), 0)
        }
    }
}
