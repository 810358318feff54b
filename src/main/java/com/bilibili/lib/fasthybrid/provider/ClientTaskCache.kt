/*
 * Tracks which clients occupy a fixed set of container slots, each slot running in its own Android
 * task, and which activities live in each slot. A lifecycle callback, registered through
 * registerCallbacks, fills the per-slot activity lists and task ids when activities are created.
 * On resume it stamps each slot's owner and last-active time, and on destroy it prunes the lists.
 * getTaskState reads this state to pick a slot for a client: the one it already holds, a free one,
 * or the least recently active one to recycle. releaseTask finishes a client's activities and
 * clears its slot. Slots are split at tabStartIndex into a normal range and a mini game range, and
 * setMaxRunningCount can resize them only while every slot is empty.
 */
package com.bilibili.lib.fasthybrid.provider

import android.app.Activity
import android.app.ActivityManager
import android.graphics.Bitmap
import android.os.Build
import android.os.SystemClock
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.View
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.container.PageContainer
import com.bilibili.lib.fasthybrid.container.TabContainerActivity
import com.bilibili.lib.fasthybrid.container.TabPageContainer
import com.bilibili.lib.fasthybrid.packages.RuntimeLimitation
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.finishTask
import com.bilibili.lib.fasthybrid.utils.stripQuery
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener
import java.lang.ref.WeakReference

internal object ClientTaskCache {
    /**
     * Slot index to that slot's activities in creation order. Besides slot containers, it also
     * holds any other activity whose task id matches the slot's recorded task; entries are weak
     * and may be cleared.
     */
    private val activityLists = SparseArray<MutableList<WeakReference<Activity>>>()
    /**
     * Slot index to task id, recorded from the first activity created in the slot. Non-container
     * activities are matched to a slot by searching its values. The entry is removed when the
     * slot's list empties or the slot is released.
     */
    private val taskIdByIndex: SparseIntArray = SparseIntArray()

    /**
     * Running client slots. Slots below [tabStartIndex] hold normal clients,
     * the remaining slots hold mini game clients.
     */
    private var cidSlots: Array<CidObj?> = arrayOfNulls(5)
    /**
     * With the default five slots, indices 0 to 2 hold normal clients and 3 to 4 hold mini game
     * clients.
     */
    private var tabStartIndex = 3

    /**
     * mini app cid maps to activities
     */
    private val activitiesByCid: MutableMap<String, MutableList<WeakReference<Activity>>> = mutableMapOf()

    /**
     * Nothing is recorded until this callback is installed, so it must be called before any client
     * activity is created.
     */
    fun registerCallbacks() {
        BiliContext.addStateCallback2(TaskLifecycleCallback())
    }

    /**
     * The total must lie in 1..5 and both counts must be positive. It is applied only when no slot
     * has an owner; otherwise the call is ignored without a report. For example, 1 mini game and 3
     * tab slots give 4 slots, with 0 to 2 normal and 3 mini game, while 2 and 4 give 6 and are
     * rejected.
     */
    fun setMaxRunningCount(runtimeLimitation: RuntimeLimitation) {
        val countMiniGame = runtimeLimitation.miniGameCount
        val countTab = runtimeLimitation.tabCount
        val total = countMiniGame + countTab
        if (total !in 1..5) {
            SmallAppReporter.reportEvent(
                "loadBaseResource",
                "setRuntimeCount",
                msg = "invalid count: $runtimeLimitation"
            )
            return
        }

        // Replacing the array while clients hold slots would drop their owner entries and shift
        // both ranges.
        if (cidSlots.all { it == null }) {
            // The range check above passes with one count at zero, for example 0 and 3, which
            // would leave one range empty.
            if (countMiniGame <= 0 || countTab <= 0) {
                SmallAppReporter.reportEvent(
                    "loadBaseResource",
                    "setRuntimeCount",
                    msg = "invalid count $runtimeLimitation, don`t set"
                )
                return
            }

            SmallAppReporter.logDebug(
                "setMaxRunningCount",
                "no client running, set max to $runtimeLimitation"
            )
            cidSlots = arrayOfNulls<CidObj>(total)
            tabStartIndex = countTab
        }
    }

