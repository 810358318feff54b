/*
 * Binds one grid cell to either a package item through bindPackage or a room gift through
 * bindGift. The factory inflates a layout chosen by screen mode, and the holder keeps that mode so
 * every bind can pick text colours from it and from night mode. A holder can be reused for either
 * kind, so both bind methods set the corner tip's and seed icon's visibility, the text, the
 * colours, the selection state and the icon each time. Icon URLs come from the package itself or
 * from GiftPropsCache keyed by gift id. A selected item loads a gif or webp URL where one is
 * available.
 */
package app.player

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaPackage
import com.bilibili.norraria.videoliveplayer.net.beans.giftv2.BiliLiveRoomGift
import com.bilibili.norraria.videoliveplayer.ui.ViewBindings
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.bililive.videoliveplayer.ui.utils.ColorParser
import com.bilibili.lib.image.ImageLoader
import app.player.ThemeManager as NightModeUtil

class GiftViewHolder(itemView: View, currentScreenMode: PlayerScreenMode) : RecyclerView.ViewHolder(itemView) {

    companion object Factory {
        /**
         * LANDSCAPE inflates the horizontal layout. Every other mode, including VERTICAL_THUMB,
         * gets the default layout, and the holder is built with the same mode.
         */
        fun create(parent: ViewGroup, currentScreenMode: PlayerScreenMode): GiftViewHolder {
            when (currentScreenMode) {
                PlayerScreenMode.LANDSCAPE -> {
                    val view = LayoutInflater.from(parent.context).inflate(ResourceIds2.Layouts.bili_live_room_gift_item_horizontal_v2, parent, false)
                    return GiftViewHolder(view, currentScreenMode)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(ResourceIds2.Layouts.bili_live_room_gift_item_v2, parent, false)
                    return GiftViewHolder(view, currentScreenMode)
                }
            }
        }
    }

    /**
     * These views are looked up in itemView by these ids, so both layouts used by create need all
     * five of them.
     */
    private val mGiftImageView: ImageView by ViewBindings.bindViewHolderView(this, ResourceIds2.Ids.gift_icon)
    private val mGiftName: TextView by ViewBindings.bindViewHolderView(this, ResourceIds2.Ids.gift_name)
    private val mGiftNum: TextView by ViewBindings.bindViewHolderView(this, ResourceIds2.Ids.gift_num)
    private val mTopRightTip: TextView by ViewBindings.bindViewHolderView(this,ResourceIds2.Ids.top_tips)
    private val mIvSeed: ImageView by ViewBindings.bindViewHolderView(this,ResourceIds2.Ids.iv_seed)
    /**
     * Kept so each bind can repeat the colour choice made in init.
     */
    private val currentScreenMode = currentScreenMode

    init {
        // In day mode VERTICAL_THUMB uses dark name text and light grey count text, while other
        // modes use white name text and white_alpha50 count text. In night mode the colours are
        // the same for every mode.
        if (currentScreenMode == PlayerScreenMode.VERTICAL_THUMB) {
            mGiftName.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#8E8E8E") else Color.parseColor("#212121"))
            mGiftNum.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#686868") else Color.parseColor("#C0C0C0"))
        } else {
            mGiftName.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#8E8E8E") else Color.parseColor("#FFFFFF"))
            mGiftNum.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#686868") else itemView.context.resources.getColor(ResourceIds2.ColorIds.white_alpha50))
        }
    }

    fun bindPackage(pkg: NorraRiaPackage) {
        itemView.context?.let {
            val context = itemView.context
            // The tip background is set again from the resource on each bind, so the colour
            // applied below starts from a fresh drawable rather than the one tinted for a previous
            // item.
            mTopRightTip.setBackgroundResource(ResourceIds2.DrawableIds.shape_roundrect_pink_corner_2)
            itemView.visibility = View.VISIBLE
            mTopRightTip.visibility = View.VISIBLE
            mIvSeed.visibility = View.GONE
            mGiftName.setText(pkg.mGiftName)
            // For example, a count of 3 shows "x3". A count of 0 or less shows the live_zero_gift
            // string instead.
            mGiftNum.setText(if (pkg.mGiftNum > 0) "x" + pkg.mGiftNum else context.getString(ResourceIds2.StringIds.live_zero_gift))
            mTopRightTip.setText(pkg.mCornerMark)
            itemView.isSelected = pkg.isSelected
            // The colours are reset here on every bind because the selected branch below overrides
            // the count colour. Without the reset, a recycled holder would keep a previous item's
            // highlight.
            when (currentScreenMode) {
                PlayerScreenMode.VERTICAL_THUMB -> {
                    mGiftName.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#8E8E8E") else Color.parseColor("#212121"))
                    mGiftNum.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#686868") else Color.parseColor("#C0C0C0"))
                }
                else -> {
                    mGiftName.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#8E8E8E") else Color.parseColor("#FFFFFF"))
                    mGiftNum.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#686868") else context.resources.getColor(ResourceIds2.ColorIds.white_alpha50))
                }
            }

            if (pkg.isSelected) {
                mGiftNum.setTextColor(ColorUtils.getColor(context, ResourceIds2.ColorIds.theme_color_secondary))
            }

            // A non-empty mCornerColor is parsed into the tip fill. An empty or null value, which
            // TextUtils.isEmpty treats alike, falls back to theme_color_secondary.
            if (!TextUtils.isEmpty(pkg.mCornerColor)) {
                applyCornerColor(pkg.mCornerColor)
            } else {
                applyDefaultCornerColor()
            }

            // Type 2 packages carry their own card images: the gif when the item is selected, the
            // static image otherwise. All other types look up their images in GiftPropsCache by
            // mGiftId.
            if (pkg.mType == 2) {
                if (pkg.isSelected) {
                    ImageLoader.getInstance().loadImageWithPlaceholder(pkg.mCardGif, mGiftImageView, 0)
                } else {
                    ImageLoader.getInstance().loadImage(pkg.mCardImage, mGiftImageView)
                }
            } else {
                // If no config is cached, the loader is still called for this view, with a null
                // URL, instead of the call being skipped.
                if (GiftPropsCache.getGiftConfig(pkg.mGiftId) == null) {
                    // No cached config for this gift yet
                    ImageLoader.getInstance().loadImage(null as String?, mGiftImageView)
                } else {
                    if (pkg.isSelected) {
                        // A selected item prefers the cached webp URL and falls back to the basic
                        // image URL when that is empty.
                        if (!TextUtils.isEmpty(GiftPropsCache.getWebpUrl(pkg.mGiftId))) {
                            ImageLoader.getInstance().loadImageWithPlaceholder(GiftPropsCache.getWebpUrl(pkg.mGiftId), mGiftImageView, 0)
                        } else {
                            ImageLoader.getInstance().loadImage(GiftPropsCache.getPropImgBasicUrl(pkg.mGiftId), mGiftImageView)
                        }
                    } else {
                        ImageLoader.getInstance().loadImage(GiftPropsCache.getPropImgBasicUrl(pkg.mGiftId), mGiftImageView)
                    }
                }
            }
        }
    }

