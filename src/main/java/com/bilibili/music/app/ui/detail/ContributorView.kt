/*
 * Renders a song's contributors as a two-column grid of avatar, name and role text. The grid is
 * collapsed to the first two entries until the fold toggle is pressed. setData copies the input
 * into a full list and a collapsed list and resets to collapsed. The fold click flips expanded and
 * rebinds. The adapter reads dataSource on every count, bind and click, so it always follows the
 * current state. Tapping an item fires an ACTION_VIEW intent for a URI built from that
 * contributor's mid.
 */
package com.bilibili.music.app.ui.detail

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.player.R
import android.support.transition.TransitionManager
import com.bilibili.magicasakura.widgets.TintTextView
import com.bilibili.music.app.base.statistic.DataStatistics
import com.bilibili.music.app.base.utils.ImageLoader
import com.bilibili.music.app.base.utils.ImageUrlUtils
import com.bilibili.music.app.domain.song.Song
import com.facebook.drawee.view.SimpleDraweeView

internal class ContributorView : RelativeLayout {

    private var expanded = false

    private val contributorList: ArrayList<Song.Contributor> by lazy {
        ArrayList<Song.Contributor>()
    }

    private val showList: ArrayList<Song.Contributor> by lazy {
        ArrayList<Song.Contributor>()
    }

    /**
     * When both lists have the same size (two or fewer contributors), expanded is ignored.
     * Otherwise it chooses between the lists. For example, 5 contributors give 2 items collapsed
     * and 5 expanded.
     */
    private val dataSource: List<Song.Contributor>
        get() =
            if (showList.size == contributorList.size) showList else if (expanded) contributorList else showList

    private val adapter: ContriAdapter by lazy {
        ContriAdapter()
    }

    private var foldView: View

    private var recyclerView: RecyclerView

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int) : super(context, attributeSet, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.music_layout_contributor_view, this)
        foldView = findViewById(R.id.contributor_fold)
        recyclerView = findViewById(R.id.recyclerview) as RecyclerView
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        // With nested scrolling off, the grid does not scroll on its own and moves with its
        // scrolling parent instead.
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.adapter = adapter
        // The state flips and the adapter is notified before the transition begins. endTransitions
        // cancels any transition still running, so quick repeated taps do not overlap. The posted
        // requestLayout measures this view again once the grid's height has changed.
        foldView.setOnClickListener {
            expanded = !expanded
            foldView.isSelected = expanded
            adapter.notifyDataSetChanged()
            TransitionManager.endTransitions(recyclerView)
            TransitionManager.beginDelayedTransition(recyclerView)
            it.post { requestLayout() }
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    fun setData(data: List<Song.Contributor>) {
        // Each call starts collapsed, whatever state the previous data left behind.
        expanded = false
        foldView.isSelected = expanded
        showList.clear()
        contributorList.clear()
        contributorList.addAll(data)
        // With more than two entries, the first two are shown along with the toggle; 3
        // contributors give 2 rows plus the toggle. With two or fewer, the toggle is hidden and
        // all of them are shown.
        if (contributorList.size > 2) {
            showList.addAll(contributorList.subList(0, 2))
            foldView.visibility = View.VISIBLE
        } else {
            foldView.visibility = View.GONE
            showList.addAll(contributorList)
        }
        adapter.notifyDataSetChanged()
    }

    private inner class ContriAdapter : RecyclerView.Adapter<ContributorHolder>() {

        override fun getItemCount(): Int {
            return dataSource.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContributorHolder {
            val holder = ContributorHolder(LayoutInflater.from(context).inflate(R.layout.music_item_contributor, parent, false))
            holder.itemView.setOnClickListener {
                // adapterPosition is -1 (RecyclerView.NO_POSITION) while the holder has no valid
                // position, and clicks in that state are ignored.
                if (holder.adapterPosition != -1) {
                    DataStatistics.getInstance().reportEvent("click_songdetail_contributor")
                    // The contributor is looked up at click time through dataSource, so the index
                    // matches whichever list is currently shown.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("bilibili://music/uper/${dataSource[holder.adapterPosition].mid}"))
                    context.startActivity(intent)
                }
            }
            return holder
        }

        override fun onBindViewHolder(holder: ContributorHolder, position: Int) {
            val contributor = dataSource[position]
            ImageLoader.load(ImageUrlUtils.toAvatarUrl(context, contributor.face), holder.upperIconView)
            val sb = StringBuilder()
            // Four or more roles become one "all" label. Fewer are joined with "、", for example
            // [a, b] gives "a、b". Null roles clear roleView.
            if (contributor.roles != null && contributor.roles.size >= 4) {
                holder.roleView.text = context.getString(R.string.music_role_all)
            } else if (contributor.roles != null) {
                for (index in 0 until contributor.roles.size) {
                    sb.append(contributor.roles[index])
                    if (index < contributor.roles.size - 1) sb.append("、")
                }
                holder.roleView.text = sb.toString()
            } else {
                holder.roleView.text = ""
            }
            holder.upperNameView.text = contributor.name
        }
    }

    /**
     * Views are found and cast once, when the holder is created. The casts throw if the item
     * layout lacks these IDs or types.
     */
    private class ContributorHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val upperIconView = itemView.findViewById(R.id.upper_icon) as SimpleDraweeView
        val upperNameView = itemView.findViewById(R.id.upper_name) as TintTextView
        val roleView = itemView.findViewById(R.id.role) as TintTextView
    }
}
