/*
 * Card holder whose close/dislike text opens the dislike menu when the item's dislike state is 1
 * and otherwise reports a close-dislike action; each state change also updates that text through
 * setCloseText.
 */
package com.bilibili.pegasus.card

import android.view.View
import app.player.AppResources4
import app.player.findView
import com.bilibili.magicasakura.widgets.TintTextView

class CloseDislikeCard(itemView: View) : DislikeCard2(itemView) {

  val mCloseDislike: TintTextView by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(AppResources4.id.close_dislike) }

  init {
    mCloseDislike.setOnClickListener {
      when (item.dislikeState) {
        1 -> showDislikeMenu(mCloseDislike)
        else -> actionHelper?.reportCloseDislike(this)
      }
    }
  }

  override fun setDislikeState(state: Int) {
    super.setDislikeState(state)
    // The when has only an else branch, so every state, 1 included, updates the text.
    when (state) {
      else -> setCloseText(mCloseDislike, state)
    }
  }
}
