/*
 * Turns a notice into display text for a card. Subclasses supply the body type, time and title,
 * while content and reference text are shared. buildContent gathers the item's mentions and topics
 * into a CommentState, then passes the content through a fixed chain of span processors, each
 * taking the previous one's result. buildReference prefixes the signed-in user's name to the
 * referenced text.
 */
package com.bilibili.bplus.privateletter.notice

import android.content.Context
import com.bilibili.app.comm.comment2.comments.viewmodel.CommentItemViewModel
import com.bilibili.app.comm.comment2.comments.viewmodel.message.AvLinkRenderer
import com.bilibili.app.comm.comment2.comments.viewmodel.message.CvLinkRenderer
import com.bilibili.app.comm.comment2.comments.viewmodel.message.MentionProcessor
import com.bilibili.app.comm.comment2.comments.viewmodel.message.SpanProcessor
import com.bilibili.app.comm.comment2.comments.viewmodel.message.TopicTextProcessor
import com.bilibili.app.comm.comment2.comments.viewmodel.message.UrlLinkProcessor
import com.bilibili.bplus.privateletter.model.NoticeEntity
import com.bilibili.lib.account.BiliAccount

abstract class NoticeRender {
    abstract fun getBodyType(): Int
    /**
     * Each mention nickname is keyed to its mid, and each topic becomes a TopicItem with its name
     * and link. These give the processors context and are not added to the text. A null atList or
     * topicList is skipped.
     */
    fun buildContent(context: Context, entity: NoticeEntity): CharSequence? {
        val commentInfo = CommentItemViewModel.CommentState()
        if (entity.item?.atList != null) {
            for (mentionEntity in entity.item!!.atList!!) {
                commentInfo.mentions.put(mentionEntity.nickName, mentionEntity.mid)
            }
        }
        if (entity.item?.topicList != null) {
            for (topicEntity in entity.item!!.topicList!!) {
                val item = CommentItemViewModel.TopicItem()
                item.content = topicEntity.topicName
                item.extra = topicEntity.topicLink
                commentInfo.topics.add(item)
            }
        }
        var content: CharSequence? = entity.item?.content
        // Order matters: each processor's output is the next one's input, and each call passes
        // null as the second argument.
        for (handler in handlers) {
            content = handler.process(context, null, content, commentInfo)
        }
        return content
    }

    fun buildReference(context: Context, entity: NoticeEntity): CharSequence {
        // Signed out, this returns an empty string. Signed in, it returns "name : reference", so
        // user a with reference hi gives "a : hi", and a missing reference leaves "a : ".
        return if (BiliAccount.get(context).isLoggedIn)
            BiliAccount.get(context).accountInfo2.userName + " : " + (entity.item?.referenceContent ?: "")
        else
            ""
    }

    abstract fun buildTime(context: Context, entity: NoticeEntity):CharSequence

    abstract fun buildTitle(context: Context, entity: NoticeEntity):CharSequence

    companion object {
        private val atHandler:SpanProcessor = AvLinkRenderer()
        private val topicHandler:SpanProcessor = CvLinkRenderer()
        private val emojiHandler:SpanProcessor = MentionProcessor()
        private val linkHandler:SpanProcessor = TopicTextProcessor()
        private val richHandler:SpanProcessor = UrlLinkProcessor()
        /**
         * Shared by all subclasses and instances, and filled once when the companion initializes.
         */
        private val handlers = ArrayList<SpanProcessor>()

        // emojiHandler is applied twice in the chain.
        init {
            handlers.add(atHandler)
            handlers.add(topicHandler)
            handlers.add(emojiHandler)
            handlers.add(linkHandler)
            handlers.add(emojiHandler)
            handlers.add(richHandler)
        }
    }
}
