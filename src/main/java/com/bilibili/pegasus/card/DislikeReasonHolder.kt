/*
 * Card holder for a card already in the disliked view. It shows title, reason and hint texts
 * supplied by subclasses and loads the item's cover. Both the undo and the close views go to one
 * actionHelper handler. Subclasses fill the texts in onBindExtra, which bindData calls before
 * writing them to the views.
 */
package com.bilibili.pegasus.card

import android.view.View
import android.widget.TextView
import app.player.R
import app.player.ThumbnailLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.pegasus.card.base.BaseCardHolder

open class DislikeReasonHolder(itemView: View) : BaseCardHolder<BasicIndexItem>(itemView) {
    /**
     * Views other than undo_dislike are nullable, so a layout may omit them and their bind step is
     * skipped. undo_dislike is declared non-null, so a layout without it fails on construction.
     */
    private val coverView: StaticImageView? = itemView.findViewById(R.id.cover_dislike)
    private val dislikeReasonView: TextView? = itemView.findViewById(R.id.dislike_reason)
    private val undoDislikeView: View = itemView.findViewById(R.id.undo_dislike)
    private val closeDislikeView: TextView? = itemView.findViewById(R.id.close_dislike)
    private val recommendHintView: TextView? = itemView.findViewById(R.id.recommend_hint)
    protected var titleText: String? = null
    private val tipMsgView: TextView? = itemView.findViewById(R.id.tip_msg)
    protected var hintText: String? = null
    protected var reasonText: String? = null

    init {
        // Both views share one handler, passing the clicked view, its context and the item bound
        // at click time.
        undoDislikeView.setOnClickListener { v ->
            actionHelper?.onDislikeViewClick(v, item, v.context, this)
        }
        closeDislikeView?.setOnClickListener { v ->
            actionHelper?.onDislikeViewClick(v, item, v.context, this)
        }
    }

    override fun bindData() {
        // Runs first so subclasses can set the title, reason and hint before
        // they are shown. Any text still null is shown as empty.
        onBindExtra()
        tipMsgView?.text = titleText ?: ""
        dislikeReasonView?.text = reasonText ?: ""
        recommendHintView?.text = hintText ?: ""
        // The cover loads only when the layout has a cover_dislike view.
        coverView?.also {
            ThumbnailLoader.loadThumbnail(itemView.context, it, item.cover)
        }
    }

    /**
     * Empty by default; the base class never sets the three texts itself.
     */
    protected open fun onBindExtra() {}
}
