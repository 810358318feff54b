/*
 * Shows a popup dialog that lists option items in a grid, laid out as a bottom sheet or a side
 * panel depending on an observed portrait flag. Callers pass in the item list and the flag.
 * bindView then builds MoreAdapter over that same list object, so later toggles, additions and
 * removals change the shared list and only have to notify the adapter. Additions and removals
 * re-sort by iconPriority: 5 marks the reward entry and 6 is given to lucky-gift entries. Each
 * item is shown either from a string resource and a drawable, or from plain text and an image URL.
 */
package com.bilibili.bilibililive.ui.common.dialog

import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.player.DensityUtils2
import app.player.ResourceIds3.DrawableIds
import app.player.ResourceIds3.LayoutIds
import app.player.ResourceIds3.StringRes2
import app.player.ResourceIds3.ViewIds
import com.bilibili.base.BiliContext
import com.bilibili.norraria.dialog.PopupDialog
import com.bilibili.bilibililive.ui.livestreaming.util.ObservableValue
import com.bilibili.bilibililive.ui.livestreaming.view.PointImageView
import com.bilibili.lib.image.ImageLoader

class MoreDialog : PopupDialog() {

    private lateinit var recyclerViewMore: RecyclerView
    private var adapter: MoreAdapter? = null
    /**
     * Defaults to portrait until setPortraitLiveData replaces it. It is read at bind time and
     * again by isShowFromBottom.
     */
    private var portraitLiveData: ObservableValue<Boolean> = ObservableValue(true)
    private var moreItems: ArrayList<MoreItem> = arrayListOf()

