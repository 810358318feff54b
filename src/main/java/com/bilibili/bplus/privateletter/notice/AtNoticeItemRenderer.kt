/*
 * Renders the time and title of an at-notice card for body type 2 on top of NoticeRender. The
 * title is the sender's nickname followed by a formatted mention string. The nickname part is a
 * clickable span that reports an event through the stats provider and then opens the sender's
 * space.
 */
package com.bilibili.bplus.privateletter.notice

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.player.AuthorSpaceRouter
import app.player.EventReporter2
import common.ResourceIds
import app.player.TimeFormatter3
import com.bilibili.bplus.privateletter.model.NoticeEntity

class AtNoticeItemRenderer(val eventProvider: NoticeStatsProvider) : NoticeRender() {

    override fun getBodyType() = 2

    /**
     * The time comes from entity.atTime, formatted relative to now.
     */
    override fun buildTime(context: Context, entity: NoticeEntity): CharSequence = TimeFormatter3.formatRelativeTime(context, entity.atTime)

    override fun buildTitle(context: Context, entity: NoticeEntity): CharSequence {
        val builder = SpannableStringBuilder()
        // The trailing space separates the name from the mention text and falls inside the span;
        // with no user the text becomes "null ".
        val nickName = entity.user?.nickname + " "
        // The business value is put into the resource format string, and a missing item is
        // formatted as "null".
        val at = String.format(context.resources.getString(ResourceIds.string.at_notice_title), entity.item?.business)
        builder.append(nickName).append(at)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val pair = eventProvider.buildDmTrackParams(entity)
                EventReporter2.report(false, pair.first, pair.second)
                // A missing user opens the space with mid 0 and a null nickname.
                AuthorSpaceRouter.openAuthorSpace(context, entity.user?.mid ?: 0L, entity.user?.nickname)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // No underline, the headline color and fake bold make the name look like a
                // heading, not a link.
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(context, ResourceIds.color.daynight_color_text_headline)
                ds.isFakeBoldText = true
            }
        }, 0, nickName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }


}
