/*
 * Reports playlist, playback-page, space and danmaku-answer analytics events to EventReporter2
 * through one shared builder object. Every report method runs the same chain: setEvent names the
 * event and clears the parameters, addParam adds string key/value pairs, and send hands the result
 * to EventReporter2. Booleans become "1"/"0" strings, and resource type ints become labels through
 * AudioFlags before they are added. Several methods send nothing when their input maps to no
 * label, such as an unknown share channel or a resource type that matches neither AudioFlags
 * check.
 */
package com.bilibili.multitypeplayer.utils

import android.content.Context
import app.player.EventReporter2
import com.bilibili.lib.account.BiliAccount

/**
 * 播单的上报
 */
object PlaylistReporter {
    /**
     * The five manage methods share one event and differ only in the manage value, "1" through
     * "5".
     */
    fun reportManageOne() {
        PlaylistEventBuilder
                .setEvent("playlist.playlist-detail.PLmanage-more.*.click")
                .addParam("manage", "1")
                .send()
    }

    fun reportManageTwo() {
        PlaylistEventBuilder
                .setEvent("playlist.playlist-detail.PLmanage-more.*.click")
                .addParam("manage", "2")
                .send()
    }

    fun reportManageThree() {
        PlaylistEventBuilder
                .setEvent("playlist.playlist-detail.PLmanage-more.*.click")
                .addParam("manage", "3")
                .send()
    }

    fun reportManageFour() {
        PlaylistEventBuilder
                .setEvent("playlist.playlist-detail.PLmanage-more.*.click")
                .addParam("manage", "4")
                .send()
    }

    fun reportManageFive() {
        PlaylistEventBuilder
                .setEvent("playlist.playlist-detail.PLmanage-more.*.click")
                .addParam("manage", "5")
                .send()
    }

    /**
     * The sort value is passed through as its decimal string, so a sort of 3 becomes manage="3".
     */
    fun reportSortPlaylist(sort: Int) {
        PlaylistEventBuilder
                .setEvent("playlist.sort-playlist.0.0.click")
                .addParam("manage", sort.toString())
                .send()
    }

    fun reportPlaylistBarClick() {
        PlaylistEventBuilder
                .setEvent("playlist.playlist-video-detail.playlist-bar.0.click")
                .send()
    }

    fun reportPlaylistBarStatus(state: Boolean) {
        // true reports status="1", false reports status="0".
        val status = if (state) 1 else 0
        PlaylistEventBuilder
                .setEvent("playlist.playlist-video-detail.playlist-bar.1.click")
                .addParam("status", status.toString())
                .send()
    }

    /**
     * 收 / 藏事件
     *
     * @param favorite false：未收藏，true：已收藏
     */
    fun reportPlaylistFavorite(favorite: Boolean) {
        val status = if (favorite) 1 else 0
        PlaylistEventBuilder
                .setEvent("playlist.playlist-video-detail.playlist-bar.2.click")
                .addParam("favorite_status", status.toString())
                .send()
    }

    /**
     * channel is turned into a numeric code by shareChannelCode and added under channelKey; for
     * example, channel "QQ" adds channelKey="2". A null or unlisted channel yields null, so no
     * event is sent at all.
     */
    fun reportEvent(event: String, channel: String?, channelKey: String) {
        val shareChannelCode = shareChannelCode(channel)
        if (shareChannelCode != null && shareChannelCode.isNotEmpty()) {
            PlaylistEventBuilder
                    .setEvent(event)
                    .addParam(channelKey, shareChannelCode)
                    .send()
        }
    }

    /**
     * 卡片管理--收藏
     */
    fun reportResourceMoreFavorite(type: Boolean) {
        val status = if (type) 1 else 0
        PlaylistEventBuilder
                .setEvent("playlist.playlist-video-detail.resource-more.1.click")
                .addParam("favorite_status", status.toString())
                .send()
    }

    /**
     * 卡片管理--查看详情
     */
    fun reportResourceMore(type: Int) {
        // A type that neither AudioFlags check accepts leaves the label empty, and an empty label
        // skips the report below.
        val resourceType = if (AudioFlags.isAudioType(type)) "video_detail"
        else if (AudioFlags.isVideoType(type)) "music_detail"
        else ""
        if (resourceType.isNotEmpty()) {
            PlaylistEventBuilder
                    .setEvent("playlist.playlist-video-detail.resource-more.2.click")
                    .addParam("resource_type", resourceType)
                    .send()
        }
    }

    /**
     * 卡片列表点击【手动播放，自动切换下一个资源】
     *
     * @param state 是否自动切换
     */
    fun reportResourceList(state: Boolean, resourceType: Int, creator: Boolean,
                           playListId: Long, currentId: Long, resource_sum: Int,
                           order: Int) {
        // state picks between the auto-switch event and the manual click event; the remaining
        // parameters are identical for both.
        val event = if (state)
            "playlist.playlist-video-detail.resource-list.auto.click"
        else
            "playlist.playlist-video-detail.resource-list.0.click"
        // This is the same AudioFlags check as above: an unmatched resourceType gives an empty
        // label, and then nothing is sent.
        val type = if (AudioFlags.isAudioType(resourceType)) "video"
        else if (AudioFlags.isVideoType(resourceType)) "music"
        else ""
        // creator=true reports visitor_status="creator", otherwise "guest".
        val visitorType = if (creator) "creator" else "guest"
        if (type.isNotEmpty()) {
            PlaylistEventBuilder
                    .setEvent(event)
                    .addParam("resource_type", type)
                    .addParam("visitor_status", visitorType)
                    .addParam("playlist_id", playListId.toString())
                    .addParam("resource_id", currentId.toString())
                    .addParam("resource_sum", resource_sum.toString())
                    .addParam("order", order.toString())
                    .send()
        }
    }

