/*
 * Base card holder that manages a card's dislike state. bindData takes the dislike entry from the
 * item's three-point menu, fits item.dislikeState to whether that entry has reasons, and renders
 * the tip text. Reasons appear in a popup menu; picking one stores it on the item, shows a toast,
 * moves to state 4 and reports through actionHelper. The undo view either steps back from 4 to 1
 * or cancels the dislike. The state is kept on the item itself, not in the holder.
 */
package com.bilibili.pegasus.card

import android.content.Context
import android.view.View
import android.widget.TextView
import app.player.R
import app.player.findFirst
import app.player.findView
import app.player.getItemString
import app.player.isListEmpty
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.app.comm.list.widget.menu.BaseListMenuItem
import com.bilibili.app.comm.list.widget.menu.TextOnlyMenuItem
import com.bilibili.app.comm.list.widget.menu.TitleOnlyMenuItem
import com.bilibili.app.comm.list.widget.menu.getArrowOffset
import com.bilibili.app.comm.list.widget.menu.getItemPadding
import com.bilibili.app.comm.list.widget.menu.showMenuAt
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.model.BasicIndexItem
import com.bilibili.adcommon.basic.model.DislikeReason
import com.bilibili.pegasus.api.modelv2.ThreePointItem
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.card.base.CardTypes2

abstract class DislikeCard2(itemView: View) : BaseCardHolder<BasicIndexItem>(itemView) {

    /**
     * Looked up lazily with no locking, so these views belong to one thread; init forces
     * mUndoDislike during construction.
     */
    val mTipMsg by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(R.id.tip_msg) }
    val mUndoDislike by lazy(LazyThreadSafetyMode.NONE) { findView<TintTextView>(R.id.undo_dislike) }
    /**
     * 三点菜单中的不感兴趣载体
     */
    protected var mDislikeItem: ThreePointItem? = null
        private set
    /**
     * 不感兴趣原因列表
     */
    protected var dislikeReasons: List<DislikeReason>? = null
        private set

    init {
        // In state 4, undo returns to state 1 and reports the stored reason id, or 0 if none is
        // stored. In any other state it cancels with the entry's defaultId, or 0 when there is no
        // dislike entry.
        mUndoDislike.setOnClickListener { _ ->
            if (item.dislikeState == 4) {
                setDislikeState(1)

                actionHelper?.reportDislikeOther(item.selectedDislikeReason?.id ?: 0, this)
            } else  {
                actionHelper?.cancelDislike(mDislikeItem?.defaultId ?: 0, this)
            }
        }
    }
    /**
     * Fits the stored state to the current reasons. States 1, 2 and 4 need reasons and fall to 3
     * without them, and 3 rises to 1 when reasons exist. Any other value, such as 0, becomes 1 or
     * 3. For example, state 4 with no reasons binds as 3.
     */
    override fun bindData() {
        // Only the first three-point entry of type "dislike" is used; without a three-point list,
        // both fields end up null.
        mDislikeItem = item.threePointV3?.findFirst { it.type == "dislike" }
        dislikeReasons = mDislikeItem?.reasons
        val hasReasons = !dislikeReasons.isListEmpty()
        when (item.dislikeState) {
            1,
            2,
            4 -> {
                if (!hasReasons) {
                    item.dislikeState = 3
                }
            }
            3 -> {
                if (hasReasons) {
                    item.dislikeState = 1
                }
            }
            else -> {
                item.dislikeState = if (hasReasons)
                    1
                else
                    3
            }
        }

        // Passing through setDislikeState lets subclass overrides run on bind as well as on
        // clicks.
        setDislikeState(item.dislikeState)
    }

    /**
     * Overrides should call super, which writes the state to the item and refreshes the tip text.
     */
    open fun setDislikeState(dislikeState: Int) {
        item.dislikeState = dislikeState
        updateContentText(dislikeState)
    }

    /**
     * 更新提示文字
     */
    protected fun updateContentText(state: Int) {
        // State 2 shows the entry's subtitle, or empty if it is missing. State 4 shows the
        // reduced-content string, and every other state shows the default string.
        mTipMsg.text = when (state) {
            2 -> mDislikeItem?.subtitle ?: ""
            4 -> getItemString(R.string.pegasus_recommend_block_content_reduce)
            else -> getItemString(R.string.pegasus_recommend_block_content)
        }
    }

    /**
     * Only state 1 gets the open-reason label; all other states show the close label.
     */
    protected fun setCloseText(closeTextView: TextView, state: Int) {
        closeTextView.setText(
                if (state == 1) R.string.pegasus_recommend_block_content_open_reason
                else R.string.index_feed_close_dislike)
    }

    /**
     * The reason is stored before the switch to state 4, because undo in that state reads
     * selectedDislikeReason to report it.
     */
    protected fun onDislikeReasonSelected(context: Context, reason: DislikeReason) {
        item.selectedDislikeReason = reason
        ToastHelper.show(context, R.string.pegasus_recommend_block_content_reduce)
        setDislikeState(4)

        actionHelper?.reportDislikeReason(reason.id, this)
    }

    /**
     * Returns without reasons. Otherwise the menu holds a title from a non-blank subtitle, then at
     * most six reasons with non-blank names. For example, eight reasons with one blank name give
     * the first six named ones.
     */
    protected fun showDislikeMenu(closeTextView: TextView) {
        if (dislikeReasons.isListEmpty()) {
            return
        }
        val dataList = mutableListOf<BaseListMenuItem>()
        mDislikeItem?.subtitle?.takeIf { it.isNotBlank() }?.also {
            dataList.add(TitleOnlyMenuItem(it))
        }
        dislikeReasons?.filter { !it.name.isNullOrBlank() }?.take(6)?.forEach { dislikeReason ->
            dataList.add(TextOnlyMenuItem(dislikeReason.name).apply {
                // Each handler captures its own reason and takes the toast's context from the
                // callback argument.
                clickHandler = {
                    onDislikeReasonSelected(it.context, dislikeReason)
                }
            })
        }
        // A recommend card offsets the menu by itemPadding, and other styles by arrowOffset.
        itemView.context.showMenuAt(closeTextView, dataList, true, if (CardTypes2.isRcmdCardType(viewType)) getItemPadding() else getArrowOffset())
    }

    companion object
}
