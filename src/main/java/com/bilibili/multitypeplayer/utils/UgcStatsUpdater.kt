/*
 * Copies the like count, play count and author name from socialize info into the player's current
 * play item. They are stored in the Chapter fields index, title and description. Nothing happens
 * unless the activity is a FragmentActivity and the info is non-null.
 */
package com.bilibili.multitypeplayer.utils

import android.app.Activity
import android.support.v4.app.FragmentActivity
import com.bilibili.multitypeplayer.api.SocializeInfo
import com.bilibili.multitypeplayer.domain.playpage.bean.MultitypeDetail
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideo
import tv.danmaku.biliplayer.viewmodel.PlayerUgcVideoViewModel

object UgcStatsUpdater {
    @JvmStatic
    fun updateUgcStats(activity: Activity?, detail: MultitypeDetail?) {
        // A null detail gives null info and a null author, so the next call changes nothing.
        val info = detail?.socializeInfo
        val author = detail?.upper?.name
        updateUgcStatsFromInfo(activity, info, author)
    }

    @JvmStatic
    fun updateUgcStatsFromInfo(activity: Activity?, info: SocializeInfo?, author: String?) {
        if (activity is FragmentActivity && info != null) {
            // Without a current play item a fresh Chapter is filled; otherwise the existing one is
            // edited in place.
            val chapter = if (PlayerUgcVideoViewModel.getCurrentPlayItem(activity) == null) {
                PlayerUgcVideo.Chapter()
            } else {
                PlayerUgcVideoViewModel.getCurrentPlayItem(activity)!!
            }
            chapter.index = info.thumb_up
            // A play count of 1500 is stored as the title "1500". A null author becomes an empty
            // description.
            chapter.title = info.play.toString()
            chapter.description = author ?: ""
            PlayerUgcVideoViewModel.setCurrentPlayItem(activity, chapter)
        }
    }
}
