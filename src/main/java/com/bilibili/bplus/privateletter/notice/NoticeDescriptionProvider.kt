/*
 * Builds the header text of a reply-notice card: the sender's nickname followed by a localized
 * title, plus a relative time string. The nickname part is a tappable span that reports a tracking
 * event built by the injected NoticeStatsProvider and then opens the sender's space. The remaining
 * title text gets a separate color span.
 */
package com.bilibili.bplus.privateletter.notice

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import app.player.AuthorSpaceRouter
import app.player.EventReporter2
import app.player.R
import app.player.TimeFormatter3
import com.bilibili.bplus.privateletter.model.NoticeEntity

/**
 * The body type code 1 is fixed for every notice this provider renders.
 */
class NoticeDescriptionProvider(val eventProvider: NoticeStatsProvider) : NoticeRender() {
    override fun getBodyType(): Int {
        return 1
    }

    override fun buildTime(context: Context, entity: NoticeEntity): CharSequence {
        return TimeFormatter3.formatRelativeTime(context, entity.replyTime)
    }

    override fun buildTitle(context: Context, entity: NoticeEntity): CharSequence {
        val builder = SpannableStringBuilder()
        // The trailing space separates the nickname from the title and is counted in the clickable
        // span length below.
        val customer: String = entity.user?.nickname + " "
        var handledTitle: String?
        if ((entity.item?.targetId ?: 0L) > 0) {
            handledTitle = context.resources.getString(R.string.reply_notice_comment_title)
        } else {
            var preTitle = ""
            if (entity.isMulti > 0) {
                preTitle = context.resources.getString(R.string.reply_notice_more_people)
            }

            val type = entity.item?.business
            var count = ""
            // Only counts above 1 add a count, e.g. counts 3 gives " 3 " plus the unit string; 0
            // or 1 leaves it empty.
            if (entity.counts > 1) {
                count = " " + entity.counts.toString() + " " + context.resources.getString(R.string.notice_unit)
            }
            val mainTitle = context.resources.getString(R.string.reply_notice_business_title)
            // The format string receives its arguments in the order prefix, business, count.
            handledTitle = String.format(mainTitle, preTitle, type, count)
        }
        builder.append(customer).append(handledTitle)
        // The nickname part opens the user's space when tapped
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // The first value of the pair is the event id and the second is its parameter map.
                val params = eventProvider.buildDmTrackParams(entity)
                EventReporter2.report(false, params.first, params.second)
                // A missing user sends mid 0 to the router.
                AuthorSpaceRouter.openAuthorSpace(context, entity.user?.mid
                        ?: 0, entity.user?.nickname)
            }


            // The nickname is drawn bold in the headline color, without the default link
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
                ds.color = ContextCompat.getColor(context, R.color.daynight_color_text_headline)
                ds.isFakeBoldText = true
            }
        }, 0, customer?.length ?: 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // The title color covers everything after the nickname and its space, up to the end of the
        // built text.
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.daynight_color_text_title)),
                customer?.length ?: 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return builder
    }
}