    fun getTaskState(cid: String): TaskState {
        // Internal app ids bypass the slot table. Their state is built from page paths in
        // activitiesByCid with slot index -1, and the task id field is -233333333 when at least
        // one live page path exists, or -1 otherwise.
        if (HybridEnv.AppIdUtils.isInternalAppId(cid)) {
            val charsList = activitiesByCid[cid]?.map {
                // The cast holds because onCreated adds only PageContainer activities to
                // activitiesByCid.
                val pc = it.get() as PageContainer?
                val path = pc?.getCurrentPage()?.pageUrl
                path?.stripQuery()
            }?.filterNotNull() ?: emptyList()
            return if (charsList.isNotEmpty()) {
                TaskState(cid, -1, false,
                        -233333333, -1,
                        arrayOf<String>(), 0, charsList)
            } else {
                TaskState(cid, -1, false,
                        -1, -1,
                        arrayOf<String>(), 0, charsList)
            }
        }
        // When foundCid differs from cid, the returned slot belongs to another client that would
        // be recycled, so none of its activities are described.
        val (foundCid, foundIndex, isRecycled) = findSlot(cid)
        val chars = mutableListOf<String>()
        // Each live activity adds one label in list order: its page path without the query ("__"
        // when stripping gives null), or its class simple name. The tab urls come from the first
        // TabPageContainer found, and task is the hash of the last live activity.
        val (urlArr, task) = if (cid == foundCid) {
            val activities = activityLists[foundIndex]
            if (activities != null) {
                var tabContainerRef: WeakReference<Activity>? = null
                var lastHash = 0
                for (wr in activities) {
                    val activity = wr.get()
                    if (activity is TabPageContainer && tabContainerRef == null) {
                        tabContainerRef = wr
                    }
                    if (activity != null) {
                        lastHash = activity.hashCode()
                        if (activity is PageContainer && activity.getCurrentPage()?.pageUrl != null) {
                            val path = activity.getCurrentPage()!!.pageUrl.stripQuery() ?: "__"
                            chars.add(path)
                        } else {
                            chars.add(activity.javaClass.simpleName)
                        }
                    }
                }
                val urls = if (tabContainerRef != null) {
                    (tabContainerRef.get() as TabPageContainer).getTabUrls()
                } else arrayOf<String>()
                urls to lastHash
            } else {
                arrayOf<String>() to 0
            }
        } else {
            arrayOf<String>() to 0
        }

        // The task id is 0 when the slot has no recorded task, since SparseIntArray returns 0 for
        // a missing key.
        return TaskState(foundCid, foundIndex, isRecycled,
                getTaskIdAt(foundIndex), getTabPageState(foundIndex),
                urlArr, task, chars)
    }

    /**
     * Activities tracked by cid are finished first. Then only the range matching the id's kind is
     * searched, and the first slot owned by cid has its task finished and all its entries cleared.
     */
    fun releaseTask(cid: String) {
        activitiesByCid.remove(cid)?.forEach {
            it.get()?.finish()
        }
        val range = slotRange(HybridEnv.AppIdUtils.isBiligameAppId(cid))
        for (index in range) {
            val obj = cidSlots[index]
            if (obj != null && cid == obj.cid) {
                // Throws if the application context is not available.
                finishTask(BiliContext.application()!!, getTaskIdAt(index))
                activityLists.remove(index)
                taskIdByIndex.delete(index)
                cidSlots[index] = null
                break
            }
        }
    }

    /**
     * Returns 0 for a slot without a recorded task.
     */
    private fun getTaskIdAt(index: Int): Int {
        return taskIdByIndex[index]
    }

    /**
     * Returns 1 when the slot list's only entry is a TabContainerActivity, and 0 when one is found
     * among other entries; for example, [tab] gives 1 and [tab, page] gives 0. Returns -1 when the
     * slot has no list or no such activity. Cleared references still count toward the size.
     */
    private fun getTabPageState(index: Int): Int {
        activityLists[index]?.let { activities ->
            activities.forEachIndexed { i, wrActivity ->
                val activity = wrActivity.get()
                if (activity is TabContainerActivity) {
                    return if (i == activities.size - 1 && activities.size == 1) {
                        1
                    } else {
                        0
                    }
                }
            }
            return -1
        }
        return -1
    }

