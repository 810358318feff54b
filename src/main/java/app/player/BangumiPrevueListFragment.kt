/*
 * Shows one prevue section as a vertical list inside a panel that slides up from the bottom, with
 * a title and a close button. create() stores the section, episode id and download lookup before
 * the fragment is attached, and onActivityCreated sets up the RecyclerView and binds them through
 * bindSection. setSectionData can rebind while the fragment lives. refreshDownloadStatus and
 * scrollToEpisode hand a new download lookup to the adapter and then rebind either the whole list
 * or one visible row. show adds the fragment or shows it again, and hide (also run by the close
 * button) removes it.
 */
package app.player

import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformPrevueSection
import com.bilibili.bangumi.ui.widget.DividerDecoration
import com.bilibili.bangumi.ui.widget.FixedLinearLayoutManager
import com.bilibili.lib.ui.BaseFragment
import com.bilibili.videodownloader.model.VideoDownloadEntry

class BangumiPrevueListFragment : BaseFragment(), View.OnClickListener {
    private var sectionList: RecyclerView? = null
    private var titleView: TextView? = null

    private var adapter: PrevueVerticalAdapter? = null

    private var section: BangumiUniformPrevueSection? = null
    /**
     * Stays -1 until create() or setSectionData sets it, and is handed to the adapter on every
     * bind.
     */
    private var episodeId = -1L
    private var layoutManager: FixedLinearLayoutManager? = null
    /**
     * Read only by the first bind in onActivityCreated; later lookups go straight to the adapter.
     */
    private var downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>? = null

    /**
     * Gives -1 while no section is set, otherwise the section's own index.
     */
    val sectionIndex: Int
        get() = if (section == null) -1 else section!!.index

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view.
        val root =
            inflater.inflate(R.layout.bangumi_fragment_prevue_list, container, false) as ViewGroup

        sectionList = root.findViewById(R.id.sectionRV)
        titleView = root.findViewById(R.id.titleTV)
        root.findViewById<ImageView>(R.id.closeTV).setOnClickListener(this)

        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The layout manager exists only from here on, so a bind that runs before this point skips
        // the scroll to the current item.
        layoutManager = FixedLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        sectionList?.layoutManager = layoutManager
        sectionList?.addItemDecoration(DividerDecoration())
        sectionList?.setBackgroundResource(R.color.daynight_color_view_background2)
        sectionList?.clipToPadding = false
        // Binds the data stored by create(); a null section leaves the title and list empty.
        bindSection(section, downloadEntries)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Updates the section and episode but leaves the downloadEntries field unchanged; the lookup
     * is passed straight into the bind.
     */
    fun setSectionData(
        section: BangumiUniformPrevueSection?,
        episodeId: Long,
        downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?
    ) {
        this.section = section
        this.episodeId = episodeId
        bindSection(this.section, downloadEntries)
    }

    fun refreshDownloadStatus(episodeId: Long, downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?) {
        // Stored even when the view is gone, so the next bind of any row reads the newest lookup.
        adapter?.downloadLookup = downloadEntries
        if (sectionList == null) {
            return
        }
        // only a refresh without a given episode rebinds a non-empty list
        if ((adapter?.itemCount ?: 0) <= 0 || episodeId != -1L) {
            return
        }
        if ((adapter?.itemCount ?: 0) > 0) {
            // refresh only when items are showing
            if ((sectionList?.childCount ?: 0) <= 0) {
                return
            }
            adapter?.notifyDataSetChanged()
        }
    }

