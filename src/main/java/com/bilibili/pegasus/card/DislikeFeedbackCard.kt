/*
 * Fills the title, reason and hint texts of a dislike reason holder according to which kind of
 * choice the item records.
 */
package com.bilibili.pegasus.card

import android.view.View
import app.player.AppResources4

/**
 * 根据选择的类型显示不感兴趣 / 反馈的提示与原因
 */
class DislikeFeedbackCard(itemView: View) : DislikeReasonHolder(itemView) {

  override fun onBindExtra() {
    // Type 0 falls back to a generic dislike string when no reason is chosen; type 1 may leave the
    // reason null; any other type leaves all three texts unchanged.
    when (item.selectedDislikeType) {
      0 -> {
        titleText = itemView.context.getString(AppResources4.string.index_feed_dislike_hint)
        reasonText = item.selectedDislikeReason?.name ?: itemView.context.getString(AppResources4.string.index_feed_dislike)
        hintText = itemView.context.getString(AppResources4.string.index_feed_dislike_msg)
      }
      1 -> {
        titleText = itemView.context.getString(AppResources4.string.index_feed_feedback_msg)
        reasonText = item.selectedFeedbackReason?.name
        hintText = itemView.context.getString(AppResources4.string.index_feed_feedback_msg)
      }
    }
  }
}