    /**
     * Height in dp for the bottom layout; a value of zero or less falls back to 200dp.
     */
    private var customHeight = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a full-screen translucent theme without a title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    }

    fun setMoreItems(data: ArrayList<MoreItem>) {
        // Replaces the list reference, but the adapter keeps the list it was built with, so call
        // this before the view is bound.
        moreItems = data
    }

    override fun isShowFromBottom(): Boolean {
        return portraitLiveData.value
    }

    override fun getBottomHeight(): Int {
        return if (customHeight > 0) {
            DensityUtils2.dp2px(BiliContext.application, customHeight)
        } else {
            DensityUtils2.dp2px(BiliContext.application, 200F)
        }
    }

    override fun getRightWidth(): Int {
        // Side-panel width of 320dp, the same width the adapter divides among three columns.
        return DensityUtils2.dp2px(BiliContext.application, 320F)
    }

    override fun getLayoutRes(): Int {
        return LayoutIds.window_more
    }

    override fun bindView(view: View) {
        // Without a context the adapter is never created, and later updates then only change the
        // list because the adapter stays null.
        context ?: return
        recyclerViewMore = view.findViewById(ViewIds.recycler_view_more)
        val isLandscape = portraitLiveData.value
        // The adapter's isLandscape takes the current portrait value, so its true branch sizes the
        // four-column portrait grid.
        adapter = MoreAdapter(context!!, isLandscape, moreItems)
        // Four columns while portrait and three otherwise; the adapter sizes items to match.
        val lm: GridLayoutManager = if (portraitLiveData.value) {
            GridLayoutManager(context, 4)
        }  else {
            GridLayoutManager(context, 3)
        }
        recyclerViewMore.layoutManager = lm
        recyclerViewMore.adapter = adapter
    }

    fun setPortraitLiveData(portraitLiveData: ObservableValue<Boolean>) {
        this.portraitLiveData = portraitLiveData
    }

    fun setMicEnabled(enabled: Boolean) {
        moreItems.forEach {
            // Matches the mic item by either of its two names. Enabled selects it and shows
            // more_mic_off; disabled shows more_mic_on.
            if (it.nameResId == StringRes2.more_mic_on || it.nameResId == StringRes2.more_mic_off) {
                it.isSelected = enabled
                if (enabled) {
                    it.nameResId = StringRes2.more_mic_off
                } else {
                    it.nameResId = StringRes2.more_mic_on
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    fun setLightEnabled(enabled: Boolean) {
        moreItems.forEach {
            // Matches the light item by either name. Enabled selects it and shows more_light_on;
            // disabled shows more_light_off.
            if (it.nameResId == StringRes2.more_light_on || it.nameResId == StringRes2.more_light_off) {
                it.isSelected = enabled
                if (enabled) {
                    it.nameResId = StringRes2.more_light_on
                } else {
                    it.nameResId = StringRes2.more_light_off
                }
            }
        }
        adapter?.notifyDataSetChanged()
    }

    fun addRewardItem(hintPoint: Boolean, listener: View.OnClickListener) {
        var isContain = false
        moreItems.forEach {
            // Priority 5 marks the reward entry, so an existing one only gets its hint updated.
            if (it.iconPriority == 5) {
                isContain = true
                it.isHintPoint = hintPoint
            }
        }
        if (!isContain) {
            moreItems.add(MoreItem(StringRes2.live_streaming_more_anchor_reward,
                    DrawableIds.ic_live_streaming_anchor_reward, false, listener, 5, hintPoint))
        }
        if (moreItems.size > 1) {
            // The stable sort puts an appended reward entry in place. For example, priorities [0,
            // 6] become [0, 6, 5] and then [0, 5, 6].
            moreItems.sortWith(Comparator { item1, item2 -> compareValues(item1.iconPriority, item2.iconPriority) })
        }
        adapter?.notifyDataSetChanged()
    }

    fun addLuckGiftItem(luckGiftName: String, giftIconUrl: String, listener: View.OnClickListener) {
        // Uses the text-and-URL constructor, so the adapter shows luckGiftName and loads
        // giftIconUrl. Each call appends another entry with priority 6.
        moreItems.add(MoreItem(luckGiftName, giftIconUrl, false, listener, 6))
        if (moreItems.size > 1) {
            moreItems.sortWith(Comparator { item1, item2 -> compareValues(item1.iconPriority, item2.iconPriority) })
        }
        adapter?.notifyDataSetChanged()
    }

    fun setRewardHint(hintPoint: Boolean) {
        moreItems.forEach {
            if (it.iconPriority == 5) {
                it.isHintPoint = hintPoint
            }
        }
        if (moreItems.size > 1) {
            moreItems.sortWith(Comparator { item1, item2 -> compareValues(item1.iconPriority, item2.iconPriority) })
        }
        adapter?.notifyDataSetChanged()
    }

    fun removeRewardItem() {
        var index = 0
        // The return inside forEach exits removeRewardItem after the first priority-5 match, which
        // stops iteration right after the list changes. index counts the positions before that
        // match.
        moreItems.forEach {
            if (it.iconPriority == 5) {
                removeMoreItem(index)
                return
            }
            index++
        }
    }

    /**
     * 移除下标为 [index] 的 moreItem
     */
    fun removeMoreItem(index: Int) {
        // An index at or past the end is ignored.
        if (moreItems.size > index) {
            moreItems.removeAt(index)
            if (moreItems.size > 1) {
                moreItems.sortWith(Comparator { item1, item2 -> compareValues(item1.iconPriority, item2.iconPriority) })
            }
            adapter?.notifyItemRemoved(index)
            // Items after the removed one shift up and are rebound. Removing index 1 from five
            // items notifies a removal at 1, then a change for range 1 with count 3. Removing the
            // last item skips the range call.
            if (index != moreItems.size) {
                adapter?.notifyItemRangeChanged(index, moreItems.size - index)
            }
        }
    }

    /**
     * Holds the icon and label views of one grid cell.
     */
    inner class MoreItemViewHolder(val mItemView: View) : RecyclerView.ViewHolder(mItemView) {
        val mMoreImg = mItemView.findViewById<PointImageView>(ViewIds.image_view)
        val mMoreText = mItemView.findViewById<TextView>(ViewIds.text_view)
    }

    class MoreItem(var nameResId: Int,
                   val imgResId: Int,
                   var isSelected: Boolean,
                   val listener: View.OnClickListener,
                   val iconPriority: Int = 0,
                   var isHintPoint: Boolean = false
    ) {
        /**
         * Set only by the text constructor, which sets both ids to -1. Those fail the adapter's
         * positive checks, so only these fields are shown.
         */
        var nameText: String? = null
            private set
        var imgUrl: String? = null
            private set
        constructor(nameResStr: String,
                    imgResStr: String,
                    isSelected: Boolean,
                    listener: View.OnClickListener,
                    iconPriority: Int) : this(-1, -1, isSelected, listener, iconPriority) {
            nameText = nameResStr
            imgUrl = imgResStr
        }
    }

    inner class MoreAdapter(private val mContext: Context,
                            private val isLandscape: Boolean,
                            private val mMoreList: List<MoreItem>) : RecyclerView.Adapter<MoreItemViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreItemViewHolder {
            return MoreItemViewHolder(LayoutInflater.from(mContext).inflate(LayoutIds.layout_more_option_item,
                    parent,
                    false))
        }

        override fun onBindViewHolder(holder: MoreItemViewHolder, position: Int) {
            // When the flag is true, the screen width is split into four columns and the 200dp
            // height into two rows. A 1080px width gives items 270px wide. Otherwise the 320dp
            // panel is cut into three square cells.
            val screenWidth = if (isLandscape) DensityUtils2.screenWidth(mContext)
                                else DensityUtils2.dp2px(mContext, 320F)
            val screenHeight = if (isLandscape) DensityUtils2.dp2px(mContext, 200F)
                                else DensityUtils2.screenWidth(mContext)
            val itemWidth: Int
            val itemHeight: Int
            if (isLandscape) {
                itemWidth = screenWidth / 4
                itemHeight = screenHeight / 2
            } else {
                itemWidth = screenWidth / 3
                itemHeight = itemWidth
            }
            val layoutParams = holder.mItemView.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.width = itemWidth
            layoutParams.height = itemHeight
            holder.mItemView.layoutParams = layoutParams

            if (mMoreList.isNotEmpty()) {
                val item = mMoreList[position]
                // Resource ids of -1 from the text constructor are skipped here and below.
                if (item.imgResId > 0) {
                    holder.mMoreImg.setImageResource(item.imgResId)
                }
                if (item.imgUrl != null) {
                    ImageLoader.getInstance().loadImage(item.imgUrl, holder.mMoreImg)
                }
                holder.mMoreImg.isSelected = item.isSelected
                if (item.nameResId > 0) {
                    holder.mMoreText.setText(item.nameResId)
                }
                if (item.nameText != null) {
                    holder.mMoreText.text = item.nameText
                }
                // point mode 2 marks the item with a hint point, 1 clears it
                if (item.isHintPoint) {
                    holder.mMoreImg.setPointMode(2)
                } else {
                    holder.mMoreImg.setPointMode(1)
                }

                // Set on every bind so that a recycled view takes the current item's listener.
                holder.mItemView.setOnClickListener(item.listener)
            }
        }

        override fun getItemCount(): Int {
            return if (mMoreList.isNotEmpty()) mMoreList.size else 0
        }

    }

    companion object
}
