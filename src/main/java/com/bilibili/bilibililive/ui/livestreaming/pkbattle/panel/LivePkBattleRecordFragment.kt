/*
 * Shows a streamer's PK battle seasons as an expandable list in which each season is a group whose
 * child 0 is a LoadStatus placeholder and whose later children are that season's records.
 * onViewCreated first wires observers on the host activity's LivePkBattlePanelViewModel and only
 * then asks it for season info. The season list builds the groups and the adapter, and choosing a
 * group marks its placeholder as loading and calls loadRecords with the season's pkId. The
 * recordItemsData observer finds the group with that pkId, clears its loading flag and appends the
 * records once.
 */
package com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.player.ClickableViewHolder
import app.player.DensityUtils2
import app.player.ExpandableAdapter
import app.player.ExpandableGroup
import app.player.ExpandedStateChecker
import app.player.ItemPagerAdapter2
import app.player.ResourceIds3
import app.player.SimpleViewHolder

import com.bilibili.bilibililive.api.entity.LivePkBattleRecordInfo
import com.bilibili.bilibililive.api.entity.LivePkBattleSeasonInfo
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.viewmodel.LivePkBattlePanelViewModel
import com.bilibili.bilibililive.ui.livestreaming.pkbattle.panel.widget.LivePkBattleBorderLinearLayout
import com.bilibili.bilibililive.ui.livestreaming.viewmodel.base.ViewModelFactory
import com.bilibili.lib.ui.BaseFragment

import tv.danmaku.android.log.BLog

/**
 * Also acts as its own ItemPagerAdapter2.FragmentFactory, so a pager can take this instance
 * directly.
 */
class LivePkBattleRecordFragment : BaseFragment(), ItemPagerAdapter2.FragmentFactory {

    private var emptyImageView: ImageView? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: RecordAdapter? = null
    /**
     * Stays null when there is no host activity or the lookup throws, and every later use goes
     * through a safe call, so nothing then loads.
     */
    private var viewModel: LivePkBattlePanelViewModel? = null

