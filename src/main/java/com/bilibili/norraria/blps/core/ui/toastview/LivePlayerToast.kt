/*
 * Describes one queued toast. Title and action tips are read from and written to the given Bundle,
 * and every other property is a plain field. Toasts sort by level, with higher levels first.
 */
package com.bilibili.norraria.blps.core.ui.toastview

import android.os.Bundle
import android.support.annotation.Nullable

class LivePlayerToast(mToastExtra: Bundle) : Comparable<LivePlayerToast> {
    companion object{
        const val TITLE = "extra_title"
        const val ACTION_TIPS = "extra_action_tips"
    }
    /**
     * The same Bundle reference is kept, so the title and action-tips setters write into the
     * caller's Bundle.
     */
    private val extras : Bundle = mToastExtra

    /**
     * toast显示持续的时间
     */
    var duration : Long = 0L

    /**
     * The getter never returns null: a missing or null entry comes back as the empty string
     * through getExtra.
     */
    var title : String?
    get() {
        return getExtra(TITLE)
    }
    set(value) {
        putExtra(TITLE, value)
    }

    var actionTips : String?
    get() {
        return getExtra(ACTION_TIPS)
    }
    set(value) {
        putExtra(ACTION_TIPS, value)
    }

    var level : Level = Level.LOW

    var type : ToastType = ToastType.TEXT

    var isShown : Boolean = false

    var timestamp: Long = System.currentTimeMillis()

    /**
     * 事件callback回调
     */
    var callback: ToastCallback? = null

    var actionText: String? = null

    var queueType: QueueType = QueueType.ONCE

    var isConsumed: Boolean = false

    var isPinned: Boolean = false

    override fun compareTo(other: LivePlayerToast): Int {
        return compareByLevel(other)
    }

    /**
     * The operands are reversed to give descending order, for example this HIGH(2) against other
     * LOW(0) gives 0.compareTo(2) = -1, so HIGH sorts first; equal levels give 0, and timestamp
     * plays no part.
     */
    fun compareByLevel(other: LivePlayerToast): Int {
        return other.level.lcode.compareTo(this.level.lcode)
    }

    /**
     * getString with a default returns "" when the key is missing or mapped to null.
     */
    @Nullable
    fun getExtra(key: String): String{
        return extras.getString(key,"")
    }
    private fun putExtra(key: String ,value: String?){
        extras.putString(key,value)
        return
    }

    /**
     * Only lcode decides ordering in compareByLevel.
     */
    enum class Level(val lcode: Int) {
        LOW(0),
        MIDDLE(1),
        HIGH(2)
    }

    enum class ToastType(val typeCode: Int) {
        TEXT(0),
        SIMPLE_ACTION(1),
        LIVEPLAYER_SQ_ACTION(2),
        LIVEPLAYER_SQ_RESULT_TEXT(3),
        UNKNOWN(4),
    }

    enum class QueueType {
        ONCE,
        REFRESH
    }

    interface ToastCallback {
        fun onDismiss()

        fun onAction(action: Int)

        companion object {
            /** 执行操作 */
            const val ACTION_CLICK = 1
        }
    }
}
