/*
 * Turns a raw event-topic response into a GeneralResponse whose data is a FollowingEventTopic with
 * its card lists built. parseResponse copies code, message and ttl, and it parses data only when
 * code is 0. parseTopic binds the topic bean, then walks the cards array and sends each module
 * through addCardsByType and createCard. Modules that come before the first one flagged is_feed go
 * into the main card list, and that flagged module goes alone into a separate paging list, along
 * with its paging and tracking parameters. The topic field is set at the start of parseTopic and
 * read later by attachTrackInfo, so it must be bound before any card is built.
 */
package com.bilibili.bplus.following.event.api

import app.player.BodyConverter
import app.player.JsonUtils3

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.bilibili.bplus.following.event.model.FollowingEventTopic
import com.bilibili.bplus.followingcard.api.entity.FollowingCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.EventRelationTopicCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.LikeScore
import com.bilibili.bplus.followingcard.api.entity.cardBean.SectionFooterCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.SectionHeaderCard
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicActivityTopImageCard
import com.bilibili.bplus.followingcard.helper.AttentionCache
import com.bilibili.bplus.followingcard.helper.CardDeserializeHelper
import com.bilibili.okretro.GeneralResponse

import java.io.IOException

import okhttp3.ResponseBody

open class EventTopicResponseParser : BodyConverter<GeneralResponse<FollowingEventTopic?>?> {
    /**
     * Holds the topic of the response being parsed. parseTopic overwrites it on each call, and
     * attachTrackInfo reads it to tag every card it builds.
     */
    private var topic: FollowingEventTopic? = null

    @Throws(IOException::class)
    override fun parseResponse(value: ResponseBody): GeneralResponse<FollowingEventTopic?> {
        // Reads the whole body into memory as one string, so the body cannot be read a second
        // time.
        val json = value.string()
        val jsonObject = JSON.parseObject(json)
        val topicGeneralResponse = GeneralResponse<FollowingEventTopic?>()
        topicGeneralResponse.code = jsonObject.getIntValue("code")
        topicGeneralResponse.message = jsonObject.getString("message")
        topicGeneralResponse.ttl = jsonObject.getIntValue("ttl")
        // On any nonzero code, data stays unset and the caller gets only code, message and ttl.
        if (topicGeneralResponse.code == 0) {
            topicGeneralResponse.data = parseTopic(jsonObject.getJSONObject("data"))
        }
        return topicGeneralResponse
    }

    private fun parseTopic(jsonObject: JSONObject?): FollowingEventTopic? {
        // Binds the data object to the bean first. The card lists are built by hand below and then
        // assigned onto it.
        topic = JsonUtils3.parseBean<FollowingEventTopic>(
            jsonObject?.toJSONString(),
            FollowingEventTopic::class.java
        )

        val cardArray = jsonObject?.getJSONArray("cards")
        val cardList = ArrayList<FollowingCard<*>?>()
        val pagingList = ArrayList<FollowingCard<*>?>()
        // Stays empty unless a module flagged is_feed is found, and then it holds that module's
        // goto value.
        var pagingSection: String = ""

        if (cardArray != null) {
            val cardSize = cardArray.size
            for (i in 0 until cardSize) {
                val card = cardArray.getJSONObject(i)
                if (hasFlag(card, "is_feed")) {
                    //找到分页之后的第一个模块:整个模块是分页，需要独立
                    addCardsByType(card, pagingList)
                    pagingSection = card?.getString("goto") ?: ""
                    // Clears any earlier paging parameters before copying in the module's url_ext
                    // entries, each value turned into a string, so a value of 2 becomes "2".
                    topic?.pagingParams?.clear()
                    card?.getJSONObject("url_ext")?.innerMap?.let { extraMap ->
                        topic?.pagingParams?.putAll(extraMap.map { it.key to it.value.toString() })
                    }
                    topic?.sectionTrackingParams?.apply {
                        put("title_topic", topic?.title)
                        put("topic_id", topic?.foreignId?.toString())
                        put("module_id", card?.getString("item_id"))
                    }
                    // hasMore is forced to false only here. Without a feed module, it keeps
                    // whatever the bean binding gave it.
                    topic?.hasMore = false
                    // Stops the loop, so every module after the first feed module is ignored, and
                    // none of that module's cards reach cardList.
                    break
                }
                addCardsByType(card, cardList)
                // The divider goes after the module's cards, not before them.
                // NoDividerEventTopicParser overrides addDivider so that nothing is added.
                if (hasFlag(card, "is_gap")) {
                    addDivider(cardList)
                }
            }
        }
        // Runs even when the cards array is missing, and passes null attentions if the topic bean
        // failed to bind.
        AttentionCache.getInstance().updateFromAttention(topic?.attentions)
        // Both lists are deserialized only after they are complete, and they may still hold null
        // entries from parseDynamicCard.
        CardDeserializeHelper.parseCards(cardList)
        CardDeserializeHelper.parseCards(pagingList)
        // If the bean failed to bind, topic is null, the built lists are dropped and null is
        // returned as data.
        return topic?.apply {
            cards = cardList
            this.pagingSection = pagingSection
            pagingSectionCards = pagingList
        }
    }

    private fun addCardsByType(card: JSONObject?, cardList: ArrayList<FollowingCard<*>?>) {
        // A module with a missing or unlisted goto adds nothing. video_module, click and
        // dynamic_module share one path.
        card?.getString("goto")?.let {
            when (it) {
                "video_module",
                "click",
                "dynamic_module" -> addVideoItems(card, cardList)
                "act_module" -> addActivityItems(card, cardList)
            }
        }
    }

