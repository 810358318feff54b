/*
 * Shows masters as a horizontal RecyclerView inside a CardView, sized and styled by a
 * MasterItemType. bindMasters reuses the current MasterAdapter through a diff when the type and
 * count are unchanged. Otherwise it builds a new adapter, restores a selection and resizes the
 * panel and card. Both setters copy the listener onto the adapter, so the listener and the adapter
 * can be set in either order.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.panel.studio

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.player.ResourceIds6
import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomMasterInfo

class MasterPanel : FrameLayout {
    var masterItemChangeListener: MasterInfoListener? = null
        set(value) {
            field = value
            updateListener()
        }

    private val cardView = CardView(context)
    private val recyclerView = RecyclerView(context)
    /**
     * Last bound type; updateMasters rebinds with it when the count changes.
     */
    private var currentItemType: MasterItemType? = null

    private var mMasterAdapter: MasterAdapter? = null
        set(value) {
            field = value
            updateListener()
        }

    private fun updateListener() {
        mMasterAdapter?.listener = masterItemChangeListener
    }

    /**
     * All three constructors do the same setup, and the corner radius comes from the same
     * dimension MasterItemType uses for its shadow estimate.
     */
    constructor(context: Context) : super(context) {
        cardView.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        cardView.run {
            radius =
                context.resources.getDimensionPixelSize(ResourceIds6.Dimen.live_master_panel_radius)
                    .toFloat()

        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        cardView.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        cardView.run {
            radius =
                context.resources.getDimensionPixelSize(ResourceIds6.Dimen.live_master_panel_radius)
                    .toFloat()

        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        cardView.addView(recyclerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        addView(cardView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        cardView.run {
            radius =
                context.resources.getDimensionPixelSize(ResourceIds6.Dimen.live_master_panel_radius)
                    .toFloat()

        }
    }


    fun updateMasters(masters: List<NorraRiaRoomMasterInfo>) {
        // Does nothing before the first bind or after GONE; a rebuild here keeps the old
        // selection, since no selectedMaster is passed.
        mMasterAdapter?.let {

            // 这里判断个数是否一样，一样就走更新逻辑，不太一样需要整个刷新，因为可能涉及到itemWidth发生改变
            if (it.itemCount == masters.size) {
                it.updateMasters(masters)
            } else {
                currentItemType?.let {
                    bindMasters(masters, it)
                }
            }
        }
    }

    fun bindMasters(
        masters: List<NorraRiaRoomMasterInfo>,
        itemType: MasterItemType,
        selectedMaster: Long? = null
    ) {
        // A change of type rebuilds even when the count is the same.
        if (currentItemType == itemType && mMasterAdapter != null && mMasterAdapter!!.itemCount == masters.size) {
            mMasterAdapter!!.updateMasters(masters)
        } else {
            val padding = itemType.cardMargin(context)
            // Needs a parent View, cast without a null check, and reads its current width; for
            // example, a 1080 px parent with 6dp margins at density 3 gives 1044.
            val fullRvWidth = (parent as View).width - padding[0] - padding[2]

            // Selection precedence is the explicit uid, then the old adapter's choice, then the
            // first item; a uid missing from the new list leaves the adapter on its first item.
            val oldAdapter = mMasterAdapter
            // Assigning through the setter attaches the listener before selectByUid reports the
            // choice, and the selection is set before the RecyclerView first binds.
            mMasterAdapter = MasterAdapter(cardView, masters, itemType, fullRvWidth)
            // 没有上一个选中的列表中第一个就是默认主播
            (selectedMaster ?: oldAdapter?.selected?.uid ?: masters.firstOrNull()?.uid)?.let {
                mMasterAdapter?.selectByUid(it)
            }

            // Runs after the new adapter is assigned, because the card width depends on its item
            // count.
            layoutPanel(itemType, fullRvWidth)

            recyclerView.adapter = mMasterAdapter
        }
        currentItemType = itemType
    }

    /**
     * Needs the panel to have layout params. For VERTICAL at density 3, the height is 231 for 77dp
     * plus 18 top and 18 bottom, which gives 267 px.
     */
    private fun layoutPanel(itemType: MasterItemType, fullRvWidth: Int) {
        val itemHeight = itemType.itemHeight(cardView)
        val panelMargin = itemType.cardMargin(context)

        // 布局 panel
        val lp = layoutParams
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = itemHeight + panelMargin[1] + panelMargin[3]
        layoutParams = lp
        // card margin
        (cardView.layoutParams as FrameLayout.LayoutParams).run {
            width = itemType.cardWidth(cardView, fullRvWidth, mMasterAdapter?.itemCount ?: 0)
            val cardMargin = itemType.cardMargin(context)
            setMargins(
                cardMargin[0],
                cardMargin[1],
                cardMargin[2],
                cardMargin[3]
            )

            cardView.layoutParams = this
        }

        // 背景
        cardView.setCardBackgroundColor(itemType.bgColor(context))
        cardView.cardElevation = itemType.elevation(context)
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // Only GONE releases the adapter, and INVISIBLE keeps it; updateMasters and
        // getSelectedMaster then see no adapter until bindMasters runs again.
        if (visibility == View.GONE) {
            mMasterAdapter = null
            recyclerView.adapter = null
        }
    }

    /**
     * Null before any bind, after GONE, or when the bound list is empty.
     */
    fun getSelectedMaster(): NorraRiaRoomMasterInfo? {
        return mMasterAdapter?.selected
    }
}
