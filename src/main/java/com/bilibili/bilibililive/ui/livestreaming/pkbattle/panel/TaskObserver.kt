/*
 * Receives task info results and updates the fragment's task views. The value is cast to
 * Result<LivePkBattleTaskInfo>. If both the daily and season task lists are null or empty, both
 * layouts become INVISIBLE and the empty image shows. Otherwise the image is GONE and
 * renderTaskList fills each cached layout from its wrap.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Observer
import android.view.View
import app.player.Result
import com.bilibili.bilibililive.api.entity.LivePkBattleTaskInfo

class TaskObserver<T>(private val liveData: LiveData<*>,
                      private val fragment: PkBattleTaskFragment) : Observer<T> {

    override fun onChanged(data: T?) {
        val result = data as Result<LivePkBattleTaskInfo>?
        val dailyTasks = result?.value?.dailyTask?.tasks
        val seasonTasks = result?.value?.seasonTask?.tasks
        // A null result or a null value also counts as empty and takes this branch.
        if ((dailyTasks == null || dailyTasks.isEmpty()) && (seasonTasks == null || seasonTasks.isEmpty())) {
            fragment.todayTaskLayout?.visibility = View.INVISIBLE
            fragment.seasonTaskLayout?.visibility = View.INVISIBLE
            fragment.emptyImg?.visibility = View.VISIBLE
        } else {
            fragment.emptyImg?.visibility = View.GONE
            fragment.todayTaskLayout?.let {
                // result is non-null here, because a null result would have taken the empty branch
                // above.
                fragment.renderTaskList(it, result!!.value?.dailyTask)
            }
            fragment.seasonTaskLayout?.let {
                fragment.renderTaskList(it, result!!.value?.seasonTask)
            }
        }
    }
}