    companion object {
        fun newInstance(): LivePkBattleRecordFragment {
            return LivePkBattleRecordFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(ResourceIds3.LayoutIds.live_streaming_fragment_pk_battle_record, container, false)
        emptyImageView = root.findViewById(ResourceIds3.ViewIds.empty_img)
        recyclerView = root.findViewById(ResourceIds3.ViewIds.recycler_view)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()

        // Called after observeViewModel so that the fresh seasonInfoData and its observer exist
        // before any season data can arrive.
        viewModel?.loadSeasonInfo()
    }

    private fun observeViewModel() {
        // Reuse the panel view model owned by the host activity; the factory only runs when none exists yet.
        val hostActivity = activity
        this.viewModel = if (hostActivity != null) {
            try {
                ViewModelProviders.of(hostActivity, ViewModelFactory {
                    hostActivity.finish()
                    BLog.e("ofExistingViewModel", IllegalStateException(LivePkBattlePanelViewModel::class.java.name + " for " + hostActivity.javaClass.name + " does not exist yet!"))
                }).get(LivePkBattlePanelViewModel::class.java)
            } catch (e: Exception) {
                // Any exception from the lookup, not just a cast failure, ends up here and leaves
                // the view model null.
                BLog.e("ofExistingViewModelNoException", ClassCastException("Cannot be cast to " + LivePkBattlePanelViewModel::class.java))
                null
            }
        } else {
            null
        }
        // A new MutableLiveData holds no value, so a season list from an earlier view of this
        // fragment is not redelivered and the new view waits for loadSeasonInfo.
        viewModel?.seasonInfoData = MutableLiveData()
        viewModel?.seasonInfoData?.observe(this, Observer { resource ->
            val seasonList = resource?.value?.seasonList
            // A null response, null list or empty list all hide the list and show the empty image
            // instead.
            if (seasonList?.isNotEmpty() == true) {
                // Each season becomes one group titled with pkName, or "" when absent, whose only
                // child is a not-loading, not-empty placeholder. The season item is kept as group
                // data so its pkId can be matched later.
                val groups = seasonList.map { item ->
                    val status = LoadStatus(false, false)
                    val children = arrayListOf<Any>(status)
                    ExpandableGroup(item.pkName ?: "", children, item)
                }
                setupAdapter(groups)
            } else {
                recyclerView?.visibility = View.GONE
                emptyImageView?.visibility = View.VISIBLE
            }
        })

        // The observer is owned by the fragment, whose lifecycle outlives its view, so old
        // observers are removed first to stop a recreated view from stacking a second one on the
        // shared LiveData.
        viewModel?.recordItemsData?.removeObservers(this)
        viewModel?.recordItemsData?.observe(this, Observer { resource ->
            val pkId = resource?.value?.first
            // A missing record list counts as empty, which marks the matching group's placeholder
            // as empty.
            val records = resource?.value?.second.orEmpty()
            adapter?.let { myAdapter ->
                val groups = myAdapter.groups
                groups?.forEach { group ->
                    val item = group.data
                    if (item is LivePkBattleSeasonInfo.PkBattleSeasonItem) {
                        // Only the group for the answered season changes. For example, a response
                        // (7, [r1, r2]) turns group 7's items from [status] into [status, r1, r2]
                        // with status not loading and not empty.
                        if (pkId == item.pkId) {
                            val status = group.items[0]
                            if (status is LoadStatus) {
                                status.isLoading = false
                                status.isEmpty = records.isEmpty()
                            }
                            if (records.isNotEmpty() && group.items.size <= 1) {
                                // Records are appended after the placeholder only while the group
                                // holds nothing else, so a repeated response does not add them twice.
                                group.items.addAll(records)
                            }
                            adapter?.refresh()
                        }
                    }
                }
            }
        })

    }

    /**
     * The layout manager is reset on every call, but the adapter is built only when none exists,
     * so later calls keep the existing adapter and its groups.
     */
    private fun setupAdapter(groups: List<ExpandableGroup>) {
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.setRecycleChildrenOnDetach(true)
        recyclerView?.layoutManager = linearLayoutManager
        recyclerView?.overScrollMode = View.OVER_SCROLL_NEVER
        if (adapter == null) {
            adapter = RecordAdapter(groups)
            adapter?.setExpandedStateChecker(object : ExpandedStateChecker {
                // Returns false for a group that is already expanded. Otherwise it starts the
                // record load for that position and returns true.
                override fun isItemExpanded(position: Int): Boolean {
                    if (adapter?.isExpanded(position) == true) {
                        return false
                    } else {
                        onSeasonSelected(position)
                        return true
                    }
                }
            })
        }

        // The first season opens at once and its records are requested without a tap. Its fresh
        // placeholder passes isSelectable, so loadRecords runs.
        adapter?.expandGroup(0)
        onSeasonSelected(0)

        recyclerView?.adapter = adapter
    }

    /**
     * Marks the placeholder as loading and refreshes before requesting, so the row shows the
     * loading text while loadRecords runs for the group's pkId.
     */
    private fun onSeasonSelected(position: Int) {
        val group = adapter?.getGroup(position)
        val o = group?.data
        if (group != null && isSelectable(group) && o is LivePkBattleSeasonInfo.PkBattleSeasonItem) {
            val status = group.items[0]
            if (status is LoadStatus) {
                status.isLoading = true
                adapter?. refresh ()
            }
            val pkId = o.pkId
            viewModel?.loadRecords(pkId)
        }
    }

    /**
     * A group can start a fetch only while its placeholder is neither loading nor empty and no
     * records have been added. A group that got records (itemCount 3) or an empty answer is never
     * fetched again, and a group with no LoadStatus at index 0 always counts as selectable.
     */
    private fun isSelectable(group: ExpandableGroup?): Boolean {
        val status = group?.items?.get(0)
        if (status is LoadStatus) {
            return !status.isEmpty && !status.isLoading && group!!.itemCount <= 1
        }
        return true
    }

    /**
     * Renders season title rows as group views and uses one child view type for both the
     * placeholder at index 0 and the record rows after it.
     */
    inner class RecordAdapter(groups: List<ExpandableGroup>): ExpandableAdapter<GroupViewHolder, RecordViewHolder>(groups) {

        override fun createGroupViewHolder(parent: ViewGroup, viewType: Int): GroupViewHolder {
            val root = LayoutInflater.from(parent.context).inflate(ResourceIds3.LayoutIds.live_streaming_pk_battle_record_group_view, parent, false)
            return GroupViewHolder(root)
        }

        override fun createChildViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
            val root = LayoutInflater.from(parent.context).inflate(ResourceIds3.LayoutIds.live_streaming_pk_battle_record_item_view, parent, false)
            return RecordViewHolder(root)
        }

        override fun bindChildViewHolder(holder: RecordViewHolder, flatPosition: Int, group: ExpandableGroup, childIndex: Int) {
            // Index 0 is reserved for the placeholder, and records are bound only when the item at
            // that index really is a RecordItem.
            if (childIndex == 0) {
                if (childIndex < group.items.size && group.items[childIndex] is LoadStatus) {
                    val status = group.items[childIndex]
                    holder.bindLoadStatus(status as? LoadStatus)
                }
            } else if (childIndex < group.items.size && group.items[childIndex] is LivePkBattleRecordInfo.RecordItem) {
                val record = group.items[childIndex]
                // With itemCount 3, childIndex 2 is flagged as the last row and gets the closing
                // border.
                holder.bindRecord(record as? LivePkBattleRecordInfo.RecordItem, group.itemCount - 1 == childIndex)
            }
        }

        override fun bindGroupViewHolder(holder: GroupViewHolder, flatPosition: Int, group: ExpandableGroup) {
            holder.bindTitle(group.title, isGroupExpanded(group))
        }
    }

