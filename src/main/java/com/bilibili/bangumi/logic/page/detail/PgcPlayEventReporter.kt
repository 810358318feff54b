/*
 * Reports user actions on the play page through InfoEyesReporter. Every method except
 * reportReplyTabShow builds one PgcClickEvent with pageId "pgc_play" and an event id that is fixed
 * or passed in. reportReplyTabShow sends a ClickArgsEvent of type "show" instead. Fields a method
 * does not pass keep the event class's defaults.
 */
package com.bilibili.bangumi.logic.page.detail

import app.player.ClickArgsEvent
import app.player.InfoEyesReporter
import app.player.PgcClickEvent
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason

object PgcPlayEventReporter {

    /**
     * index is sent as the orderId string, so index 2 becomes "2", together with the music entry's
     * title.
     */
    fun reportMusicClick(seasonId: String, music: BangumiUniformSeason.MusicMenu, index: Int) {
        InfoEyesReporter.send(PgcClickEvent(
            pageId = "pgc_play",
            eventId = "click_music",
            seasonId = seasonId,
            orderId = index.toString(),
            title = music.title
        ))
    }

    fun reportMusicMore(seasonId: String) {
        InfoEyesReporter.send(PgcClickEvent(
            pageId = "pgc_play",
            eventId = "click_music_more",
            seasonId = seasonId
        ))
    }

    fun reportUpClick(seasonId: String, title: String, uperMid: String) {
        InfoEyesReporter.send(PgcClickEvent(
            pageId = "pgc_play",
            eventId = "up",
            seasonId = seasonId,
            title = title,
            uperMid = uperMid
        ))
    }

    fun reportFollowUp(isFollowing: Boolean, seasonId: String, title: String, uperMid: String) {
        // A true isFollowing reports "unfollow_up" and false reports "follow_up"; the other fields
        // are the same in both cases.
        val eventId = if (isFollowing) "unfollow_up" else "follow_up"
        InfoEyesReporter.send(PgcClickEvent(
            pageId = "pgc_play",
            eventId = eventId,
            seasonId = seasonId,
            title = title,
            uperMid = uperMid
        ))
    }

    fun reportCommentClick() {
        InfoEyesReporter.send(PgcClickEvent(
            pageId = "pgc_play",
            eventId = "click_comment"
        ))
    }

    fun reportReplyTabShow() {
        InfoEyesReporter.send(ClickArgsEvent(
            eventId = "reply_tab_show",
            eventType = "show"
        ))
    }

    fun reportRecommendShow(seasonId: String, title: String) {
        InfoEyesReporter.send(PgcClickEvent(
            pageId = "pgc_play",
            eventId = "recommend_in_play",
            seasonId = seasonId,
            title = title
        ))
    }

    @JvmStatic
    fun reportCoinClick() {
        InfoEyesReporter.send(PgcClickEvent(
            pageId = "pgc_play",
            eventId = "click_coin",
            locId = "0"
        ))
    }

    /**
     * Generic entry point for any event id on the play page, sent with no season, title or
     * uploader attached.
     */
    @JvmStatic
    fun reportEvent(eventId: String) {
        InfoEyesReporter.send(PgcClickEvent(
            pageId = "pgc_play",
            eventId = eventId
        ))
    }
}
