/*
 * Helpers for the playlist and media screens. They compare the logged-in account's mid with an
 * owner's mid, send logged-out users to the login route, and tint icons and text. They also read
 * the auto-play preference. The account checks all read BiliAccount for the given context.
 */
package com.bilibili.multitypeplayer.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.widget.ImageView
import app.R
import app.player.ThemeUtils
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.router.Router
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.multitypeplayer.api.MultitypeMedia
import com.bilibili.multitypeplayer.api.MultitypePlaylist
import com.bilibili.xpref.XprefManager

object MultitypeViewHelper {

    fun isPlaylistOwner(context: Context, media: MultitypePlaylist.Info?): Boolean {
        if (media == null) return false
        val mid = getPlaylistOwnerMid(media)
        return BiliAccount.get(context).mid == mid
    }

    fun isMediaOwner(context: Context, media: MultitypeMedia?): Boolean {
        // A media item without an upper counts as not owned by the current account.
        val owner = media?.upper ?: return false
        return BiliAccount.get(context).mid == owner.mid
    }

    private fun getPlaylistOwnerMid(media: MultitypePlaylist.Info?): Long {
        return media?.mid ?: 0
    }

    fun checkLogin(context: Context): Boolean {
        // When logged out, it opens the login route as a side effect and returns false, so callers
        // can stop the action they were about to take.
        return if (BiliAccount.get(context).isLoggedIn) true else run {
            Router.global().with(context).instance<Any>("activity://main/login/")
            false
        }
    }

    fun getTintedDrawable(
        context: Context,
        @DrawableRes res: Int,
        @ColorRes color: Int
    ): Drawable? {
        // The drawable is loaded from resources and handed with the color resource id to
        // ThemeUtils, whose result is returned.
        return ThemeUtils.tintDrawable(context, context.resources.getDrawable(res), color)
    }

    fun setTintedImage(
        context: Context,
        iv: ImageView,
        @DrawableRes res: Int,
        highLight: Boolean
    ) {
        // Highlighted items use R.color.pink and the rest use the playlist media title color.
        // setTextTint picks from the same pair, so a highlighted icon and its text match.
        val tintColor =
            if (highLight) R.color.pink else R.color.music_playlist_media_title
        iv.setImageDrawable(getTintedDrawable(context, res, tintColor))
    }

    fun setTextTint(context: Context, textView: TintTextView, highLight: Boolean) {
        val tintColor =
            if (highLight) R.color.pink else R.color.music_playlist_media_title

        textView.setTextColor(ContextCompat.getColor(context, tintColor))
    }

    fun isAutoPlayEnabled(context: Context?): Boolean {
        // A null context and a missing preference both read as auto-play off. The key comes from a
        // string resource and is looked up in the "bili_main_settings_preferences" file.
        if (context == null) return false
        return context.let {
            XprefManager.getSharedPreferences(it, "bili_main_settings_preferences")
                .getBoolean(it.getString(R.string.music_pref_key_auto_play), false)
        }
    }
}
