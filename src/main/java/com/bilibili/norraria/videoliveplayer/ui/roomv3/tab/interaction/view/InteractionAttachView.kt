/*
 * Attaches a chat-style message panel to an existing view tree. It has a RecyclerView list that
 * stays pinned to the newest item unless the user has scrolled away, a "new messages" tip shown
 * when it is not pinned, and a TextSwitcher that shows queued single messages one at a time.
 * attachTo must run first: it finds the views and installs the animations, adapter and scroll
 * listener, and most other methods skip their work while those nullable fields are still null.
 * Batches go through addMsgs, which trims and appends to the adapter and then either scrolls to
 * the bottom or shows the tip; the scroll listener and the tip click share userScrolling and
 * pendingScrollToBottom, so a jump requested mid-scroll happens once scrolling stops. Single
 * messages go through addMsg into msgQueue, and the end of each switcher in-animation advances the
 * queue, posting hideSwitcherTask on the handler once it is empty.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.tab.interaction.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView

import app.player.GuardResources
import app.player.HandlerFactory
import app.player.LiveLog
import app.player.R

import app.player.LogTagProvider
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import com.bilibili.bililive.videoliveplayer.ui.roomv3.interaction.msg.EnterRoomMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.PlainTextMessage

import java.util.ArrayList
import java.util.LinkedList

/**
 * type is handed to the adapter and also picks the switcher text: 1 shows displayText, any other
 * value shows buildFullText().
 */
