/*
 * Shows one page of gift and package entries in a RecyclerView and turns taps on them into
 * GiftSelectionListener callbacks. onBindViewHolder stores each entry as a view tag and installs
 * the shared clickListener. That listener reads the tag back, reports the tap, flips the entry's
 * isSelected flag and redraws its row. setItems replaces the list wholesale, while
 * setItemSelected, refreshItem and redrawItem find rows through indexOf before asking for a
 * single-row redraw.
 */
package app.player

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift

class GiftItemAdapter(currentScreenMode: PlayerScreenMode)
    : ScreenModeAdapter(currentScreenMode) {

    /**
     * When null, taps still toggle the selection flag and redraw the row, but nothing is reported.
     */
    var listener: GiftSelectionListener? = null
    private val items = ArrayList<Any>()


    /**
     * One instance is shared by every bound row. The callback is chosen from the flag before it is
     * flipped: an unselected entry reports sent, and a package also passes its index in items and
     * its on-screen location. A selected entry reports selected. The flag is then inverted, so
     * repeated taps on one entry alternate between the two callbacks.
     */
    private val clickListener = object: View.OnClickListener {

        override fun onClick(v: View) {
            // A tag of any other non-null type produces no callback, but its row is still looked
            // up and redrawn.
            val selectedProp = v.getTag(TAG_KEY)

            if(selectedProp != null) {
                if (selectedProp is NorraRiaPackage) {
                    if(selectedProp.isSelected) {
                        listener?.onPackageSelected(selectedProp)
                    }else {
                        listener?.onPackageSent(selectedProp, items.indexOf(selectedProp), computeViewLocation(v));
                    }
                    selectedProp.isSelected = !selectedProp.isSelected
                }
                else if (selectedProp is BiliLiveRoomGift.RoomGift) {
                    if(selectedProp.isSelected) {
                        listener?.onGiftSelected(selectedProp)
                    }else {
                        listener?.onGiftSent(selectedProp)
                    }
                    selectedProp.isSelected = !selectedProp.isSelected ;
                }

                // indexOf compares with equals, so an equal object in the list has its row passed
                // to notifyItemChanged even if it is not the same instance.
                val pos = items.indexOf(selectedProp)

                if(pos >= 0) {
                    notifyItemChanged(pos);
                }
            }

        }
     }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
        return GiftViewHolder.create(parent, getScreenMode())
    }




    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // getItem indexes straight into items, so position must be below getItemCount.
        val item = getItem(position)

        if(item != null) {
            // Only the two known entry types get a tag, a bind and the click listener; any other
            // object leaves the holder as it was.
            if (item is NorraRiaPackage) {
                holder.itemView.setTag(TAG_KEY, item);
                (holder as GiftViewHolder).bindPackage(item);
                holder.itemView.setOnClickListener(clickListener);
            } else if (item is BiliLiveRoomGift.RoomGift) {
                holder.itemView.setTag(TAG_KEY, item);
                (holder as GiftViewHolder).bindGift(item);
                holder.itemView.setOnClickListener(clickListener);
            }
        }else {
            // A null entry keeps its slot in the layout but is hidden.
            holder.itemView.visibility = View.INVISIBLE;
        }
}

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    fun getItem(position: Int) : Any? {
        return items[position]
    }

    /**
     * Scans from index 0, clears only the first selected entry it meets and redraws that one row;
     * if none is selected, nothing is redrawn.
     */
    fun clearSelection() {
        val count = items.size
        var i = 0
        var selectedItemIndex = -1

        while (i < count) {
            val item = items[i]

            if (item is NorraRiaPackage) {
                if (item.isSelected) {
                    selectedItemIndex = i
                    item.isSelected = false
                    break
                }
            } else if (item is BiliLiveRoomGift.RoomGift) {
                if (item.isSelected) {
                    selectedItemIndex = i
                    item.isSelected = false
                    break
                }
            }

            i++
        }

        if (selectedItemIndex >= 0) {
            notifyItemChanged(selectedItemIndex);
        }

    }

    /**
     * Returns the view's top-left corner as [x, y], which is the location passed to onPackageSent.
     */
    private fun computeViewLocation(v: View) : IntArray {
        var location  = IntArray(2)
        v.getLocationInWindow(location)

        // fall back to the visible rect when the window location has a zero coordinate
        if (location[0] == 0 || location[1] == 0) {
            // For example, window coordinates (0, 540) are both replaced by the left and top of
            // the global visible rect, even though only x was zero.
            val r = Rect()
            v.getGlobalVisibleRect(r)
            location[0] = r.left
            location[1] = r.top
        }

        return location
    }

    /**
     * A null list is ignored and the current items stay; otherwise the contents are copied into
     * the adapter's own list and every row is rebound.
     */
    fun setItems(items: List<Any>?) {
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);

            notifyDataSetChanged();
        }
    }

    fun refreshItem(any: Any?) {
        if (any != null) {
            val pos = items.indexOf(any);

            if (pos >= 0) {
                notifyItemChanged(pos);
            }
        }
    }

    /**
     * Sets the flag without firing any listener callback, then redraws the row if an equal object
     * is in items; the flag is written even when it is not.
     */
    fun setItemSelected(selectedPkg: Any, isSelected: Boolean) {
        if(selectedPkg is NorraRiaPackage) {
            selectedPkg.isSelected = isSelected
        }else if(selectedPkg is BiliLiveRoomGift.RoomGift) {
            selectedPkg.isSelected = isSelected
        }

        val pos = items.indexOf(selectedPkg)

        if(pos >= 0) {
            notifyItemChanged(pos)
        }
    }

    /**
     * Same effect as refreshItem: a null or absent entry does nothing, otherwise one row is
     * redrawn.
     */
    fun redrawItem(any: Any?) {
        if (any != null) {
            val pos = items.indexOf(any);

            if (pos >= 0) {
                notifyItemChanged(pos);
            }
        }
    }

    companion object {
        /**
         * Key under which each row view keeps its bound entry for clickListener to read.
         */
        private var TAG_KEY = -101;
    }
}
