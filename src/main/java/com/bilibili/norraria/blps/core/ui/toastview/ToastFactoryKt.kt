/*
 * Builds LivePlayerToast instances for the toast queue. Every builder goes through one shared
 * helper that sets title, duration, type, queue type and flags. It then adds fields for the type,
 * such as action tips, pinning and an action callback.
 */
package com.bilibili.norraria.blps.core.ui.toastview

import android.os.Bundle
import com.bilibili.norraria.blps.core.ui.toastview.LivePlayerToast.ToastType

private fun createToast(
    title: String,
    duration: Long,
    type: ToastType,
    queueType: LivePlayerToast.QueueType,
    consumed: Boolean,
    shown: Boolean
): LivePlayerToast {
    val livePlayerToast = LivePlayerToast(Bundle())
    livePlayerToast.title = title
    livePlayerToast.setDuration(duration)
    livePlayerToast.queueType = queueType
    livePlayerToast.type = type
    livePlayerToast.isShown = shown
    livePlayerToast.isConsumed = consumed
    return livePlayerToast
}

private fun LivePlayerToast.setDuration(value: Long) {
    // Negative durations fall back to 1000 ms and zero is kept: -5 becomes 1000, while 0 stays 0.
    if (value < 0) {
        this.duration = 1000
    } else {
        this.duration = value
    }
}

/**
 * 实现一条简单的文字
 * @param msg String？消息的内容
 * @param duration Long展示时长
 * @param queueType QueueType 消息的可重复性，【消息】
 * @param consumed Boolean 是否已经被消费，【消息】默认情况
 * @return LivePlayerToast
 */
fun createTextToast(
    msg: String, duration: Long = 8000,
    queueType: LivePlayerToast.QueueType = LivePlayerToast.QueueType.ONCE,
    consumed: Boolean = false
): LivePlayerToast {
    // Text toasts use type TEXT and start unshown. Their default queue type is ONCE, unlike the
    // REFRESH default of the action and result builders.
    return createToast(
        msg,
        duration,
        ToastType.TEXT,
        queueType,
        consumed,
        false
    )
}

fun createDetailedToast(
    description: String,
    actionTips: String,
    description2: String,
    duration: Long,
    level: LivePlayerToast.Level = LivePlayerToast.Level.LOW,
    role: (() -> Unit)? = null,
    queueType: LivePlayerToast.QueueType = LivePlayerToast.QueueType.REFRESH
): LivePlayerToast {
    // Reuses the action builder, so the toast is pinned and its callback runs role on action index
    // 1. It is then marked shown and unconsumed and given the second description and the level.
    return createActionToast(
        description,
        actionTips,
        duration,
        role,
        queueType
    ).apply {
        isShown = true
        isConsumed = false
        actionText = description2
        this.level = level
    }
}

//实现一个活动按钮消息
fun createActionToast(
    qualityDescription: String, actionTips: String, duration: Long = 10000,
    role: (() -> Unit)? = null,
    queueType: LivePlayerToast.QueueType = LivePlayerToast.QueueType.REFRESH
): LivePlayerToast {
    val livePlayerToast: LivePlayerToast = createToast(
        qualityDescription,
        duration,
        ToastType.LIVEPLAYER_SQ_ACTION,
        queueType,
        false,
        false
    )
    livePlayerToast.actionTips = actionTips
    // Only action index 1 runs role. No dismiss callback is set, so onDismiss does nothing for
    // these toasts.
    livePlayerToast.callback = createActionListener(1, role)
    livePlayerToast.isPinned = true
    return livePlayerToast
}

fun createResultToast(
    successfulDescription: String,
    failDescription: String,
    success: Boolean,
    duration: Long = 5000
): LivePlayerToast {
    return createToast(
        if (success) {
            successfulDescription
        } else {
            failDescription
        },
        duration,
        ToastType.LIVEPLAYER_SQ_RESULT_TEXT,
        LivePlayerToast.QueueType.REFRESH,
        false,
        false
    ).apply {
        isPinned = false
    }
}


/**
 * @param actionIndex 触发动作回调的动作序号
 * @param actionCallback 动作回调
 * @param dismissCallback 关闭回调
 * @return LivePlayerToast.ToastCallback
 */
fun createActionListener(
    actionIndex: Int,
    actionCallback: (() -> Unit)? = null,
    dismissCallback: (() -> Unit)? = null
): LivePlayerToast.ToastCallback {
    return object : LivePlayerToast.ToastCallback {
        override fun onAction(index: Int) {
            // Indexes other than actionIndex are ignored: a listener built with 1 does nothing on
            // onAction(2).
            if (actionIndex == index) {
                actionCallback?.invoke()
            }
        }

        override fun onDismiss() {
            dismissCallback?.invoke()
        }
    }
}