    private fun bindSection(
        section: BangumiUniformPrevueSection?,
        downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?
    ) {
        if (section == null) {
            return
        }
        if (titleView != null) {

            val list = section.prevues
            // With no prevues the section title (or "") is shown; otherwise the count fills the
            // format string, e.g. 5 prevues gives the resource text with "5".
            val title = if (list == null || list.size == 0)
                (section.title ?: "")
            else
                getString(R.string.bangumi_season_section_eps_title_nums, list.size.toString())
            titleView!!.text = title
        }
        // bind adapter
        if (section.prevues != null) {
            // The adapter is created once and attached to each new view. Later binds reuse it and
            // refresh the whole list.
            if (adapter == null) {
                // If this runs before the view exists, the adapter is still created but not
                // attached; the else branch attaches it on the next bind.
                adapter = PrevueVerticalAdapter()

                adapter!!.downloadLookup = downloadEntries
                adapter!!.bindSection(section, episodeId)
                sectionList?.adapter = adapter
            } else {
                adapter!!.downloadLookup = downloadEntries
                adapter!!.bindSection(section, episodeId)
                // Reattaches the kept adapter to a recreated view, which happens after hide()
                // removed the fragment and show() added it again.
                if (sectionList?.adapter !== adapter) {
                    sectionList?.adapter = adapter
                }
                adapter!!.notifyDataSetChanged()
            }
        }
        // indexOfCurrent() gives -1 when no item is current; otherwise that row is placed 40dp
        // below the top. activity!! requires the fragment to be attached here.
        val index = adapter?.indexOfCurrent() ?: -1
        if (index != -1 && layoutManager != null) {
            layoutManager!!.scrollToPositionWithOffset(index, BangumiHelper.dpToPx(activity!!, 40f))
        }
    }

    /**
     * Only an on-screen row whose item id equals epid is rebound. Rows off screen pick up the new
     * lookup on their next bind. A single child is rebound at its own position whatever its id.
     */
    fun scrollToEpisode(epid: Long, downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?) {
        adapter?.downloadLookup = downloadEntries
        if (sectionList == null) {
            return
        }
        if ((adapter?.itemCount ?: 0) > 0) {
            val childCount = sectionList!!.childCount
            // With several children the row is found by item id; rows being laid out or removed
            // report a negative adapterPosition and are skipped.
            if (childCount > 1) {
                for (i in 0 until childCount) {
                    val item = sectionList!!.getChildAt(i)
                    // The cast assumes every child row was created as a PrevueVerticalHolder.
                    val holder = sectionList!!.getChildViewHolder(item) as PrevueVerticalAdapter.PrevueVerticalHolder
                    val adapterPosition = holder.adapterPosition
                    val itemId = holder.itemId
                    if (adapterPosition >= 0 && itemId == epid) {
                        if ((adapter?.itemCount ?: 0) > 0) {
                            adapter?.bindEpisode(holder, adapterPosition)
                        }
                        return
                    }
                }
            } else if (childCount == 1) {
                // A lone child is rebound without checking its id.
                val item = sectionList!!.getChildAt(0)
                val holder = sectionList!!.getChildViewHolder(item) as PrevueVerticalAdapter.PrevueVerticalHolder
                if ((adapter?.itemCount ?: 0) > 0 && holder.adapterPosition >= 0) {
                    adapter?.bindEpisode(holder, holder.adapterPosition)
                }
            }
        }
    }

    /**
     * If the fragment is already added it is only shown again; otherwise it is added to
     * container_FL under its tag. Both use the slide-in animation, and commitAllowingStateLoss
     * lets the commit run after state is saved.
     */
    fun show(fm: FragmentManager) {
        if (isAdded) {
            fm.beginTransaction()
                .setCustomAnimations(R.anim.bangumi_bottom_in, 0)
                .show(this).commitAllowingStateLoss()
        } else {
            fm.beginTransaction()
                .setCustomAnimations(R.anim.bangumi_bottom_in, 0)
                .add(R.id.container_FL, this, "BangumiPrevueListFragment")
                .commitAllowingStateLoss()
        }
    }

    /**
     * Removes rather than hides, so the next show() adds the fragment again and onActivityCreated
     * rebinds from the fields.
     */
    fun hide(manager: FragmentManager?) {
        manager!!.beginTransaction()
            .setCustomAnimations(0, R.anim.bangumi_bottom_out)
            .remove(this)
            .commitAllowingStateLoss()
    }

    override fun onClick(v: View) {
        hide(fragmentManager)
    }

    companion object Factory {

        /**
         * Values go into fields, not fragment arguments; bindSection reads them once the view is
         * ready.
         */
        fun create(
            section: BangumiUniformPrevueSection?,
            episodeId: Long,
            downloadEntries: LongSparseArray2<VideoDownloadEntry<*>>?
        ): BangumiPrevueListFragment {
            val fragment = BangumiPrevueListFragment()
            fragment.section = section
            fragment.episodeId = episodeId
            fragment.downloadEntries = downloadEntries
            return fragment
        }
    }
}