    /**
     * Returns the slot already owned by cid, or else the first empty slot, with recycled false.
     * Otherwise it returns the least recently active slot and its current owner, with recycled
     * true. For example, times 100, 50 and 80 pick the second slot.
     */
    private fun findSlot(cid: String): Triple<String, Int, Boolean> {
        val isMiniGameId = HybridEnv.AppIdUtils.isBiligameAppId(cid)
        val range = slotRange(isMiniGameId)
        var lruIndex = 0
        var lruCount: CidObj? = null
        // Only the first empty slot is remembered, and the scan keeps going so that a slot owned
        // by cid later in the range still wins.
        var emptyIndex = -1
        for (pos in range) {
            val obj = cidSlots[pos]
            if (obj == null) {
                if (emptyIndex < 0) {
                    emptyIndex = pos
                }
                continue
            }

            if (cid == obj.cid) {
                return Triple(cid, pos, false)
            }

            // The comparison is strict, so among equal times the earliest slot is kept.
            lruCount = when {
                lruCount == null -> {
                    lruIndex = pos
                    obj
                }
                lruCount.lastActiveTime > obj.lastActiveTime -> {
                    // 更小（时间更旧）说明优先级更高（更久没被使用）
                    lruIndex = pos
                    obj
                }
                else -> {
                    lruCount
                }
            }
        }

        // A free slot is preferred over recycling, but only once the whole range is known not to
        // hold cid.
        if (emptyIndex >= 0) {
            return Triple(cid, emptyIndex, false)
        }
        return Triple(lruCount!!.cid, lruIndex, true)
    }

    /**
     * Mini game ids use the slots from tabStartIndex to the end; all other ids use those below it.
     */
    private fun slotRange(isMiniGameId: Boolean) =
            if (isMiniGameId) tabStartIndex until cidSlots.size else 0 until tabStartIndex

    /**
     * lastActiveTime is in elapsedRealtime milliseconds and is refreshed whenever an activity in
     * the slot resumes.
     */
    private data class CidObj(val cid: String, var lastActiveTime: Long)

    private class TaskLifecycleCallback : BiliContext.ActivityStateCallback() {

        override fun onCreated(activity: Activity) {
            when (activity) {
                is PageContainer -> {
                    activity.getAppInfo()?.let { info ->
                        // slot containers carry their slot index as the last digit of the class name
                        val clazzName = activity::class.java.name
                        // A container whose class name ends in a digit is a slot container, and
                        // that digit is its slot index; for example, a name ending in "3" maps to
                        // slot 3. Other containers are tracked by client id instead.
                        clazzName.takeLast(1).toIntOrNull()?.let { index ->
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (!info.logo.isNullOrEmpty()) {
                                    // The loader callback may arrive after the activity is gone,
                                    // so it holds the activity only weakly.
                                    val contextWr = WeakReference(activity)
                                    ImageLoader.getInstance().loadImageLegacy(BiliContext.application(),
                                            info.logo!!, object : ImageLoadingListener {
                                        override fun onLoadStarted(url: String?, view: View?) {}

                                        override fun onLoadFailed(url: String?, view: View?, reason: String?) {
                                            // The task label is the client id in debug builds;
                                            // otherwise it is the build type string followed by
                                            // the app name. The same label is used whether or not
                                            // the logo loads.
                                            contextWr.get()?.setTaskDescription(ActivityManager.TaskDescription(
                                                    if (info.isDebugInfo) info.clientID else "${info.buildTypeString}${info.name}"))
                                        }

                                        override fun onLoadCompleted(url: String?, view: View?, bitmap: Bitmap?) {
                                            if (bitmap == null) {
                                                contextWr.get()?.setTaskDescription(ActivityManager.TaskDescription(
                                                        if (info.isDebugInfo) info.clientID else "${info.buildTypeString}${info.name}"))
                                            } else {
                                                contextWr.get()?.setTaskDescription(ActivityManager.TaskDescription(
                                                        if (info.isDebugInfo) info.clientID else "${info.buildTypeString}${info.name}",
                                                        Bitmap.createBitmap(bitmap)))
                                            }
                                        }
                                    })
                                } else {
                                    activity.setTaskDescription(ActivityManager.TaskDescription(
                                            if (info.isDebugInfo) info.clientID else "${info.buildTypeString}${info.name}"))
                                }
                            }
                            // Only the first activity created in a slot records its task id; later
                            // ones join the existing list.
                            val activities = activityLists[index] ?: run {
                                taskIdByIndex.put(index, activity.taskId)
                                mutableListOf()
                            }
                            activities.add(WeakReference(activity))
                            activityLists.put(index, activities)
                        } ?: run {
                            activitiesByCid.getOrPut(info.clientID, { mutableListOf() })
                                    .add(WeakReference(activity))
                        }
                    }
                }
                else -> {
                    // Other activities are attributed to the slot whose recorded task id equals
                    // their own task id. Nothing is done when no slot has a task.
                    if (taskIdByIndex.size() != 0) {
                        // indexOfValue gives a position in the array, not a key, so keyAt converts
                        // it to the slot index.
                        val targetIndex = taskIdByIndex.indexOfValue(activity.taskId)
                        if (targetIndex >= 0) {
                            val slot = taskIdByIndex.keyAt(targetIndex)
                            val activities = activityLists[slot] ?: mutableListOf()
                            activities.add(WeakReference(activity))
                            activityLists.put(slot, activities)
                        }
                    }
                }
            }
        }

