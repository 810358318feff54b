/*
 * Binds a selection card with a title, a description, two buttons and a close icon, and handles
 * taps on them. bindData copies the item's texts into the views. Each button's listener checks
 * whether its own button's event is "close" and routes to handleClose; any other event goes to
 * handleOpen. Both paths may report the card dismissed through actionHelper, and both read
 * RecommendSettings and the account's login state.
 */
package com.bilibili.pegasus.card

import android.view.View
import com.bilibili.app.comm.list.common.widget.ToastHelper
import com.bilibili.lib.account.BiliAccount
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.pegasus.api.modelv2.SelectItem
import com.bilibili.pegasus.card.base.BaseCardHolder
import com.bilibili.pegasus.router.PegasusRouter
import common.R
import app.player.RecommendSettings
import app.player.findView
import tv.danmaku.bili.widget.VectorTextView

class SelectItemHolder(itemView: View) : BaseCardHolder<SelectItem>(itemView) {

    private val leftButtonView = findView<TintTextView>(R.id.btn_left)

    private val rightButtonView = findView<TintTextView>(R.id.btn_right)

    private val titleView = findView<TintTextView>(R.id.title)

    /**
     * The close icon always reports the card dismissed, with none of the mode or login checks the
     * buttons make.
     */
    private val closeView = findView<VectorTextView>(R.id.close).apply {
        setOnClickListener {
            actionHelper?.reportCloseDislike(this@SelectItemHolder)
        }
    }

    private val descView = findView<TintTextView>(R.id.desc)

    init {
        leftButtonView.setOnClickListener {
            // A null button or any event other than "close" falls through to the open path.
            if (item.leftButton?.event == "close") {
                handleClose(it)
            } else {
                handleOpen(it)
            }
        }
        rightButtonView.setOnClickListener {
            if (item.rightButton?.event == "close") {
                handleClose(it)
            } else {
                handleOpen(it)
            }
        }
    }

    /**
     * Always dismisses the card. The toast appears only when not in follow mode and the user is
     * logged in, so a logged-out user gets no message.
     */
    private fun handleClose(view: View) {
        actionHelper?.reportCloseDislike(this)
        if (!RecommendSettings.isFollowMode()) {
            val account = BiliAccount.get(view.context)
            if (account.isLoggedIn) {
                ToastHelper.showToast(view.context, R.string.pegasus_recommend_mode_no_need)
            }
        }
    }

    /**
     * In follow mode this only dismisses. Otherwise a logged-in user dismisses the card, switches
     * the mode to 2 and sees a toast. A logged-out user is sent to login, and the card stays.
     */
    private fun handleOpen(view: View) {
        if (RecommendSettings.isFollowMode()) {
            actionHelper?.reportCloseDislike(this)
        } else {
            val account = BiliAccount.get(view.context)
            if (account.isLoggedIn) {
                actionHelper?.reportCloseDislike(this)
                RecommendSettings.setMode(2)
                ToastHelper.showToast(view.context, R.string.pegasus_recommend_mode_open)
            } else {
                PegasusRouter.openLogin(view.context)
            }
        }
    }

    /**
     * A null button leaves its view's text null, but the button's visibility is not changed.
     */
    override fun bindData() {
        titleView.text = item.title
        descView.text = item.desc
        leftButtonView.text = item.leftButton?.text
        rightButtonView.text = item.rightButton?.text
    }

    companion object
}
