/*
 * Holds Int ids for feed card types. Each id is computed from its name with String.hashCode the
 * first time the object is used, so the same name always yields the same id. Only the non-private
 * ids can be read from outside the object.
 */
package com.bilibili.pegasus.card.base

// View type ids derived from the hash codes of the card type names.
object PegasusCardTypes {

    /**
     * String.hashCode is fixed by the Java specification: "av" gives 97 * 31 + 118 = 3125.
     */
    private val avHash = "av".hashCode()
    val playerHash = "player".hashCode()
    val playerLiveHash = "player_live".hashCode()
    val liveHash = "live".hashCode()
    private val bangumiHash = "bangumi".hashCode()
    val bangumiRcmdHash = "bangumi_rcmd".hashCode()
    private val adAvHash = "ad_av".hashCode()
    private val adWebHash = "ad_web".hashCode()
    val articleSHash = "article_s".hashCode()
    private val rankHash = "rank".hashCode()
    val loginHash = "login".hashCode()
    val bannerHash = "banner".hashCode()
    private val gameDownloadSHash = "game_download_s".hashCode()
    val convergeHash = "converge".hashCode()
    private val adWebSHash = "ad_web_s".hashCode()
    private val specialHash = "special".hashCode()
    val specialSHash = "special_s".hashCode()
    private val shoppingSHash = "shopping_s".hashCode()
    val entranceHash = "entrance".hashCode()
    private val tagRcmdHash = "tag_rcmd".hashCode()
    /**
     * Hashing longer names overflows Int and wraps, so ids such as this one may be negative;
     * callers should not assume the ids are positive.
     */
    private val headerBackgroundHash = "header_background".hashCode()
    private val rcmdTagHeaderHash = "rcmd_tag_header".hashCode()
    private val rcmdContentHeaderHash = "rcmd_content_header".hashCode()
    private val contentRcmdHash = "content_rcmd".hashCode()
    val audioHash = "audio".hashCode()
    val newsHash = "news".hashCode()
    private val subscribeHash = "subscribe".hashCode()
    private val upRcmdAvHash = "up_rcmd_av".hashCode()
    val liveUpRcmdHash = "live_up_rcmd".hashCode()
    val topstickHash = "topstick".hashCode()
    private val adLargeHash = "ad_large".hashCode()
    private val pgcsRcmdHash = "pgcs_rcmd".hashCode()
    private val upRcmdSHash = "up_rcmd_s".hashCode()
    private val channelRcmdHash = "channel_rcmd".hashCode()
    val hottopicHash = "hottopic".hashCode()
    private val upRcmdNewHash = "up_rcmd_new".hashCode()
    private val interestHash = "interest".hashCode()
    private val followModeHash = "follow_mode".hashCode()
    val articleHash = "article".hashCode()
    private val upRcmdNewV2Hash = "up_rcmd_new_v2".hashCode()
    val vipHash = "vip".hashCode()
}
