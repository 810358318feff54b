/*
 * Supplies the view type and holder factory for the v3 large cover card, inflated from the
 * large_gif_cover_v3 layout. Its holder lets LargeCoverCardHolder bind the shared parts first. It
 * then fills a title line and a subtitle line, attaching at most one recommendation reason tag to
 * one of them.
 */
package com.bilibili.pegasus.card

import app.player.AppResources4
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bilibili.app.comm.list.widget.tag.tagtinttext.TagTintTextView
import com.bilibili.pegasus.api.modelv2.LargeCoverV3Item
import com.bilibili.pegasus.card.base.BaseCard
import com.bilibili.pegasus.card.base.CardTypes2
import app.player.setTextOrHide

class LargeCoverV3Creator : BaseCard<LargeCoverV3Creator.LargeCoverV3Holder, LargeCoverV3Item>() {

    override val viewType: Int get() = CardTypes2.largeCoverV3Creator()

    class LargeCoverV3Holder(itemView: View) : LargeCoverCardHolder(itemView) {

        private val descTitleView: TagTintTextView = itemView.findViewById(AppResources4.IdRes2.desc_title)
        private val descSubtitleView: TagTintTextView = itemView.findViewById(AppResources4.IdRes2.desc_subtitle)

        override fun bindData() {
            // Runs first so the shared card views are bound before the two description lines are
            // set.
            super.bindData()

            with(data) {
                // A bottom reason with non-blank text takes precedence: the subtitle becomes a tag
                // span of the reason with desc as its content, and the title stays plain. For
                // example, when both reasons have text, only the bottom one is shown.
                if (bottomRcmdReason != null && !bottomRcmdReason.text.isNullOrBlank()) {
                    descSubtitleView.createTagSpan()
                        .setContentText(desc)
                        .setText(bottomRcmdReason.text)
                        .setTextFillColor(bottomRcmdReason.textColor)
                        .setBackgroundFillColor(bottomRcmdReason.bgColor)
                        .setBorderFillColor(bottomRcmdReason.borderColor)
                        .setStrokeWidth(bottomRcmdReason.bgStyle)
                        .display(true)
                    descTitleView.setTextOrHide(title)
                } else {
                    // Without a usable bottom reason, the subtitle is plain desc. A top reason
                    // with non-blank text is then drawn in front of the title instead.
                    descSubtitleView.setTextOrHide(desc)
                    if (topRcmdReason != null && !topRcmdReason.text.isNullOrBlank()) {
                        descTitleView.createTagSpan()
                            .setContentText(title)
                            .setText(topRcmdReason.text)
                            .setTextFillColor(topRcmdReason.textColor)
                            .setBackgroundFillColor(topRcmdReason.bgColor)
                            .setBorderFillColor(topRcmdReason.borderColor)
                            .setStrokeWidth(topRcmdReason.bgStyle)
                            .display(true)
                    } else {
                        descTitleView.setTextOrHide(title)
                    }
                }
            }
        }
    }

    companion object {
        fun createHolder(parent: ViewGroup): LargeCoverV3Holder {
            // Not attached on inflate; the parent only supplies the layout params.
            val view = LayoutInflater.from(parent.context).inflate(
                AppResources4.LayoutIds.bili_pegasus_list_item_large_gif_cover_v3, parent, false)
            return LargeCoverV3Holder(view)
        }
    }
}