class InteractionAttachView(
    private val type: Int
) : View.OnClickListener, LogTagProvider {
    override fun getLogTag(): String = "LiveInteractionAttachV3"

    private lateinit var mContext: Context
    private var recyclerView: RecyclerView? = null
    private var adapter: InteractionAdapter? = null
    private var switcher: TextSwitcher? = null
    private var newMsgLayout: LinearLayout? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * True while the list is in any non-idle scroll state, dragging or settling; it blocks
     * auto-scroll in updateNewMsgTip and defers the tip-click jump.
     */
    private var userScrolling = false
    /**
     * Set when the tip is tapped during a scroll; onScrollEnd consumes it, and showNewMsgTip will
     * not show the tip while it is set.
     */
    private var pendingScrollToBottom = false
    private val handler = HandlerFactory.getHandler(0)

    /**
     * The head is the message currently shown; addMsg appends and only the in-animation end
     * removes.
     */
    private val msgQueue = ArrayList<LatiaoMsg>()

    var listener: InteractionListener? = null

    private var rootView: View? = null
    private val wasRootVisible = rootView?.visibility == View.VISIBLE

    fun attachTo(contentView: ViewGroup) {
        mContext = contentView.context
        rootView = contentView

        recyclerView = contentView.findViewById(R.id.recycler)
        switcher = contentView.findViewById(R.id.switcher)
        newMsgLayout = contentView.findViewById(R.id.ll_new_msg)
        // Both 200 ms animations share switchAnimationListener, which tells them apart by
        // identity.
        switcher?.apply {
            inAnimation = AnimationUtils.loadAnimation(
                mContext,
                R.anim.live_slide_in_from_bottom
            ).apply {
                duration = 200
                setAnimationListener(switchAnimationListener)
            }
            outAnimation = AnimationUtils.loadAnimation(mContext, R.anim.live_slide_out_to_top)
                .apply {
                    duration = 200
                    setAnimationListener(switchAnimationListener)
                }
            // The switcher stays hidden until the first addMsg.
            setFactory(textViewCreator)
            visibility = View.GONE
        }
        layoutManager = LinearLayoutManager(recyclerView?.context).apply {
            // stackFromEnd keeps a short list against the bottom edge, as in a chat.
            stackFromEnd = true
        }
        recyclerView?.layoutManager = layoutManager
        // Name clicks that arrive with a null message are dropped rather than forwarded.
        adapter = InteractionAdapter(type, { id, name, msg ->
            msg?.let { onMsgNameClick(id, name, it) }
        }, { id ->
            onAuthorNameClick(id)
        })
        recyclerView?.adapter = adapter
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Returning to idle is the only point where onScrollEnd runs, which lets a
                // deferred scroll or tip hide wait for the fling to finish.
                userScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
                if (!userScrolling) {
                    onScrollEnd()
                }
            }
        })

        recyclerView?.itemAnimator = null
        newMsgLayout?.setOnClickListener(this)

    }

    fun getAdapterMsgs(): LinkedList<BaseClickableMsg>? {
        return adapter?.getMessages()
    }

    fun fadeIn() {
        // Returns early when already visible; otherwise it fades alpha from 0.5 to 1 over 200 ms.
        if (rootView?.visibility == View.VISIBLE) {
            return
        }
        rootView?.visibility = View.VISIBLE
        val largeToVisibleHolder =
            PropertyValuesHolder.ofFloat(View.ALPHA, 0.5f, 1f)
        ObjectAnimator.ofPropertyValuesHolder(rootView, largeToVisibleHolder)
            .setDuration(200).start()
    }

    fun fadeOut() {
        if (rootView?.visibility == View.GONE) {
            return
        }
        // The view stays VISIBLE for the whole fade and only becomes GONE in onAnimationEnd, so a
        // fadeIn call during the fade returns without acting.
        val largeToVisibleHolder =
            PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f)
        ObjectAnimator.ofPropertyValuesHolder(rootView, largeToVisibleHolder)
            .setDuration(200).apply {
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        rootView?.visibility = View.GONE
                    }

                })
            }.start()
    }

    /**
     * Reports empty when there is no adapter yet.
     */
    fun isMsgQueueEmpty() = adapter?.getMessages()?.isEmpty() ?: true

    fun addMsgs(newMsgs: LinkedList<BaseClickableMsg>) {
        // Batches that arrive while the list is not attached to a window, or that are empty, are
        // not added.
        if (recyclerView?.isAttachedToWindow != true || newMsgs.isEmpty()) {
            return
        }
        // The bottom check uses the count before trimming and adding, so it reflects the list as
        // last shown. With 100 items it passes when the last visible position is at least 95.
        val scrollToBottom = (layoutManager?.findLastVisibleItemPosition() ?: 0) >= (adapter?.itemCount ?: 0) - 5
        // At 200 or more items the adapter trims before the new batch is appended.
        if ((adapter?.itemCount ?: 0) >= 200) {
            adapter?.trimMessages()
        }
        adapter?.addMessages(newMsgs)
        updateNewMsgTip(scrollToBottom)
    }

    fun addMsg(msg: LatiaoMsg) {
        // With no switcher the message is not queued. Any pending hide is cancelled so a new
        // message is not hidden by the previous run's timer.
        switcher?.apply {
            this@InteractionAttachView.handler.removeCallbacks(hideSwitcherTask)
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }

            msg.clickListener = msgEventListener
            msgQueue.add(msg)
            // Only the first message in an empty queue is displayed here; later ones wait until
            // the current in-animation ends.
            if (msgQueue.size == 1) {
                setMsgText(msg)
            }
        }
    }

    /**
     * remove the last enter room notice with the given id
     */
    fun removeMsgById(id: Long) {
        val list = adapter?.getMessages() ?: return
        var needRemoveItem: BaseClickableMsg? = null
        // Scanning continues past a match, so with several EnterRoomMsg items sharing the id, the
        // last one in list order is removed; the whole list is then rebound.
        for (item in list) {
            if (item is EnterRoomMsg) {
                if (id == item.msgId) {
                    needRemoveItem = item
                }
            }
        }
        needRemoveItem?.let {
            list.remove(needRemoveItem)
            adapter?.notifyDataSetChanged()
        }
    }

    fun clearMsgs() {
        adapter?.clearMessages()
    }

    fun showNoDanmakuNotice() {
        // mContext is lateinit, so calling this before attachTo throws.
        val msg = PlainTextMessage(mContext.getString(R.string.no_danmaku_notice))
        adapter?.addMessage(msg)
    }

    private fun setMsgText(msg: LatiaoMsg?) {
        msg?.let {
            when (type) {
                1 -> {
                    switcher?.setText(msg.displayText)
                }
                else -> switcher?.setText(msg.buildFullText())
            }
        }
    }

    fun scrollToBottom() {
        // Jumps without animation to the last item and clears the tip, whether called from a tip
        // click, a deferred scroll or a new batch.
        layoutManager?.scrollToPositionWithOffset((adapter?.itemCount ?: 1) - 1, 0)
        hideNewMsgTip()
    }

    private fun updateNewMsgTip(scrollToBottom: Boolean) {
        // Example: the list was near the bottom, the user is not touching it and there are 3
        // items, so it scrolls; if the user is mid-fling, the tip is shown instead.
        val scrollTo =
            scrollToBottom && !userScrolling && (adapter?.itemCount ?: 0) > 0
        if (scrollTo) {
            scrollToBottom()
        } else {
            showNewMsgTip()
        }
    }

    private fun onMsgNameClick(id: Long, name: String, msg: BaseClickableMsg) {
        listener?.onMsgNameClick2(id, name, msg)
    }

    private fun onAuthorNameClick(id: Long) {
        listener?.onAuthorNameClick2(id)
    }

    private fun onScrollEnd() {
        // A tip tap made mid-scroll is carried out now, and the flag is cleared first so it runs
        // once.
        if (pendingScrollToBottom) {
            pendingScrollToBottom = false
            scrollToBottom()
            LiveLog.logInfo(getLogTag()) { "force scroll to bottom when scroll end" }
        } else {
            // Same 5-item threshold as addMsgs: with 40 items, reaching position 35 counts as the
            // bottom and hides the tip.
            val bottomVisible = (layoutManager?.findLastVisibleItemPosition() ?: 0) >= (adapter?.itemCount ?: 0) - 5
            LiveLog.logInfo(getLogTag()) { "bottom visible is $bottomVisible" }
            if (bottomVisible) {
                hideNewMsgTip()
            }
        }
    }

    /**
     * Receives tip taps and user-name clicks from both the list and the switcher.
     */
    interface InteractionListener {
        fun onTipClick()
        fun onAuthorNameClick2(id: Long)
        fun onMsgNameClick2(id: Long, name: String, msg: BaseClickableMsg)
    }

    private val switchAnimationListener = object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation) {
        }

        // The same listener serves both the in and out animations. Only the in animation's end
        // drops the queue head, and once the queue is empty the switcher hides after 1000 ms.
        override fun onAnimationEnd(animation: Animation) {
            // Identity against the switcher's current inAnimation ensures the out-animation's end
            // does not pop the queue a second time.
            if (animation === switcher?.inAnimation && msgQueue.isNotEmpty()) {
                msgQueue.removeAt(0)
                when {
                    // An empty queue schedules hiding after 1000 ms; addMsg cancels it if a new
                    // message arrives first.
                    msgQueue.isEmpty() -> handler.postDelayed(hideSwitcherTask, 1000)
                    switcher != null -> switcher?.apply {
                        val text = msgQueue[0]
                        if (visibility != View.VISIBLE) {
                            visibility = View.VISIBLE
                        }
                        setMsgText(text)
                    }
                }
            }
        }

        override fun onAnimationRepeat(animation: Animation) {
        }
    }

    /**
     * addMsg attaches this to every switcher message, so clicks there reach the same listener as
     * list clicks.
     */
    private val msgEventListener = object : BaseClickableMsg.ClickCallback {
        override fun onUserClickMsg(id: Long, userCardFrom: String, msg: BaseClickableMsg) {
            onMsgNameClick(id, userCardFrom, msg)
        }

        override fun onUserClick(id: Long, userCardFrom: String) {
            listener?.onAuthorNameClick2(id)
        }
    }

    /**
     * LinkMovementMethod lets clickable spans in the texts respond, and the transparent highlight
     * avoids a colored flash on tap.
     */
    private val textViewCreator: () -> TextView = {
        TextView(mContext).apply {
            highlightColor = Color.TRANSPARENT
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            setPadding(
                GuardResources.quarterIconSize, GuardResources.paddingTiny,
                GuardResources.quarterIconSize, GuardResources.paddingTiny
            )
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    fun cancelHideTask() {
        handler.removeCallbacks(hideSwitcherTask)
    }

    /**
     * Hides the switcher and clears its text, so the next message starts from a blank view.
     */
    private val hideSwitcherTask = Runnable {
        switcher?.apply {
            visibility = View.GONE
            switcher?.setText(null)
        }
    }

    private fun showNewMsgTip() {
        LiveLog.logInfo(getLogTag()) { "show new msg tip" }
        // The tip is not shown while a deferred scroll is pending, since that scroll will reach
        // the bottom anyway.
        if (newMsgLayout != null && newMsgLayout?.visibility == View.GONE
            && !pendingScrollToBottom ) {
            // Posting delays the bottom check until after the pending layout, so items just added
            // are counted before the tip is shown.
            newMsgLayout?.post {
                val bottomVisible = (layoutManager?.findLastVisibleItemPosition() ?: 0) >= (adapter?.itemCount ?: 0) - 5
                if (!bottomVisible) {
                    newMsgLayout?.visibility = View.VISIBLE
                }
            }

        }
    }

    private fun hideNewMsgTip() {
        LiveLog.logInfo(getLogTag()) { "hide new msg tip" }
        if (newMsgLayout != null && newMsgLayout?.visibility == View.VISIBLE) {
            newMsgLayout?.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.ll_new_msg) {
            listener?.onTipClick()
            hideNewMsgTip()
            // During a scroll the jump is deferred to onScrollEnd rather than fighting the fling;
            // the tip is hidden at once either way.
            if (userScrolling) {
                pendingScrollToBottom = true
            } else {
                scrollToBottom()
            }
        }
    }

    companion object
}
