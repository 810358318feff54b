/*
 * Lays out mall item images as equal squares in a five-column grid and binds each item's image
 * with a placeholder. The square size is computed once, at construction, from the screen width, a
 * side inset that depends on editable, and the column gaps. createHolder applies that size to the
 * image of each new holder, and bindItem passes binding on to bindMallInfo.
 */
package com.bilibili.bplus.followingcard.widget

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import app.player.DensityUtils2
import com.bilibili.bplus.followingcard.FollowingCardR
import com.bilibili.bplus.followingcard.api.entity.cardBean.MallCard
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter2
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder

class MallCardAdapter(context: Context, list: List<MallCard.MallInfo>?, editable: Boolean): BaseCardAdapter2<MallCard.MallInfo>(context, list) {

    /**
     * The spacing is in dp and is converted once per gap. There are columns + 1 gaps, one on each
     * side of every column. For example, if dp2px gives 1080 width, 72 for the inset and 18 per
     * gap, the size is (1080 - 72 - 108) / 5 = 180.
     */
    private val spacing = 6
    private val columns = 5
    //可用宽度减去列间距后按列数等分，得到图片边长
    private val itemSize : Int = (DensityUtils2.getScreenWidth(context) - DensityUtils2.dp2px(context, if (editable) 78f else 24f) - DensityUtils2.dp2px(context, spacing) * (columns + 1)) / columns

    override fun getLayoutId(): Int {
        return FollowingCardR.FollowingLayout.layout_mall_item
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Sends creation through createHolder so that every holder gets its image resized, with
        // viewType passed in the layoutId slot.
        return createHolder(parent!!, viewType)
    }

    override fun createHolder(parent: ViewGroup, layoutId: Int): CardViewHolder {
        val vh = super.createHolder(parent, layoutId)
        val img = vh.findView<AllDayImageView>(FollowingCardR.FollowingId.following_mall_img)
        // The holder's image gets rounded corners and a fixed width and height of itemSize, so all
        // images are the same square whatever the source image size is.
        img.setRoundRadius(6)
        img.layoutParams.width = itemSize
        img.layoutParams.height = itemSize
        return vh
    }

    override fun bindItem(holder: CardViewHolder?, position: Int, item: MallCard.MallInfo?) {
        bindMallInfo(holder, position, item)
    }

    /**
     * When holder is null, nothing is bound. When info is null, a null image is passed along with
     * the placeholder drawable.
     */
    protected fun bindMallInfo(holder: CardViewHolder?, position: Int, info: MallCard.MallInfo?) {
        holder?.setAllDayImage(FollowingCardR.FollowingId.following_mall_img, info?.img, FollowingCardR.FollowingDrawable.place_holder_tv)
    }


}
