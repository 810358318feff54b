package com.bilibili.bililive.videoliveplayer.ui.roomv3.tab.interaction

import app.player.LogTagProvider
import com.bilibili.bililive.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomData
import com.bilibili.bililive.videoliveplayer.ui.roomv3.interaction.msg.EnterRoomMsg
import com.bilibili.norraria.arch.DefaultValueLiveData
import com.bilibili.norraria.arch.SafeMutableLiveData
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.FreePropMsgEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.InteractionMsgEvent
import com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel.LiveRoomBaseViewModel
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.BaseClickableMsg
import com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg.LatiaoMsg
import com.bilibili.norraria.videoliveplayer.ui.live.base.loge
import java.util.LinkedList

/**
 * The room's chat list: the chat messages, entries and notices the room's socket posts, handed to
 * the list in batches; those that come before the list resumes wait for it. The
 * viewer's own entry notice can be closed from its close tip.
 */
class LiveRoomInteractionViewModel(roomData: LiveRoomData) : LiveRoomBaseViewModel(roomData), LogTagProvider {

    val danmakuMsgs = SafeMutableLiveData<LinkedList<BaseClickableMsg>>("LiveRoomInteractionViewModel_danmakuMsgs")
    val ignoreGiftData = SafeMutableLiveData<LatiaoMsg>("LiveRoomInteractionViewModel_ignoreGiftData")
    val attachVisibility = SafeMutableLiveData<Boolean>("LiveRoomInteractionViewModel_attachVisibility")
    val hiddenDanmaku = DefaultValueLiveData(false, "LiveRoomInteractionViewModel_hiddenDanmaku")
    val showCloseNotice = SafeMutableLiveData<Boolean>("LiveRoomInteractionViewModel_showCloseNotice")
    val removeWelcomeNotice = SafeMutableLiveData<Boolean>("LiveRoomInteractionViewModel_removeWelcomeNotice")

    private val pending = LinkedList<BaseClickableMsg>()
    private var paused = true

    init {
        roomData.mainRxData.subject.subscribe({
            when (it) {
                is InteractionMsgEvent -> addMessage(it.msg)
                is BaseClickableMsg -> addMessage(it)
            }
        }, { loge(it) { "handle interaction message onerror:${it.message}" } })
        roomData.serializedRxData.subject
            .filter { FreePropMsgEvent::class.java.isInstance(it) }
            .cast(FreePropMsgEvent::class.java)
            .subscribe({ ignoreGiftData.postValue(it.msg) }, { loge(it) { "handle FreePropMsgEvent onerror:${it.message}" } })
    }

    override fun getLogTag() = "LiveRoomInteractionViewModel"

    private fun addMessage(msg: BaseClickableMsg) {
        if (msg is EnterRoomMsg && msg.isShowCloseTip()) {
            msg.setMsgEventListener(object : EnterRoomMsg.OnMsgClickListener {
                override fun onMsgClicked() {
                    showCloseNotice.setValue(true)
                }
            })
        }
        pending.add(msg)
        if (!paused) flush()
    }

    private fun flush() {
        if (pending.isEmpty()) return
        val batch = LinkedList(pending)
        pending.clear()
        danmakuMsgs.setValue(batch)
    }

    /** The list shows messages again, first those that came while it was paused. */
    fun resumeInteraction() {
        paused = false
        flush()
    }

    /** The viewer confirmed closing their entry notice: it leaves the list. */
    fun fetchCloseNoticeStatus() {
        showCloseNotice.setValue(false)
        removeWelcomeNotice.setValue(true)
    }
}
