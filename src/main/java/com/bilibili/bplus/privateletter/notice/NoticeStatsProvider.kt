/*
 * Declares builders that turn a NoticeEntity into a tracking pair of a string and a string map,
 * one builder each for reply, at, like, dm, system and video notices.
 */
package com.bilibili.bplus.privateletter.notice

import com.bilibili.bplus.privateletter.model.NoticeEntity

interface NoticeStatsProvider {
    fun buildReplyTrackParams(noticeEntity: NoticeEntity): Pair<String,Map<String, String>>
    fun buildAtTrackParams(noticeEntity: NoticeEntity): Pair<String,Map<String, String>>
    fun buildLikeTrackParams(noticeEntity: NoticeEntity): Pair<String,Map<String, String>>
    fun buildDmTrackParams(noticeEntity: NoticeEntity): Pair<String,Map<String, String>>
    fun buildSystemTrackParams(noticeEntity: NoticeEntity): Pair<String,Map<String, String>>
    fun buildVideoTrackParams(noticeEntity: NoticeEntity): Pair<String,Map<String, String>>
}
