/*
 * Shows the mall items of a MallCard as a card. Assigning mallCard hands its mallInfos to
 * bindMallInfos, which builds a MallCardAdapter for a horizontal list. When the adapter reports
 * exactly one item, the card also fills a detail block with name, brief and price, and a link line
 * when the card is not editable, and a tap on the whole card goes to itemClickListener as index 0.
 * With any other count, the detail block and link are hidden. The editable flag shows a close
 * button that clears the card, and its value is read when each adapter is built, so set editable
 * before mallCard.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.cardBean.MallCard
import com.bilibili.bplus.followingcard.widget.recyclerView.IndexListener
import com.bilibili.magicasakura.widgets.TintRelativeLayout
import com.bilibili.magicasakura.widgets.TintTextView
import tv.danmaku.bili.widget.RecyclerView

class FollowingMallViewV2 : TintRelativeLayout {
    private var adapter: MallCardAdapter? =null
    private lateinit  var mallInfoView: View
    private lateinit var mallList: RecyclerView
    private var linkView: TextView? = null
    private var titleView: TintTextView? = null
    private var descView: TextView? = null
    private var priceView: TextView? = null
    private var closeView: ImageView? = null

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs,0)

    /**
     * Inflation and all view lookups happen only for a non-null context; bindMallInfos relies on
     * mallInfoView and mallList, so a view built with a null context must not be given a card.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        if (context != null) {
            val contentView = LayoutInflater.from(context)
                    .inflate(FollowingCardR.layout.layout_publish_mall_info,this as ViewGroup, true)
            setBackgroundResource(FollowingCardR.drawable.shape_following_mall_bg)
            mallInfoView = contentView.findViewById(FollowingCardR.id.following_mall_desc_layout)
            mallList = contentView.findViewById(FollowingCardR.id.following_mall_list)
            linkView = contentView.findViewById(FollowingCardR.id.following_mall_link)
            mallList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            titleView = contentView.findViewById(FollowingCardR.id.following_mall_title)
            descView = contentView.findViewById(FollowingCardR.id.following_mall_desc)
            priceView = contentView.findViewById(FollowingCardR.id.following_mall_price)
            closeView = contentView.findViewById(FollowingCardR.id.following_mall_close)
        }
    }

    var mallCard: MallCard? = null
        set(mallCard) {
            // A null card, or one with null mallInfos, only replaces the stored value; the list,
            // texts and visibility from the previous card stay on screen.
            if (mallCard != null) {
                    if (mallCard.mallInfos != null) {
                        val mallInfos = mallCard.mallInfos as MutableList<MallCard.MallInfo>
                        bindMallInfos(mallInfos)
                    }
            }
            field = mallCard
        }

    var editable:Boolean = false
        set(value) {
            // Turning editable on shows the close button and restyles the title to the desc color
            // at 12sp; turning it off only hides the button and leaves the title style as it was.
            if (value) {
                closeView?.visibility = View.VISIBLE
                closeView?.setOnClickListener {
                    // Assigning null goes through the mallCard setter, which leaves the views
                    // alone, so the view is hidden explicitly here.
                    mallCard = null
                    visibility = View.GONE
                }

                titleView?.setTextColorById(FollowingCardR.color.following_mall_desc)
                titleView?.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            } else{
                closeView?.visibility = View.GONE
            }
            field = value
        }

    /**
     * Builds a new adapter on every call, so nothing from the previous list is kept; the view is
     * made visible again in case the close button hid it.
     */
    private fun bindMallInfos(infolist: List<MallCard.MallInfo> ) {
        visibility = View.VISIBLE
        adapter = MallCardAdapter(context, infolist, editable)
        // An adapter itemCount of exactly 1 selects the single-item layout; any other count,
        // including 0, clears the detail block, the link and the card-level click.
        if (adapter?.itemCount ==1) {
            mallInfoView.visibility = View.VISIBLE
            titleView?.text = infolist[0].name
            descView?.text = infolist[0].brief
            priceView?.text = infolist[0].priceStr
            val link = infolist[0].jumpLinkDesc
            // The link needs a non-empty jumpLinkDesc and a non-editable view; otherwise it is
            // hidden so text from an earlier card does not remain.
            if (!editable && link!=null && link!!.isNotEmpty()) {
                linkView?.visibility = View.VISIBLE
                linkView?.text = infolist[0].jumpLinkDesc
            } else {
                linkView?.visibility = View.GONE
            }
            // itemClickListener is read when the tap happens, so a listener assigned after binding
            // still receives index 0.
            setOnClickListener {
                itemClickListener?.onIndexChanged(0)
            }
        } else {
            setOnClickListener(null)
            mallInfoView.visibility = View.GONE
            linkView?.visibility = View.GONE
        }
        mallList.adapter = adapter
    }

    /**
     * Only the current adapter receives the listener, because bindMallInfos does not pass it on,
     * so list taps report only once this is assigned after the latest mallCard.
     */
    var itemClickListener: IndexListener? = null
        set(value) {
            field = value
            adapter?.setIndexListener(value)
        }
}
