/*
 * Splits a flat list of gifts and packages into pages of ITEM_PER_PAGE entries, each held by a
 * GiftListContainer whose adapter draws its slice. setItems grows or trims the container list to
 * the page count and hands each container its slice. instantiateItem attaches a page view and
 * wires that page's adapter to selectionListener. The listener keeps selectedItem as the one entry
 * last sent across all pages, clearing and redrawing the previous entry before forwarding to
 * listener.
 */
package app.player

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift

import tv.danmaku.android.log.BLog

class GiftPagerAdapter(private val mContext: Context, private val currentScreenMode: PlayerScreenMode) :
        GridPageCounter() {

    var listener: GiftSelectionListener? = null

    private val items = ArrayList<Any>();
    private val pages = ArrayList<GiftListContainer>();

    /**
     * Entry last reported as sent. Either selected callback sets it to null, while clearSelection
     * only resets its flag and keeps the reference.
     */
    var selectedItem: Any? = null
        private set

    /**
     * Installed on every instantiated page's adapter, so taps on any page arrive here and the
     * single-send rule spans pages.
     */
    private val selectionListener = object : GiftSelectionListener {

        override fun onPackageSent(selectedProp: NorraRiaPackage, position: Int, location: IntArray?) {

            var lastSelectedItem = selectedItem

            // Identity, not equals, decides whether the previous entry is a different one;
            // re-sending the same instance leaves its flag alone.
            if (lastSelectedItem != null && selectedProp !== lastSelectedItem) {
                //set prev all deselected
                if (lastSelectedItem is NorraRiaPackage) {
                    lastSelectedItem.isSelected = false
                }
                if (lastSelectedItem is BiliLiveRoomGift.RoomGift) {
                    lastSelectedItem.isSelected = false
                }
                //clear the selection state
                refreshItemSelection(lastSelectedItem)
            }

            selectedItem = selectedProp

            // The page adapter's index is relative to its slice and is replaced by the index in
            // the full list: with 8 per page, slot 2 of page 1 is reported as 10.
            listener?.onPackageSent(selectedProp, items.indexOf(selectedProp), location)
        }

        override fun onPackageSelected(selectedProp: NorraRiaPackage) {
            // Both selected callbacks end the current send selection without touching any flag.
            selectedItem = null
            listener?.onPackageSelected(selectedProp);
        }

        override fun onGiftSelected(clickedGift: BiliLiveRoomGift.RoomGift) {
            selectedItem = null
            listener?.onGiftSelected(clickedGift);
        }


        override fun onGiftSent(clickedGift: BiliLiveRoomGift.RoomGift) {
            var lastSelectedItem = selectedItem

            if (lastSelectedItem != null && clickedGift !== lastSelectedItem) {
                //set prev all deselected
                if (lastSelectedItem is NorraRiaPackage) {
                    lastSelectedItem.isSelected = false
                }
                if (lastSelectedItem is BiliLiveRoomGift.RoomGift) {
                    lastSelectedItem.isSelected = false
                }
                //clear the selection state
                refreshItemSelection(lastSelectedItem)
            }

            selectedItem = clickedGift

            listener?.onGiftSent(clickedGift)
        }

    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // instantiateItem returns the page view itself as its key, so an identity check is the
        // match.
        return view === `object`
    }

    override fun getCount(): Int {
        // Counts page containers, not entries.
        return pages.size
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // A message is logged through BLog under gift_panel only when debug logging is on; the
        // view is removed either way.
        if (LiveLog.isLevelEnabled(Log.DEBUG)) {

            val logMsg = try {
                "5"
            } catch (e: Exception) {
                BLog.e("LiveLog", "getLogMessage", e)
                null
            }

            BLog.i("gift_panel", logMsg ?: "");
        }

        container.removeView(`object` as View);
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages.get(position);
        val pageView = page.view;

        container.addView(pageView);

        // The page gets its slice before the selected entry is redrawn and before the listener is
        // attached; with a null selectedItem, the page adapter's refreshItem receives null.
        page.setData(getPageItems(position));
        page.adapter?.refreshItem(selectedItem);
        page.adapter?.listener = selectionListener;
        return pageView;
    }

    fun getPage(position: Int): GiftListContainer {
        return pages.get(position);
    }


    fun getPageItems(position: Int): List<*> {
        // Covers indices from ITEM_PER_PAGE*position up to the lesser of items.size and the next
        // page's start: with 19 entries, page 2 covers 16 to 18. The result is a view backed by
        // items, not a copy.
        val pageItems = items.subList(ITEM_PER_PAGE * position, Math.min(items.size, ITEM_PER_PAGE * (position + 1)));
        return pageItems;
    }

    fun updateItems(items: Any?) {
        // Replaces the entries, then reapplies the current selectedItem so that it is redrawn
        // wherever it now sits.
        setItems(items as List<Any>)
        selectItem(selectedItem)
    }

    fun selectItem(item: Any?) {
        selectedItem = item

        // indexOf uses equals, so an equal entry in a new list counts as found.
        val selectItemIndex = items.indexOf(selectedItem)

        //incase need to refresh only one item
        if (selectItemIndex != -1) {
            // Integer division gives the page: index 13 with 8 per page falls on page 1.
            val pageIndex = selectItemIndex / ITEM_PER_PAGE

            pages[pageIndex].adapter?.refreshItem(selectedItem)

        } else {
            //refresh all pages
            for (i in 0 until pages.size) {
                // Absent or null: the same request goes to every page.
                pages[i].adapter?.refreshItem(selectedItem)
            }
        }
    }

    fun clearSelection() {
        if (selectedItem != null) {
            val item = selectedItem;

            if (item is NorraRiaPackage) {
                item.isSelected = false
            } else if (item is BiliLiveRoomGift.RoomGift) {
                item.isSelected = false;
            }

            // The reference stays set, so a later send of a different entry still runs the
            // deselect path for this one.
            selectItem(selectedItem);
        }
    }

    /**
     * Like selectItem, but leaves selectedItem unchanged and asks pages for redrawItem instead of
     * refreshItem.
     */
    fun refreshItemSelection(it : Any?) {
        val selectItemIndex = items.indexOf(it)

        //incase need to refresh only one item
        if (selectItemIndex != -1) {
            val pageIndex = selectItemIndex / ITEM_PER_PAGE

            pages[pageIndex].adapter?.redrawItem(it)

        } else {
            //refresh all pages
            for (i in 0 until pages.size) {
                pages[i].adapter?.redrawItem(it)
            }
        }
    }

    fun setItems(items: List<Any>?) {
        if (items != null) {
            this.items.clear()
            this.items.addAll(items);

            // Existing containers are reused; only the difference in page count is added or
            // removed.
            val pageCount = pageCount(items.size)
            val currentPages = pages.size;

            if (currentPages < pageCount) {

                for (i in currentPages until pageCount) {
                    pages.add(GiftListContainer(mContext, currentScreenMode));
                }

            } else if (currentPages > pageCount) {

                // drop surplus pages from the end, down to index pageCount
                var lastPages = currentPages - 1;

                if (lastPages >= pageCount) {

                    // Going from 5 pages to 3, this removes index 4, then index 3, and stops once
                    // lastPages equals pageCount.
                    do {
                        pages.removeAt(lastPages);
                    } while (lastPages-- != pageCount);
                }
            }


            // The page count is announced before the slices are pushed, and every container gets
            // its slice, including ones not currently attached.
            notifyDataSetChanged()

            for (i in 0 until pageCount) {

                pages.get(i).setData(getPageItems(i));
            }

        }
    }

    companion object {
        /**
         * Page size used by getPageItems and by the index-to-page division.
         */
        private var ITEM_PER_PAGE = 8;
    }
}
