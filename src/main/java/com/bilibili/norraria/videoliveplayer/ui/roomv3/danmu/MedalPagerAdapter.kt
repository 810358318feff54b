/*
 * Splits a room's medal list into fixed-size pages for a ViewPager, where each page is a grid
 * RecyclerView with its own MedalPanelAdapter. setMedals stores the list, indexes it by medal id
 * and records the worn medal. getCount and getPageMedals then slice that list by pageSize, which
 * is columns × rows. Pages are built lazily and cached by position, so updateWearing and
 * clearWearing can push wear changes straight into every cached page's adapter.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.danmu

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import app.player.LiveLog
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaRoomMedal
import tv.danmaku.android.log.BLog

class MedalPagerAdapter(
    private var columns: Int,
    private var rows: Int,
    private var screenMode: PlayerScreenMode,
    private val roomId: Long,
    private val listener: MedalPanel.MedalPanelListener?
) : PagerAdapter() {
    /**
     * Always at least 1 because of the clamping in init.
     */
    private val pageSize: Int

    /**
     * Pages stay here after destroyItem, so returning to a position reuses the same RecyclerView
     * rather than building a new one.
     */
    private val pages = SparseArray<MedalPage>()

    /**
     * Lets updateWearing find a medal object by id without scanning the list.
     */
    private val medalsById = SparseArray<NorraRiaRoomMedal>()
    private var medals: List<NorraRiaRoomMedal>? = null

    /**
     * The medal currently flagged as worn; updateWearing and clearWearing keep its isWeared flag
     * in step.
     */
    var wearingMedal: NorraRiaRoomMedal? = null
        private set

    /**
     * Clamping keeps pageSize positive, so getCount and getPageMedals never divide or slice by
     * zero.
     */
    init {
        columns = Math.max(columns, 1)
        rows = Math.max(rows, 1)
        pageSize = columns * rows
    }

    /**
     * The page's view is returned as the item key, which is why isViewFromObject compares by
     * identity.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var page = pages.get(position)
        if (page == null) {
            page =
                MedalPage(
                    container.context,
                    rows,
                    screenMode,
                    roomId,
                    listener
                )
            pages.put(position, page)
        }

        // 设置当前页要显示的勋章列表
        page.setMedals(getPageMedals(position))
        container.addView(page.getView())
        return page.getView()
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        if (LiveLog.isLevelEnabled(3)) {
            var logMessage: String? = null
            try {
                logMessage =
                        "4"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
            }

            BLog.i("gift_panel", logMessage ?: "")
        }

        // Only the view is detached here; the page stays cached.
        val page = pages.get(position)
        container.removeView(page?.getView())
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return view === obj
    }

    override fun getCount(): Int {
        val size = medals?.size ?: 0
        // Rounds up, for example 10 medals with pageSize 8 gives 1 + 1 = 2 pages, and an empty or
        // unset list gives 0.
        return size / pageSize + if (size % pageSize == 0) 0 else 1
    }

    /**
     * If several medals have isWeared == 1, the last one wins; if none do, wearingMedal stays
     * null.
     */
    fun setMedals(list: List<NorraRiaRoomMedal>) {
        wearingMedal = null
        for (i in list.indices) {
            val medal = list[i]
            if (medal.isWeared == 1) {
                wearingMedal = medal
            }
            medalsById.put(medal.medalId, medal)
        }
        this.medals = list
        notifyDataSetChanged()
    }

    private fun getPageMedals(position: Int): List<NorraRiaRoomMedal>? {
        // For position 1 with pageSize 8 and 10 medals this is subList(8, 10), giving 2 medals; it
        // returns null before setMedals.
        return medals?.subList(position * pageSize, Math.min(medals!!.size, (position + 1) * pageSize))
    }

    /**
     * When wearing, the old medal is unflagged first; an id missing from medalsById leaves
     * wearingMedal null.
     */
    fun updateWearing(id: Int, wearing: Boolean) {
        if (wearing) {
            if (wearingMedal != null) {
                wearingMedal!!.isWeared = 0
            }

            wearingMedal = medalsById.get(id)
            if (wearingMedal != null) {
                wearingMedal!!.isWeared = 1
            }
        }
        // 我们切记: notifyDataSetChanged() 不会自动刷新ViewPager中的View
        for (i in 0..count) {
            val page = pages.get(i)
            page?.getAdapter()?.updateWearing(id, wearing)
        }
    }

    /**
     * The flag is cleared only when unwear is true, but the call is forwarded to every cached page
     * either way.
     */
    fun clearWearing(unwear: Boolean) {
        if (unwear) {
            if (wearingMedal != null) {
                wearingMedal!!.isWeared = 0
            }

            wearingMedal = null
        }
        // 我们切记: notifyDataSetChanged() 不会自动刷新ViewPager中的View
        for (i in 0..count) {
            val page = pages.get(i)
            page?.getAdapter()?.clearWearing(unwear)
        }
    }

    /**
     * Wraps one grid RecyclerView; the grid's span count is whatever is passed as columns.
     */
    class MedalPage(
        context: Context,
        columns: Int,
        flowStyle: PlayerScreenMode,
        roomId: Long,
        listener: MedalPanel.MedalPanelListener?
    ) {

        private val recyclerView: RecyclerView = RecyclerView(context)

        private val adapter: MedalPanelAdapter

        init {
            val gridLayoutManager = GridLayoutManager(context, columns)
            // Hands child views back to the pool when the RecyclerView is detached, for example
            // when destroyItem removes the page.
            gridLayoutManager.setRecycleChildrenOnDetach(true)
            recyclerView.setHasFixedSize(true)
            recyclerView.layoutManager = gridLayoutManager
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
            recyclerView.isHorizontalScrollBarEnabled = false
            recyclerView.isVerticalScrollBarEnabled = false
            adapter =
                    MedalPanelAdapter(
                        flowStyle,
                        roomId,
                        listener
                    )
            adapter.setHasStableIds(true)
            recyclerView.adapter = adapter
        }

        fun getView(): View {
            return recyclerView
        }

        fun setMedals(medals: List<NorraRiaRoomMedal>?) {
            adapter.setMedals(medals)
        }

        fun getAdapter(): MedalPanelAdapter {
            return adapter
        }
    }
}