    /**
     * Unlike bindPackage, this shows the gift's price with a coin icon and hides the corner tip.
     * All values come from the cached config for mId.
     */
    fun bindGift(normalGift: BiliLiveRoomGift.RoomGift) {
        if (itemView.context != null) {
            val context = itemView.context
            val config = GiftPropsCache.getGiftConfig(normalGift.mId)
            if (config == null) {
                // INVISIBLE keeps the cell's grid slot. None of the text, images or selection
                // state is updated, so the hidden views keep whatever they last showed.
                itemView.visibility = View.INVISIBLE
            } else {
                mTopRightTip.setBackgroundResource(ResourceIds2.DrawableIds.shape_roundrect_pink_corner_2)
                itemView.visibility = View.VISIBLE
                mGiftName.setText(config.mName)
                mIvSeed.visibility = View.VISIBLE
                mTopRightTip.visibility = View.GONE
                // The price is widened to Long and formatted by LiveTextFormatter.formatCount.
                mGiftNum.setText(LiveTextFormatter.formatCount(config.mPrice.toLong()))
                // Only "gold" and "silver" set the seed icon. Any other coin type leaves whatever
                // image the seed view already held.
                if (("gold" == config.mCoinType)) {
                    mIvSeed.setImageResource(ResourceIds2.DrawableIds.ic_live_seed_gold_large)
                } else if ("silver" == config.mCoinType) {
                    mIvSeed.setImageResource(ResourceIds2.DrawableIds.ic_live_seed_silver_large)
                }
                if (currentScreenMode == PlayerScreenMode.VERTICAL_THUMB) {
                    mGiftName.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#8E8E8E") else Color.parseColor("#212121"))
                    mGiftNum.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#686868") else Color.parseColor("#C0C0C0"))
                } else {
                    mGiftName.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#8E8E8E") else Color.parseColor("#FFFFFF"))
                    mGiftNum.setTextColor(if (NightModeUtil.isNightMode()) Color.parseColor("#686868") else context.resources.getColor(ResourceIds2.ColorIds.white_alpha50))
                }
                // Here the selected highlight is applied after the mode colours. The webp check
                // goes through GiftPropsCache, while the image itself is loaded from config.mWebp.
                if (normalGift.isSelected) {
                    mGiftNum.setTextColor(ColorUtils.getColor(context, ResourceIds2.ColorIds.theme_color_secondary))
                    if (!TextUtils.isEmpty(GiftPropsCache.getWebpUrl(normalGift.mId))) {
                        ImageLoader.getInstance().loadImageWithPlaceholder(config.mWebp, mGiftImageView, 0)
                    } else {
                        ImageLoader.getInstance().loadImage(TextFormatter.format(config.mImgBasic), mGiftImageView)
                    }
                } else {
                    ImageLoader.getInstance().loadImage(TextFormatter.format(config.mImgBasic), mGiftImageView)
                }
                itemView.isSelected = normalGift.isSelected
            }
        }
    }

    /**
     * Fills the tip background with theme_color_secondary. The cast throws ClassCastException if
     * the background is not a GradientDrawable.
     */
    private fun applyDefaultCornerColor() { // 默认右上角tip颜色
        val background = mTopRightTip.background as GradientDrawable
        background.setColor(ColorUtils.getColor(mTopRightTip.context, ResourceIds2.ColorIds.theme_color_secondary))
    }

    private fun applyCornerColor(cornerColor: String) {
        // mutate() makes this view's drawable stop sharing its state with other drawables loaded
        // from the same resource. The parsed colour then only tints this tip.
        val background = mTopRightTip.background.mutate() as GradientDrawable
        background.setColor(ColorParser.parseThemeColor(cornerColor))
    }

}