    /**
     * 卡片列表--切换排序
     */
    fun reportResourceOrder(state: Boolean) {
        // true sends order="1", false sends order="0".
        val order = if (state) "1" else "0"
        PlaylistEventBuilder
                .setEvent("playlist.playlist-video-detail.resource-list.1.click")
                .addParam("order", order)
                .send()
    }

    /**
     * 更多功能
     */
    fun reportPlaylistMore() {
        PlaylistEventBuilder
                .setEvent("playlist.playlist-video-detail.playlist-more.2.click")
                .send()
    }

    /**
     * 免流量显示
     */
    fun reportMusicFreeflowShow() {
        PlaylistEventBuilder
                .setEvent("music.audio.network-layer-freeflow.0.show")
                .send()
    }

    /**
     * 免流量点击
     */
    fun reportMusicFreeflowClick() {
        PlaylistEventBuilder
                .setEvent("music.audio.network-layer-freeflow.0.click")
                .send()
    }

    /**
     * 播放页内容展示
     *
     * @param type 资源类型
     * @param enable 状态：0 为关闭，1 为开启
     */
    fun reportPlayPageContent(type: Int, enable: Boolean) {
        // The status string comes from enable, but the report is dropped whatever enable is when
        // the type matches neither AudioFlags check.
        val status = if (enable) "1" else "0"
        val resourceType = if (AudioFlags.isAudioType(type)) "video"
        else if (AudioFlags.isVideoType(type)) "music"
        else ""
        if (resourceType.isNotEmpty()) {
            PlaylistEventBuilder
                    .setEvent("playlist.playlist-video-detail.playpage-content-value.0.click")
                    .addParam("status", status)
                    .addParam("resource_type", resourceType)
                    .send()
        }
    }

    /**
     * All three values are forwarded unchanged as strings; no checks are made on them.
     */
    fun reportNewFolderClick(createStatus: String, playlistType: String, playlistId: String) {
        PlaylistEventBuilder
                .setEvent("playlist.manage-playlist.batch-favorite.new-folder.click")
                .addParam("create_status", createStatus)
                .addParam("playlist_type", playlistType)
                .addParam("playlist_id", playlistId)
                .send()
    }

    /**
     * 管理播单 - 批量收藏
     *
     * @param selectNum #已选中卡片个数
     */
    fun reportBatchFavorite(targetPlaylistType: String, targetPlaylistId: String, playlistType: String, playlistId: String, selectNum: Int) {
        // Reports both the source and target playlist ids and types, plus the selection count as a
        // decimal string.
        PlaylistEventBuilder
                .setEvent("playlist.manage-playlist.batch-favorite.myfoundpl.click")
                .addParam("playlist_id", playlistId)
                .addParam("playlist_type", playlistType)
                .addParam("target_playlist_id", targetPlaylistId)
                .addParam("target_playlist_type", targetPlaylistType)
                .addParam("select_num", selectNum.toString())
                .send()
    }

    /**
     * 上报空间点击详情
     */
    fun reportSpaceContribution(event: String, context: Context, upId: Long, sourceId: Long) {
        // login is "1" when the account is logged in, else "0".
        val login = if (BiliAccount.get(context).isLoggedIn) "1" else "0"
        // state is "1" when the current account's mid equals upId, else "2"; for example, mid 100
        // with upId 100 gives "1", and with upId 200 gives "2".
        val property = if (BiliAccount.get(context).mid == upId) "1" else "2"
        val parameterBuilder = PlaylistEventBuilder
                .setEvent(event)
                .addParam("login", login)
                .addParam("state", property)
                .addParam("up_mid", upId.toString())
        // Only the audio content click event carries the extra content parameter with sourceId;
        // other events ignore sourceId.
        if (event == "main.space-contribution.audio.content.click") {
            parameterBuilder.addParam("content", sourceId.toString())
        }
        parameterBuilder.send()
    }

    fun reportDmAnswer(state: String) {
        PlaylistEventBuilder
                .setEvent("community.ugc-video-detail.dm-send.answer.click")
                .addParam("state", state)
                .send()
    }

    /**
     * 分享渠道ID
     * biliDynamic - 1
     * QQ - 2
     * QZONE - 3
     * WEIXIN - 4
     * WEIXIN_MONMENT - 5
     * SINA - 6
     * COPY - 7
     */
    private fun shareChannelCode(channel: String?): String? {
        // Matching is exact and case-sensitive, so "qq" returns null and the caller sends nothing.
        return when (channel) {
            "biliDynamic" -> "1"
            "QQ" -> "2"
            "QZONE" -> "3"
            "WEIXIN" -> "4"
            "WEIXIN_MONMENT" -> "5"
            "SINA" -> "6"
            "COPY" -> "7"
            else -> null
        }
    }

    /**
     * This is a single shared builder instance whose fields persist between calls. A chain must
     * therefore begin with setEvent, which clears the previous parameters, and each chain should
     * reach send before another chain starts.
     */
    object PlaylistEventBuilder {
        private var eventName: String? = null
        private var params = HashMap<String, String>(2)

        fun setEvent(event: String): PlaylistEventBuilder {
            eventName = event
            params = HashMap(2)
            return this
        }

        /**
         * Without a prior setEvent nothing is sent. An empty parameter map uses the two-argument
         * report overload; otherwise the map is passed along.
         */
        fun send() {
            eventName?.let {
                if (params.size == 0) {
                    EventReporter2.report(false, it)
                } else {
                    EventReporter2.report(false, it, params)
                }
            }
        }

        /**
         * A repeated key overwrites the earlier value, so only the last value for a key is sent.
         */
        fun addParam(key: String, value: String): PlaylistEventBuilder {
            params[key] = value
            return this
        }
    }
}