    private fun hasFlag(card: JSONObject?, flag: String): Boolean {
        // A null card or a missing key reads as 0, so only a nonzero integer sets the flag.
        return (card?.getInteger(flag) ?: 0) != 0
    }

    open protected fun addDivider(cardList: ArrayList<FollowingCard<*>?>) {
        // Builds a divider card from a fixed type and JSON body, sets cardInfo to 10f and turns
        // off exposure reporting for it.
        val divider = FollowingCard<Any?>(-11024, "{\"divider\":10}")
        divider.cardInfo = 10f
        divider.needReportExposure = false
        cardList.add(divider)
    }

    /**
     * Builds one card per item and marks relation-topic cards. For items [relation, video,
     * relation], index 0 gets first=true and index 2 gets last=true. A lone relation card gets
     * both.
     */
    private fun addActivityItems(card: JSONObject?, cardList: ArrayList<FollowingCard<*>?>) {
        val activityItems = card?.getJSONArray("item")
        val moduleId = card?.getString("item_id")

        activityItems?.let { list ->
            val followingCards = ArrayList<FollowingCard<*>?>()
            // marks the first and the last related-topic card of the module
            var lastRelationIndex = -1
            var isFirstRelation = true
            (0 until list.size).asSequence()
                .map { list.getJSONObject(it) }
                .forEachIndexed { index, jsonObject ->
                    val followingCard = createCard(jsonObject)?.also {
                        attachTrackInfo(it, moduleId)
                    }
                    (followingCard?.cardInfo as? EventRelationTopicCard)?.let { relationCard ->
                        relationCard.setFirst(isFirstRelation)
                        // Every relation card starts as not-last, and after the loop only the card
                        // at lastRelationIndex is set back to last.
                        relationCard.setLast(false)
                        lastRelationIndex = index
                        isFirstRelation = false
                    }
                    followingCards.add(followingCard)
                }
            if (lastRelationIndex >= 0) {
                (followingCards[lastRelationIndex]?.cardInfo as? EventRelationTopicCard)?.setLast(true)
            }

            // The module's cards are appended together in item order, null entries included.
            cardList += followingCards
        }
    }

    /**
     * Turns each item into a card tagged with the module id and appends it in order, nulls
     * included. Unlike activity items, these get no first/last marking.
     */
    private fun addVideoItems(card: JSONObject?, cardList: ArrayList<FollowingCard<*>?>) {
        val videoItems = card?.getJSONArray("item")
        val moduleId = card?.getString("item_id")

        videoItems?.let { list ->
            ((list.indices)
                .map { list.getJSONObject(it) }
                .map { createCard(it)?.also { card -> attachTrackInfo(card, moduleId) } })
                .forEach { cardList.add(it) }
        }
    }

    private fun createCard(card: JSONObject?): FollowingCard<*>? {
        // An item with no goto, or an unlisted one, becomes an empty FollowingCard rather than
        // null. Only parseDynamicCard can return null.
        return when (card?.getString("goto")) {
            "video" -> parseDynamicCard(card)
            "video_like" -> parseDynamicCard(card)
            "dynamic" -> parseDynamicCard(card)
            "dynamic_more" -> createSectionFooterCard(card)
            "video_more" -> createSectionFooterCard(card)
            "act_list" -> createActivityCard(card)
            "click_back" -> createClickBackCard(card)
            "display_image" -> createSectionHeaderCard(card)
            else -> FollowingCard<Any>()
        }
    }

    private fun parseDynamicCard(obj: JSONObject?): FollowingCard<*>? {
        // obj cannot be null here, because createCard only reaches this branch after reading a
        // matching goto from it. When liked is present, it is bound and attached as vote.
        return if (obj!!.containsKey("dy_card")) {
            JsonUtils3.parseBean(obj.getString("dy_card"), FollowingCard::class.java).apply {
                if (obj.containsKey("liked")) {
                    this.vote =
                        JsonUtils3.parseBean(obj.getString("liked"), LikeScore::class.java)
                }
            }
        } else {
            // An item without dy_card yields null, and the callers still add that null to their
            // lists.
            null
        }
    }

    /**
     * The item's JSON text is passed to the constructor. cardInfo must come out as an
     * EventRelationTopicCard for addActivityItems to mark first and last.
     */
    private fun createActivityCard(obj: JSONObject?) =
        FollowingCard<EventRelationTopicCard>(-11039, obj?.toJSONString()).apply {
            exposureReportId = "activity-related.0.show"
            cardInfo = JSON.parseObject(card, EventRelationTopicCard::class.java)
            putExtraTrackValue("related_topic_title", obj?.getString("title"))
        }

    private fun createClickBackCard(obj: JSONObject?) =
        FollowingCard<TopicActivityTopImageCard>(-11036, obj?.toJSONString()).apply {
            exposureReportId = "undefined.0.show"
        }

    private fun createSectionHeaderCard(obj: JSONObject?) =
        FollowingCard<SectionHeaderCard>(-11037, obj?.toJSONString()).apply { needReportExposure = false }

    private fun createSectionFooterCard(obj: JSONObject?) =
        FollowingCard<SectionFooterCard>(-11038, obj?.toJSONString()).apply { needReportExposure = false }

    /**
     * Open so subclasses can change the tagging. A null card is skipped, and title_topic and
     * topic_id are added only when topic has been bound.
     */
    open protected fun attachTrackInfo(card: FollowingCard<*>?, moduleId: String?) {
        card?.let {
            card.putExtraTrackValue("module_id", moduleId)
            topic?.let { topic ->
                card.putExtraTrackValue("title_topic", topic.title)
                card.putExtraTrackValue("topic_id", topic.foreignId.toString())
            }
        }
    }
}