        /**
         * Slot ownership is set here rather than in onCreated, so a slot counts as occupied for
         * findSlot only after its container has resumed.
         */
        override fun onResumed(activity: Activity) {
            super.onResumed(activity)
            when (activity) {
                is PageContainer -> {
                    activity.getAppInfo()?.let {
                        val clazzName = activity::class.java.name
                        clazzName.takeLast(1).toIntOrNull()?.let { index ->
                            val cidObj = cidSlots[index]
                            if (cidObj != null) {
                                // A different client resuming in the slot replaces the owner,
                                // which is how a recycled slot passes to its new client.
                                if (cidObj.cid != it.clientID) {
                                    // slot is now used by another client
                                    cidSlots[index] = CidObj(it.clientID, SystemClock.elapsedRealtime())
                                } else {
                                    cidObj.lastActiveTime = SystemClock.elapsedRealtime()
                                }
                            } else {
                                // first client in this slot
                                cidSlots[index] = CidObj(it.clientID, SystemClock.elapsedRealtime())
                            }
                        }
                    }
                }
                else -> {
                    if (taskIdByIndex.size() != 0) {
                        val targetIndex = taskIdByIndex.indexOfValue(activity.taskId)
                        if (targetIndex >= 0) {
                            val slot = taskIdByIndex.keyAt(targetIndex)
                            // Resuming a helper activity in a slot's task also refreshes that
                            // slot's time, which keeps it from being picked as least recently
                            // used.
                            cidSlots[slot]?.lastActiveTime = SystemClock.elapsedRealtime()
                        }
                    }
                }
            }
        }

        /**
         * Destroying the last activity drops the slot's list and task id but not its owner in
         * cidSlots. The slot therefore stays taken in findSlot until it is reused or released.
         */
        override fun onDestroyed(activity: Activity) {
            when (activity) {
                is PageContainer -> {
                    activity.getAppInfo()?.let {
                        val clazzName = activity::class.java.name
                        val index = clazzName.takeLast(1).toIntOrNull()
                        if (index != null) {
                            // Filtering drops cleared references and builds a new list. The result
                            // is cast so the destroyed activity can be removed from it before it
                            // is stored back.
                            val activities = activityLists[index]
                            (activities?.filter { wr ->
                                wr.get() != null
                            } as MutableList<WeakReference<Activity>>?)?.let { newActivities ->
                                val targetIndex = newActivities.indexOfLast { wr ->
                                    activity == wr.get()
                                }
                                if (targetIndex >= 0) {
                                    newActivities.removeAt(targetIndex)
                                }
                                if (newActivities.isEmpty()) {
                                    activityLists.delete(index)
                                    taskIdByIndex.delete(index)
                                } else {
                                    activityLists.put(index, newActivities)
                                }
                            }
                        } else {
                            // Containers without a slot digit are removed by identity from their
                            // client's list, and the map entry stays even when it becomes empty.
                            activitiesByCid[it.clientID]?.removeAll { wr ->
                                activity === wr.get()
                            }
                        }
                    }
                }
                else -> {
                    // This mirrors the container case for activities attributed by task id.
                    // Emptying the list also forgets the slot's task id.
                    if (taskIdByIndex.size() != 0) {
                        val targetIndex = taskIdByIndex.indexOfValue(activity.taskId)
                        if (targetIndex >= 0) {
                            val slot = taskIdByIndex.keyAt(targetIndex)
                            val activities = activityLists[slot]
                            (activities?.filter { wr ->
                                wr.get() != null
                            } as MutableList<WeakReference<Activity>>?)?.let { newActivities ->
                                val existIndex = newActivities.indexOfLast { wr ->
                                    activity == wr.get()
                                }
                                if (existIndex >= 0) {
                                    newActivities.removeAt(existIndex)
                                }
                                if (newActivities.isEmpty()) {
                                    activityLists.delete(slot)
                                    taskIdByIndex.delete(slot)
                                } else {
                                    activityLists.put(slot, newActivities)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
