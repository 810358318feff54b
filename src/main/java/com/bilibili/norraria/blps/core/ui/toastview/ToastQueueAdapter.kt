/*
 * Shows at most maxShowCount toasts in a RecyclerView, placed by level, and parks overflow in a
 * priority queue. addToast schedules inserts through the handler. insertToast then applies a
 * result to the listed action toast, merges into the listed refresh toast, places the toast or
 * queues it. The adapter also runs itself every second to expire toasts, and each removal hands
 * one pending toast back to addToast. refreshIndex holds the list position of the single REFRESH
 * toast, or -1.
 */
package com.bilibili.norraria.blps.core.ui.toastview

import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import java.util.concurrent.PriorityBlockingQueue
import tv.danmaku.android.log.BLog

class ToastQueueAdapter constructor(private val handler: Handler, maxShowToastCount: Int = 3) :
    RecyclerView.Adapter<ToastViewHolder>(), Runnable {

    /**
     * Toasts waiting for a free slot. poll returns them in the queue's natural ordering, one per
     * removal or expiry.
     */
    private val pendingQueue: PriorityBlockingQueue<LivePlayerToast> = PriorityBlockingQueue()
    private var toasts: ArrayList<LivePlayerToast> = ArrayList(maxShowToastCount)
    //最多同时展示的消息数量
    private var maxShowCount = maxShowToastCount

    //刷新动作的位置,用来管理刷新动作
    private var refreshIndex = -1

    //弹幕展示间隔延时
    private var showDelay = 0L
    /**
     * Extra delay for inserts made while the list is full and 100 toasts are pending. It grows by
     * 500 per such add and shrinks by 500 per such insert.
     */
    private var refreshDelay = 0

    /**
     * Expiry pass: walks the list and removes each toast whose timestamp is at least its duration
     * in the past. At the end it posts itself again after 1000 ms, whether or not anything was
     * removed.
     */
    override fun run() {
        //清除动作自动执行时，如果已经没有需要展示的数据了，就移除待执行动作回调
        if (toasts.size == 0) {
            handler.removeCallbacks(this)
        }
        val iterator = toasts.iterator()

        var itemPosition = -1
        while (iterator.hasNext()) {
            val next = iterator.next()
            itemPosition++
            //消息到了消息时长就尝试移除了
            if ((System.currentTimeMillis() - next.timestamp) >= next.duration) {

                val toast = toasts[itemPosition]
                BLog.d("itemRemoved", " type-> ${toast.type}")
                //如果找到了，就清除记录
                if (toast.queueType == LivePlayerToast.QueueType.REFRESH) {
                    refreshIndex = -1
                    BLog.d("itemRemoved ", " LIVEPLAYER_SQ_ACTION removed")
                } else if (itemPosition < refreshIndex) {
                    //如果移除的项在当前刷新动作之前，那么刷新动作需要前移
                    refreshIndex--
                }

                //移除当前
                iterator.remove()
                notifyItemRemoved(itemPosition)
                if (itemPosition != toasts.size - 1) {
                    notifyItemRangeChanged(itemPosition, toasts.size - itemPosition)
                }
                // itemPosition follows the list index: it rises per item and drops after each
                // removal. Removing index 1 of [A,B,C] leaves C checked at index 1.
                itemPosition--
                pendingQueue.poll()?.let {
                    //尝试唤醒排队消息
                    addToast(it)
                }
            }
        }
        handler.postDelayed(this, 1000)
    }

    fun setMaxShowCount(count: Int) {
        //当前展示队列不做删除或者更多的消息做异步的删除，只需要影响展示和新增结果
        maxShowCount = count
    }

    /**
     * Restarts the expiry timer one second out, then schedules the insert. Inserts are spaced a
     * second apart: three calls with showDelay 0 run at 0, 1000 and 2000 ms.
     */
    fun addToast(toast: LivePlayerToast) {
        handler.removeCallbacks(this@ToastQueueAdapter)
        handler.postDelayed(this@ToastQueueAdapter, 1000)
        // With a full list and exactly 100 pending toasts, the insert uses refreshDelay and is
        // flagged repeatable. insertToast then lowers refreshDelay instead of showDelay.
        if (toasts.size == maxShowCount && pendingQueue.size == 100) {
            refreshDelay += 500
            if (refreshDelay < 0) {
                refreshDelay = 0
            }
            handler.postDelayed({

                insertToast(toast, true)
            }, refreshDelay.toLong())
        } else {
            handler.postDelayed({ insertToast(toast, false) }, showDelay)
            showDelay += 1000
        }
    }

    /**
     * Finds the toast by equals lookup and ignores one not in the list. refreshIndex is cleared or
     * shifted as in run, and one pending toast is handed to addToast.
     */
    fun removeToast(toast: LivePlayerToast) {
        val indexOf = toasts.indexOf(toast)
        if (indexOf != -1) {
            val removedToast = toasts.removeAt(indexOf)
            if (removedToast.queueType == LivePlayerToast.QueueType.REFRESH) {
                refreshIndex = -1
            } else if (indexOf < refreshIndex) {
                //如果移除的项在当前刷新动作之前，那么刷新动作需要前移
                refreshIndex--
            }
            notifyItemRemoved(indexOf)
            if (indexOf != toasts.size - 1) {
                notifyItemRangeChanged(indexOf, toasts.size - indexOf)
            }
            pendingQueue.poll()?.let {
                //尝试唤醒排队消息
                addToast(it)
            }
        }
    }

    /**
     * Result toasts are inserted only when no action toast could take the result. REFRESH toasts
     * are inserted only when they could not be merged into the listed refresh toast. Other toasts
     * always go on.
     */
    private fun insertToast(toast: LivePlayerToast, repeatable: Boolean) {
        // refreshActionToast看是否要根据结果进行刷新，如果刷新了就直接返回刷新结果的toast
        if (if (toast.type == LivePlayerToast.ToastType.LIVEPLAYER_SQ_RESULT_TEXT) {
                    !applyResultToAction(toast)
                } else {
                    toast.queueType != LivePlayerToast.QueueType.REFRESH || !mergeRefreshToast(toast)
                }
        ) {
            toast.timestamp = System.currentTimeMillis()
            if (toasts.isEmpty()) {
                //单独的刷新动作需要记录位置
                if (toast.queueType == LivePlayerToast.QueueType.REFRESH) {
                    refreshIndex = 0
                }
                toasts.add(toast)
                notifyItemInserted(0)
            } else {
                if (toasts.size < maxShowCount) {
                    //如果有空位置，尝试找到第一个位置
                    var targetIndex = toasts.size
                    // Inserts before the first toast whose level code is at least the new one:
                    // codes [1,3] with a new 2 give [1,2,3]. With no such toast, it is appended.
                    for (i in 0 until toasts.size) {
                        val livePlayerToast = toasts[i]
                        if (livePlayerToast.level.lcode >= toast.level.lcode) {
                            targetIndex = i
                            break
                        }
                    }
                    if (targetIndex != toasts.size) {
                        toast.timestamp = System.currentTimeMillis()
                        if (toast.queueType == LivePlayerToast.QueueType.REFRESH) {
                            // A REFRESH toast is added only while no refresh toast is listed.
                            // Otherwise it goes neither into the list nor into the pending queue.
                            if (refreshIndex == -1) {
                                //没有刷新动作就添加进去
                                toasts.add(targetIndex, toast)
                                refreshIndex = targetIndex
                                notifyItemInserted(targetIndex)
                            }
                        } else {
                            toasts.add(targetIndex, toast)
                            notifyItemInserted(targetIndex)
                            //插入逻辑导致的刷新项后移
                            if (refreshIndex != -1 && targetIndex <= refreshIndex) {
                                refreshIndex++
                            }
                        }
                    } else {
                        toast.timestamp = System.currentTimeMillis()
                        if (toast.queueType == LivePlayerToast.QueueType.REFRESH) {
                            if (refreshIndex == -1) {
                                //没有刷新动作就添加进去
                                toasts.add(toast)
                                refreshIndex = targetIndex
                                notifyItemInserted(targetIndex)
                            }
                        } else {
                            toasts.add(toast)
                            notifyItemInserted(toasts.size - 1)
                        }
                    }
                } else {
                    // The list is full, so the toast waits until a removal or expiry polls it.
                    pendingQueue.add(toast)
                }
                // These delay adjustments happen only in the branch for a non-empty list. Merges,
                // applied results and inserts into an empty list leave both delays unchanged.
                if (repeatable) {
                    refreshDelay -= 500
                } else {
                    showDelay -= 1000
                    if (showDelay < 0) {
                        showDelay = 0
                    }
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return toasts[position].type.typeCode
    }

    open fun createHolder(parent: ViewGroup, viewType: Int): ToastViewHolder {
        // Maps each ToastType code to its holder. A code without a holder throws
        // IllegalArgumentException.
        return when (viewType) {
            LivePlayerToast.ToastType.TEXT.typeCode -> {
                TextToastViewHolder.create(parent)
            }
            LivePlayerToast.ToastType.SIMPLE_ACTION.typeCode -> {
                ActionToastViewHolder.create(parent)
            }
            LivePlayerToast.ToastType.LIVEPLAYER_SQ_ACTION.typeCode -> {
                ActionToastHolder.create(parent)
            }
            LivePlayerToast.ToastType.LIVEPLAYER_SQ_RESULT_TEXT.typeCode -> {
                SimpleTextToastHolder.create(parent)
            }
            else -> {
                throw IllegalArgumentException("unknown viewType->$viewType")
            }
        }

    }

    override fun getItemCount(): Int {
        return toasts.size
    }

    companion object

    open fun bindHolder(viewHolder: ToastViewHolder, position: Int) {
        viewHolder.bind(toasts[position], this)
    }

    override fun onBindViewHolder(holder: ToastViewHolder, position: Int) {
        bindHolder(holder, position)
    }


    override fun onCreateViewHolder(viewGroup: ViewGroup, type: Int): ToastViewHolder {
        return createHolder(viewGroup, type)
    }

    private fun applyResultToAction(result: LivePlayerToast): Boolean {
        // Turns the listed action toast at refreshIndex into the result in place, setting its
        // type, its title, a 2000 ms duration and a fresh timestamp. It then clears refreshIndex.
        // Returns false when no refresh toast is listed or that toast is not an action toast.
        if (result.type == LivePlayerToast.ToastType.LIVEPLAYER_SQ_RESULT_TEXT && refreshIndex != -1 && toasts.size != 0) {
            val livePlayerToast = toasts[refreshIndex]
            if (livePlayerToast.type == LivePlayerToast.ToastType.LIVEPLAYER_SQ_ACTION) {
                livePlayerToast.type = LivePlayerToast.ToastType.LIVEPLAYER_SQ_RESULT_TEXT
                livePlayerToast.title = result.title
                livePlayerToast.duration = 2000
                livePlayerToast.timestamp = System.currentTimeMillis()
                notifyItemChanged(refreshIndex)
                refreshIndex = -1
                return true
            }
        }
        return false
    }

    /**
     * 复用刷新待展示Toast,以及将不可复用的刷新动作去除，防止重复点击的问题
     * 如果这个动作已经在页面上，并且已经被用户点击了，那么不可以再次将callback回掉给新的LivePlayerToast
     * 如果LivePlayerToast在队列中，那么将替换内容
     * 如果找不到刷新动作，创建LivePlayerToast并替换
     * 如果在队列中没有点击动作，那么可以正常复用
     */
    private fun mergeRefreshToast(refreshToast: LivePlayerToast): Boolean {
        // Merging needs the listed refresh toast to be consumed or pinned, and afterwards isPinned
        // equals isConsumed. For example, a fresh action toast (pinned, unconsumed) accepts one
        // merge and becomes unpinned, so a second REFRESH toast is no longer merged. On success
        // the listed toast takes the new type, duration, title and shown flag, and its timestamp
        // restarts.
        if (refreshToast.queueType == LivePlayerToast.QueueType.REFRESH && refreshIndex != -1 && toasts.size != 0) {
            val matchedRefreshToast = toasts[refreshIndex]
            if (matchedRefreshToast.queueType == LivePlayerToast.QueueType.REFRESH) {
                //如果有点击动作并且是一个没有被点击过的,证明正在展示
                val actionValidShow = matchedRefreshToast.isConsumed || matchedRefreshToast.isPinned
                //如果在展示，并且已经被消费了，那么说明不可操作
                matchedRefreshToast.isPinned = actionValidShow && matchedRefreshToast.isConsumed
                if (actionValidShow) {
                    matchedRefreshToast.type = refreshToast.type
                    matchedRefreshToast.duration = refreshToast.duration
                    matchedRefreshToast.timestamp = System.currentTimeMillis()
                    matchedRefreshToast.title = refreshToast.title
                    matchedRefreshToast.isShown = refreshToast.isShown
                    return true
                }
            }
        }
        return false
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Stops the expiry pass once the RecyclerView lets go of the adapter.
        handler.removeCallbacks(this@ToastQueueAdapter)
    }
}
