/*
 * Splits a flat gift list into pages of eight for a ViewPager, keeping one GiftPage per page and
 * reusing those pages across data updates. setData stores the list, grows or shrinks the pages
 * list to the count from pageCount, notifies the pager, and then gives each page its slice.
 * instantiateItem attaches a page's grid and wires its adapter to the shared pageListener. That
 * listener clears the selection on every page when a tap opens one, and forwards close and confirm
 * events to the outer listener. selectAndScroll finds a gift by id, marks it on its page and
 * reports it, posting the report when the pager must first move.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.adapter.prop

import android.content.Context
import android.view.View
import android.view.ViewGroup
import app.player.GiftPanelListener
import app.player.GridPageCounter
import app.player.LiveLog
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.bangumi.ui.widget.WrapHeightViewPager
import tv.danmaku.android.log.BLog

class GiftPagerAdapter(private val context: Context, private val screenMode: PlayerScreenMode) : GridPageCounter() {
    var listener: GiftPanelListener? = null
    private val gifts = arrayListOf<NorraRiaGiftConfig>()
    private val pages = arrayListOf<GiftPage>()
    private val pageListener = object : GiftPanelListener {
        override fun onOpen() {
            clearAllSelections()
        }

        override fun onClose() {
            if (listener != null) {
                listener!!.onClose()
            }
        }

        override fun onGiftConfirmed(gift: NorraRiaGiftConfig, location: IntArray, from: String) {
            if (listener != null) {
                listener!!.onGiftConfirmed(gift, location, from)
            }
        }
    }

    /**
     * instantiateItem returns the page's view itself as the key, so an identity check matches
     * them.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        if (LiveLog.isLevelEnabled(3)) {
            val message = try {
                "6"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }
            BLog.i("gift_panel", message ?: "")
        }
        // This only detaches the view. The GiftPage stays in pages and is attached again when its
        // position is instantiated later.
        container.removeView(`object` as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = getPage(position)
        val view = page.view
        container.addView(view)
        // The slice is reloaded on every attach, so a page that was off-screen during setData
        // still shows the current gifts.
        page.setGifts(getPageGifts(position))
        val adapter = page.adapter
        adapter?.listener = pageListener
        return view!!
    }

    private fun getPage(index: Int): GiftPage {
        return pages[index]
    }

    override fun getCount(): Int {
        return pages.size
    }

    fun getPageGifts(position: Int): List<NorraRiaGiftConfig> {
        // Each page holds eight gifts. For position 2 with 19 gifts, start is 16 and end is
        // min(19, 24) = 19, so the page gets three gifts. position must stay below the page count,
        // or start passes the list size.
        val start = position * 8
        val end = Math.min(gifts.size, (position + 1) * 8)
        // subList returns a view backed by gifts. GiftPropAdapter.setGifts copies it with addAll,
        // so a page does not keep a live view.
        return gifts.subList(start, end)
    }

    fun clearAllSelections() {
        for (page in pages) {
            val adapter = page.adapter
            adapter?.clearSelection()
        }
    }

    fun setData(data: Any?) {
        if (data != null) {
            gifts.clear()
            // data must be a Collection of NorraRiaGiftConfig, or this cast throws.
            gifts.addAll(data as Collection<NorraRiaGiftConfig>)
            // Pages are only added at the end or removed from the end, so surviving pages keep
            // their grids and adapters. If pageCount returns 3 and five pages exist, the loop
            // removes index 4 and then index 3.
            val pageCount = pageCount(gifts.size)
            val pageSize = pages.size
            if (pageSize < pageCount) {
                var i = pageSize
                while (i < pageCount) {
                    val giftPage = GiftPage(context, screenMode)
                    pages.add(giftPage)
                    i++
                }
            } else if (pageSize > pageCount) {
                var i = pageSize - 1
                while (i >= pageCount) {
                    pages.removeAt(i)
                    i--
                }
            }
            // After the pager is notified, every page gets its new slice here, including pages
            // that are not attached.
            notifyDataSetChanged()
            val size = pages.size
            for (i in 0 until size) {
                val page = pages[i]
                page.setGifts(getPageGifts(i))
            }
        }
    }


    fun selectAndScroll(giftId: Long, pager: WrapHeightViewPager?) {
        if (!gifts.isEmpty()) {
            var selected: NorraRiaGiftConfig? = null
            for (config in gifts) {
                if (config?.mId == giftId) {
                    selected = config
                    break
                }
            }
            if (selected != null) {
                // Page number is index / 8. For example, a gift at index 13 lives on page 1.
                val index = gifts.indexOf(selected)
                if (index != -1) {
                    val pageNum = index / 8
                    val page = pages.get(pageNum)
                    val adapter = page.adapter
                    adapter?.select(selected)
                    // On page 0 the click is reported at once. For any other page, the pager jumps
                    // there without animation and the report is posted to the pager's message
                    // queue, so it runs after the current work.
                    if (pageNum != 0) {
                        pager?.setCurrentItem(pageNum, false)
                        pager?.post(PageSelectRunnable(selected, pageNum ,this,pager))
                    } else {
                        val pageAdapter = page.adapter
                        pageAdapter?.notifyGiftClick(selected)
                    }
                }
            }
        }
    }

    /**
     * run looks the page up in the pager adapter at the time it runs. If the gift's cell is not
     * bound by then, notifyGiftClick reports location 0,0.
     */
    internal class PageSelectRunnable(val config: NorraRiaGiftConfig,val position: Int,val pagerAdapter: GiftPagerAdapter,val pager: WrapHeightViewPager):Runnable{
        override fun run() {
                pagerAdapter?.pages?.get(position)?.adapter?.notifyGiftClick(config)
        }

    }

}
