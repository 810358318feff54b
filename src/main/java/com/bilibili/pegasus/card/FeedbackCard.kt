/*
 * Dislike card variant that shows the item cover and a feedback button opening the dislike menu;
 * the button and its divider appear only in dislike state 1, where the button shows the
 * open-reason text.
 */
package com.bilibili.pegasus.card

import android.view.View
import app.player.AppResources4
import app.player.ThumbnailLoader
import app.player.findView
import com.bilibili.lib.image.ScalableImageView
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.magicasakura.widgets.TintView

class FeedbackCard(itemView: View) : DislikeCard2(itemView) {
  private val mCoverDislike: ScalableImageView by lazy(LazyThreadSafetyMode.NONE) { findView<ScalableImageView>(AppResources4.id.cover_dislike) }
  private val mDividerVertical: TintView by lazy(LazyThreadSafetyMode.NONE) { findView<TintView>(AppResources4.id.divider_vertical) }
  private val mFeedback: TintTextView by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(AppResources4.id.feedback) }

  init {
    mFeedback.setOnClickListener({
      showDislikeMenu(mFeedback)
    })
  }

  override fun bindData() {
    super.bindData()
    ThumbnailLoader.loadThumbnail(itemView.context, mCoverDislike, item.cover)
  }

  override fun setDislikeState(state: Int) {
    super.setDislikeState(state)
    // Any state other than 1 hides both views with GONE, so they take no layout space.
    if (state == 1) {
      mFeedback.setText(AppResources4.string.pegasus_recommend_block_content_open_reason)
      mFeedback.visibility = View.VISIBLE
      mDividerVertical.visibility = View.VISIBLE
    } else {
      mFeedback.visibility = View.GONE
      mDividerVertical.visibility = View.GONE
    }

  }

}
