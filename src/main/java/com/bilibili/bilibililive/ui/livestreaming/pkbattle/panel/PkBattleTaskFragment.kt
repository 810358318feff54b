/*
 * Shows the PK battle task panel: a daily task list and a season task list, or an empty image when
 * neither list has tasks. onCreateView inflates the layout and caches three views. onViewCreated
 * then gets the activity-scoped LivePkBattlePanelViewModel, installs a fresh MutableLiveData for
 * task info, registers a TaskObserver on it and asks the view model to load. The observer calls
 * back into renderTaskList and reads the cached views, so those members are internal. onDestroy
 * removes the observer.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.player.ItemPagerAdapter2
import app.player.ResourceIds3
import com.bilibili.bilibililive.api.entity.LivePkBattleTaskInfo
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.viewmodel.LivePkBattlePanelViewModel
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import com.bilibili.lib.ui.BaseFragment
import tv.danmaku.android.log.BLog

class PkBattleTaskFragment : BaseFragment(), ItemPagerAdapter2.FragmentFactory {

    /**
     * The fragment acts as its own factory, so the pager adapter gets this same instance on every
     * call.
     */
    override fun createFragment(): Fragment = this

    /**
     * Set in onCreateView and read by TaskObserver; stays null until the view is created.
     */
    internal var emptyImg: ImageView? = null
    internal var todayTaskLayout: LinearLayout? = null
    internal var seasonTaskLayout: LinearLayout? = null
    private var viewModel: LivePkBattlePanelViewModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(ResourceIds3.LayoutIds.live_streaming_fragment_pk_battle_task, container, false)
        emptyImg = rootView.findViewById(ResourceIds3.ViewIds.empty_img)
        todayTaskLayout = rootView.findViewById(ResourceIds3.ViewIds.pk_battle_today_task_layout)
        seasonTaskLayout = rootView.findViewById(ResourceIds3.ViewIds.pk_battle_season_task_layout)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViewModel()
    }

    private fun setupViewModel() {
        // Copying the property into a local lets the null check below also cover the factory
        // lambda that captures it.
        val activity = activity
        // Uses the activity's view model; the factory closes the activity when none exists yet
        viewModel = if (activity != null) {
            // Any exception from the provider is logged and leaves viewModel null, so every later
            // step in this method does nothing.
            try {
                ViewModelProviders.of(activity, ViewModelFactory {
                    activity.finish()
                    BLog.e("ofExistingViewModel", IllegalStateException(LivePkBattlePanelViewModel::class.java.name + " for " + activity.javaClass.name + " does not exist yet!"))
                })[LivePkBattlePanelViewModel::class.java]
            } catch (e: Exception) {
                BLog.e("ofExistingViewModelNoException", ClassCastException("Cannot be cast to " + LivePkBattlePanelViewModel::class.java))
                null
            }
        } else null

        // A new LiveData replaces whatever the view model held. It is set before observe and
        // loadTaskInfo, so the observer is attached to the same instance that is in place when
        // loading starts.
        viewModel?.taskInfoData = MutableLiveData()
        // The observer is tied to the fragment's lifecycle, not to its view's lifecycle.
        viewModel?.taskInfoData?.let { data ->
            data.observe(this@PkBattleTaskFragment, TaskObserver(data, this))
        }
        viewModel?.loadTaskInfo()
    }


    /**
     * Keeps the first two children of taskList and removes all later ones, so repeated calls don't
     * stack rows. For example, with 5 children, removeViews(2, 3) leaves 2, and one row is then
     * added per task.
     */
    internal fun renderTaskList(taskList: LinearLayout, taskWrap: LivePkBattleTaskInfo.PkBattleTaskWrap?) {
        val childCount = taskList.childCount
        if (childCount > 2) {
            taskList.removeViews(2, childCount - 2)
        }
        // The list is VISIBLE when the wrap exists and its tasks are null or non-empty. It is GONE
        // for a null wrap or an empty list. A null tasks list still shows the layout but adds no
        // rows.
        taskList.visibility = if (taskWrap != null && taskWrap.tasks?.isEmpty() != true) View.VISIBLE else View.GONE
        if (taskWrap == null) {
            return
        }
        val tasks = taskWrap.tasks ?: return
        for (task in tasks) {
            // Inflating with a null parent means the item root's layout params are not applied
            // before addView.
            val child = LayoutInflater.from(context).inflate(ResourceIds3.LayoutIds.live_streaming_pk_battle_task_item_view, null)
            val title = child.findViewById<TextView>(ResourceIds3.ViewIds.task_title)
            val desc = child.findViewById<TextView>(ResourceIds3.ViewIds.task_desc)
            val result = child.findViewById<TextView>(ResourceIds3.ViewIds.task_result)
            val progress = child.findViewById<TextView>(ResourceIds3.ViewIds.task_progress)
            title.text = task.taskCondition
            desc.text = task.taskReward
            // Progress starts hidden and is shown only for undone tasks whose result sets
            // progressShow.
            progress.visibility = View.GONE
            val status = task.taskResult?.status
            when {
                // Status 0 takes the undone branch. Status 1 sets the done text and the finished
                // color. Null or any other status leaves the result text and color as inflated.
                status == null || status != 0 -> if (status != null && status == 1) {
                    setFinishedColor(result)
                    result.text = resources.getString(ResourceIds3.StringRes2.live_streaming_pk_battle_task_status_done)
                }
                else -> {
                    result.text = resources.getString(ResourceIds3.StringRes2.live_streaming_pk_battle_task_status_undo)
                    if (task.taskResult?.progressShow == true) {
                        progress.visibility = View.VISIBLE
                        // Missing counts fall back to 0. For example, hasMatchNum 3 with a null
                        // totalMatchNum formats as 3 and 0.
                        val matchNum = task.taskResult?.hasMatchNum ?: 0
                        val totalMatch = task.taskResult?.totalMatchNum ?: 0
                        progress.text = resources.getString(ResourceIds3.StringRes2.live_streaming_pk_battle_task_status_progress, matchNum, totalMatch)
                    }
                }
            }
            taskList.addView(child)
        }
    }

    /**
     * Skipped when the fragment has no activity, because the color cannot be resolved without it.
     */
    private fun setFinishedColor(result: TextView) {
        val activity = activity
        if (activity != null)
            result.setTextColor(ContextCompat.getColor(activity, ResourceIds3.ColorRes2.live_streaming_pk_battle_task_finished))
    }

    companion object {

        /**
         * Every read builds a new fragment.
         */
        val fragment: PkBattleTaskFragment
            get() = PkBattleTaskFragment()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes observers registered with this fragment as owner. LiveData also drops them on
        // its own once the owner is destroyed.
        viewModel?.taskInfoData?.removeObservers(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