    inner class GroupViewHolder(itemView: View): ClickableViewHolder(itemView) {

        private val titleView: TextView = itemView.findViewById(ResourceIds3.ViewIds.pk_battle_group_title)
        private val triangleView: ImageView = itemView.findViewById(ResourceIds3.ViewIds.pk_battle_group_triangle)

        /**
         * An expanded group is drawn fully opaque with its triangle at 0°, and a collapsed one is
         * drawn at half opacity with the triangle turned 180°.
         */
        fun bindTitle(title: String, expanded: Boolean) {
            titleView.text = title
            titleView.alpha = if (expanded) 1.0F else 0.5F
            triangleView.rotation = if (expanded) 0F else 180F
            triangleView.alpha = if (expanded) 1.0F else 0.5F
        }
    }

    /**
     * One layout serves both the placeholder and record rows, so each bind method sets the
     * visibility of headView, recordView and loadStatusView to undo the other mode on a recycled
     * view.
     */
    inner class RecordViewHolder(itemView: View): SimpleViewHolder(itemView) {

        private val headView: View = itemView.findViewById(ResourceIds3.ViewIds.head_view)

        private val recordView: View = itemView.findViewById(ResourceIds3.ViewIds.record_view)
        private val loadStatusView: View = itemView.findViewById(ResourceIds3.ViewIds.load_status)

        private val dateView: TextView = itemView.findViewById(ResourceIds3.ViewIds.pk_record_date)
        private val targetNameView: TextView = itemView.findViewById(ResourceIds3.ViewIds.pk_record_target_name)
        private val resultView: ImageView = itemView.findViewById(ResourceIds3.ViewIds.pk_record_result)
        private val assistView: TextView = itemView.findViewById(ResourceIds3.ViewIds.pk_record_assist)

        /**
         * Gives the placeholder a 10dp top margin. Loading is checked before empty, so a status
         * that has both flags set shows the loading text, and a status with neither flag gets
         * border type 2 and no status text.
         */
        fun bindLoadStatus(status: LoadStatus?) {
            headView.visibility = View.VISIBLE
            recordView.visibility = View.GONE

            val layoutParams = itemView.layoutParams
            if (layoutParams is RecyclerView.LayoutParams) {
                layoutParams.topMargin = DensityUtils2.dpToPx(this@LivePkBattleRecordFragment.context, 10F)
            }

            val borderLayout = itemView as? LivePkBattleBorderLinearLayout
            if (status != null && status.isLoading) {
                borderLayout?.borderType = 1

                loadStatusView.visibility = View.VISIBLE
                val loadingView = loadStatusView.findViewById<View>(ResourceIds3.ViewIds.loading)
                val textView = loadStatusView.findViewById<TextView>(ResourceIds3.ViewIds.text)
                loadingView.visibility = View.VISIBLE
                textView.text = itemView.resources.getString(ResourceIds3.StringRes2.live_streaming_loading_desc)
            } else if (status != null && status.isEmpty) {
                borderLayout?.borderType = 1

                loadStatusView.visibility = View.VISIBLE
                val loadingView = loadStatusView.findViewById<View>(ResourceIds3.ViewIds.loading)
                val textView = loadStatusView.findViewById<TextView>(ResourceIds3.ViewIds.text)
                loadingView.visibility = View.GONE
                textView.text = itemView.resources.getString(ResourceIds3.StringRes2.live_streaming_pk_battle_record_no_data)
            } else {
                borderLayout?.borderType = 2

                loadStatusView.visibility = View.GONE
            }
        }

        /**
         * Record rows use a zero top margin and border type 3 when last, otherwise border type 4.
         */
        fun bindRecord(data: LivePkBattleRecordInfo.RecordItem?, isLast: Boolean) {
            headView.visibility = View.GONE
            recordView.visibility = View.VISIBLE
            loadStatusView.visibility = View.GONE

            val layoutParams = itemView.layoutParams
            if (layoutParams is RecyclerView.LayoutParams) {
                layoutParams.topMargin = DensityUtils2.dpToPx(this@LivePkBattleRecordFragment.context, 0F)
            }
            val borderLayout = itemView as? LivePkBattleBorderLinearLayout
            if (isLast) {
                borderLayout?.borderType = 3
            } else {
                borderLayout?.borderType = 4
            }

            dateView.text = data?.date
            targetNameView.text = data?.targetName
            // Result codes -1, 0, 1 and 2 pick the fail, equal, win and reverse-win icons, and any
            // other code leaves the image as it was.
            when (data?.result) {
                -1 -> resultView.setImageResource(ResourceIds3.DrawableIds.ic_live_streaming_pk_record_fail)
                0 -> resultView.setImageResource(ResourceIds3.DrawableIds.ic_live_streaming_pk_record_equal)
                1 -> resultView.setImageResource(ResourceIds3.DrawableIds.ic_live_streaming_pk_record_win)
                2 -> resultView.setImageResource(ResourceIds3.DrawableIds.ic_live_streaming_pk_record_reverse_win)
            }
            // A null or empty bestAssist is shown as "--".
            assistView.text = if (!TextUtils.isEmpty(data?.bestAssist)) data?.bestAssist else "--"
        }
    }

    /**
     * Defaults to loading, but the groups built from season info pass false for both flags.
     */
    class LoadStatus(var isLoading: Boolean = true, var isEmpty: Boolean = false)

    /**
     * Returns this same instance on every call rather than a new fragment.
     */
    override fun createFragment(): Fragment {
        return this
    }
}
