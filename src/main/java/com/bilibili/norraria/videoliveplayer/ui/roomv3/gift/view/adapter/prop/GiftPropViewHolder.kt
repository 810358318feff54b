/*
 * Binds one gift or prop entry of a live-room gift grid into a recycled row view, picking colors,
 * icons and badges from the player screen mode and night mode. The companion factory inflates a
 * layout for the mode, and the constructor sets the name color once. Each bind call first resets
 * every badge and tint the previous item may have left. It then applies the corner mark, the
 * discount area, and finally either the locked state through bindLock or the normal and selected
 * state. boundGift holds the last bound item, so asynchronous bitmap loads and posted layout work
 * can drop results that arrive after the holder was reused.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.adapter.prop

import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.player.DensityUtil
import app.player.ResourceIds6
import app.player.TextFormatter
import app.player.ThemeManager
import app.player.ThemeUtils

import com.bilibili.base.BiliContext
import com.bilibili.norraria.blps.playerwrapper.adapter.PlayerScreenMode
import com.bilibili.norraria.live.beans.NorraRiaGiftConfig
import com.bilibili.norraria.videoliveplayer.ui.bindViewHolderView
import com.bilibili.bililive.videoliveplayer.ui.live.helper.LiveTextFormatter
import com.bilibili.bililive.videoliveplayer.ui.roomv3.gift.cache.GiftPropsCache
import com.bilibili.norraria.videoliveplayer.ui.utils.loadBitmap
import com.bilibili.bililive.videoliveplayer.ui.utils.LiveSettingsUtils
import com.bilibili.commons.StringUtils
import com.bilibili.lib.image.ImageLoader

/**
 * screenMode is fixed at construction, so the name color chosen in init and the lock icon chosen
 * in bindLock follow the mode this holder was created for.
 */
class GiftPropViewHolder(itemView: View, private val screenMode: PlayerScreenMode) : RecyclerView.ViewHolder(itemView) {

    private val topRightTips by bindViewHolderView<TextView>(ResourceIds6.Id.top_tips)
    private val giftImageView by bindViewHolderView<ImageView>(ResourceIds6.Id.gift_icon)
    private val giftName by bindViewHolderView<TextView>(ResourceIds6.Id.gift_name)
    private val giftNum by bindViewHolderView<TextView>(ResourceIds6.Id.gift_num)
    private val giftDiscount by bindViewHolderView<TextView>(ResourceIds6.Id.gift_discount)
    private val giftDiscountTip by bindViewHolderView<TextView>(ResourceIds6.Id.gift_discount_tip)
    private val discountTipFrame by bindViewHolderView<FrameLayout>(ResourceIds6.Id.rl_gift_discount_tips)
    private val discountTipNight by bindViewHolderView<TextView>(ResourceIds6.Id.gift_discount_tip_night)
    private val seedIcon by bindViewHolderView<ImageView>(ResourceIds6.Id.iv_seed)
    private val lockIcon by bindViewHolderView<ImageView>(ResourceIds6.Id.iv_lock)
    /**
     * Identity of the item most recently passed to bind; callbacks compare it with === against the
     * item they captured, so a result for an older item is ignored after recycling.
     */
    private var boundGift: NorraRiaGiftConfig? = null

    init {
        val paint = giftDiscount.paint
        // The discount view shows the price before the discount (line 124), so its text is struck
        // through. The flag is added to the paint's other flags.
        paint.flags = paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
        // Night mode wins over screen mode; for any other mode value the name keeps the layout's
        // own color. Unlike giftNum, this color is set only here and not on every bind.
        if (ThemeManager.isNightMode()) {
            giftName.setTextColor(Color.parseColor("#8E8E8E"))
        } else if (screenMode === PlayerScreenMode.VERTICAL_THUMB) {
            giftName.setTextColor(Color.parseColor("#212121"))
        } else if (screenMode === PlayerScreenMode.VERTICAL_FULLSCREEN) {
            giftName.setTextColor(Color.parseColor("#FFFFFF"))
        } else if (screenMode === PlayerScreenMode.LANDSCAPE) {
            giftName.setTextColor(Color.parseColor("#FFFFFF"))
        }
    }

    /**
     * @param normalGift
     * function 设置 item的基础数据
     */
    fun bind(normalGift: NorraRiaGiftConfig) {
        boundGift = normalGift
        // boundGift is already updated before this early return, so callbacks still pending for an
        // older item see a mismatch and do nothing.
        if (itemView.context == null) {
            return
        }
        val context = itemView.context

        // 重置基础项
        topRightTips.visibility = View.GONE
        // A recycled holder keeps the previous item's visibility, tint and filter, so everything a
        // later branch may show is reset first; giftDiscount uses INVISIBLE rather than GONE,
        // keeping its space in the layout.
        giftDiscountTip.visibility = View.GONE
        discountTipFrame.visibility = View.GONE
        discountTipNight.visibility = View.GONE
        lockIcon.visibility = View.GONE
        giftDiscount.visibility = View.INVISIBLE
        giftName.text = normalGift.mName
        // Default price color: night mode first, then the thumbnail mode, otherwise a color
        // resource; the discount and selected branches below may overwrite it.
        giftNum.setTextColor(if (ThemeManager.isNightMode()) Color.parseColor("#686868") else if (screenMode === PlayerScreenMode.VERTICAL_THUMB) Color.parseColor("#C0C0C0") else context.resources.getColor(ResourceIds6.Color2.white_alpha50))
        seedIcon.visibility = View.VISIBLE
        // Removes the dimming filter that bindLock applies to locked items.
        giftImageView.clearColorFilter()
        topRightTips.setBackgroundResource(ResourceIds6.Drawable2.shape_roundrect_pink_corner_2)

        giftNum.text = LiveTextFormatter.formatCount(normalGift.mPrice.toLong())
        // Only the exact string "gold" picks the gold seed; any other coin type, including null,
        // falls to silver.
        if ("gold" == normalGift.mCoinType) {
            seedIcon.setImageResource(ResourceIds6.Drawable2.ic_live_seed_gold_large)
        } else {
            seedIcon.setImageResource(ResourceIds6.Drawable2.ic_live_seed_silver_large)
        }

        //处理 顶部角标区域
        if (!TextUtils.isEmpty(normalGift.mCornerMark)) {
            // The two known marks map to string resources; any other non-empty mark is shown as
            // its raw text.
            if (normalGift.mCornerMark == "BROADCAST") {
                topRightTips.setText(ResourceIds6.LiveStringIds.live_broadcast_text)
            } else if (normalGift.mCornerMark == "ACTIVITY") {
                topRightTips.setText(ResourceIds6.LiveStringIds.live_activity_text)
            } else {
                topRightTips.text = normalGift.mCornerMark
            }

            //角标背景判断
            if (!TextUtils.isEmpty(normalGift.mCornerBackground)) {
                // The load is asynchronous. The tip becomes visible only in the callback, with the
                // default background if the bitmap is null, unless the discount frame covers it.
                val hiddenByDiscount = normalGift.mDiscountBeforePrice != 0 && !StringUtils.isBlank(normalGift.mDiscountCornerMark) && normalGift.mCornerPosition == 1
                loadBitmap(normalGift.mCornerBackground) {
                    // Drops the bitmap if the holder was rebound to another item while it loaded.
                    if (boundGift !== normalGift) {
                        return@loadBitmap
                    }
                    if (it == null) {
                        topRightTips.setBackgroundResource(ResourceIds6.Drawable2.shape_roundrect_pink_corner_2)
                    } else {
                        topRightTips.setBackgroundDrawable(BitmapDrawable(it))
                    }
                    // hiddenByDiscount is computed before the load with the same condition that
                    // makes the discount branch hide the tip at once; without it, a late callback
                    // would show a tip the discount frame was placed over.
                    topRightTips.visibility = if (hiddenByDiscount) View.GONE else View.VISIBLE
                }
            } else {//如果属性不存在才使用默认背景
                topRightTips.visibility = View.VISIBLE
                topRightTips.setBackgroundResource(ResourceIds6.Drawable2.shape_roundrect_pink_corner_2)
            }
        }

        //处理 折扣区域
        if (normalGift.mDiscountBeforePrice != 0) {//存在折扣就显示 否则跳过
            giftDiscount.visibility = View.VISIBLE
            giftDiscount.text = LiveTextFormatter.formatCount(normalGift.mDiscountBeforePrice.toLong())

            //折扣角标区域有内容才会显示
            if (!StringUtils.isBlank(normalGift.mDiscountCornerMark)) {
                giftDiscountTip.visibility = View.VISIBLE//tip 还有框 都是可以显示的

                discountTipFrame.visibility = View.VISIBLE
                if (ThemeManager.isNightMode()) {
                    // post runs after layout, once giftDiscountTip has a measured width and
                    // height; the night overlay is sized to match so it covers the tip. The
                    // identity check skips this if the holder was rebound before the post ran.
                    giftDiscountTip.post {
                        if (boundGift === normalGift) {
                            //夜间模式
                            discountTipNight.visibility = View.VISIBLE
                            val layoutParams = discountTipNight.layoutParams as FrameLayout.LayoutParams
                            layoutParams.width = giftDiscountTip.width
                            layoutParams.height = giftDiscountTip.height
                            discountTipNight.layoutParams = layoutParams
                        }
                    }
                }

                val gradientDrawable = GradientDrawable()
                gradientDrawable.cornerRadius = DensityUtil.dpToPx(BiliContext.getApplication(), 2f).toFloat()
                //处理颜色
                try {
                    // Any exception from parsing mCornerColor, such as for a malformed string,
                    // falls back to the theme's secondary color.
                    gradientDrawable.setColor(Color.parseColor(normalGift.mCornerColor))
                } catch (e: Exception) {
                    gradientDrawable.setColor(ThemeUtils.getThemeColor(BiliContext.getApplication(), ResourceIds6.Color2.theme_color_secondary))
                }

                giftDiscountTip.setBackgroundDrawable(gradientDrawable)
                giftNum.setTextColor(ThemeUtils.getThemeColor(context, ResourceIds6.Color2.theme_color_orange))//价格区域颜色改为橙色
                giftDiscountTip.text = normalGift.mDiscountCornerMark
                // Position 1 places the discount frame 3dp from the top, where the corner tip
                // sits, so the tip is hidden; any other value places it 38dp down, below the tip.
                if (normalGift.mCornerPosition == 1) {//如果 位置是偏上1   顶部标签 和 discount 重叠
                    val layoutParams = discountTipFrame.layoutParams as FrameLayout.LayoutParams
                    layoutParams.topMargin = DensityUtil.dpToPx(BiliContext.getApplication(), 3f).toInt()
                    discountTipFrame.layoutParams = layoutParams
                    topRightTips.visibility = View.GONE
                } else {//显示在 topTips 下
                    val layoutParams = discountTipFrame.layoutParams as FrameLayout.LayoutParams
                    layoutParams.topMargin = DensityUtil.dpToPx(BiliContext.getApplication(), 38f).toInt()
                    discountTipFrame.layoutParams = layoutParams
                }
            }
        }

        //剩余其它状态下的处理   如果没有老爷且privilege==1
        if (!LiveSettingsUtils.hasGuardPrivilege(BiliContext.getApplication()) && normalGift.mPrivilege == 1) {
            // Locked path: the user lacks the guard privilege and the item requires it. bindLock
            // sets its own image and selection state, so the selected-image branch below never
            // runs for locked items.
            bindLock(normalGift, context)
        } else {
            if (normalGift.mPrivilege == 1) {//有老爷或者不是老爷的 但是这里是解锁礼物的角标展示色
                val background = topRightTips.background
                // mutate gives this drawable its own state, so the tint does not spread to other
                // drawables loaded from the same resource. The background tinted is whatever the
                // tip holds right now: the default shape, or a bitmap if its load already
                // finished.
                background.mutate()
                DrawableCompat.setTint(background, context.resources.getColor(if (ThemeManager.isNightMode()) ResourceIds6.Color2.live_gift_corner_unlock_night else ResourceIds6.Color2.live_gift_corner_unlock))
                topRightTips.setBackgroundDrawable(background)
            }

            //如果选中
            if (normalGift.isSelected) {
                giftNum.setTextColor(ThemeUtils.getThemeColor(context, ResourceIds6.Color2.theme_color_secondary))
                // Selected items load an image URL that GiftPropsCache derives from mId instead of
                // mImgBasic, and the price switches to the secondary theme color.
                ImageLoader.getInstance().loadImageWithPlaceholder(GiftPropsCache.getWebpUrl(normalGift.mId), giftImageView, 0)
            } else {
                ImageLoader.getInstance().loadImage(TextFormatter.format(normalGift.mImgBasic), giftImageView)
            }
            // Sets the view's selected state, so state-dependent drawables of the item follow the
            // item's flag.
            itemView.isSelected = normalGift.isSelected
        }
    }

    /**
     * @param normalGift
     * @param context    function 绑定 展示 未解锁状态的 礼物道具 item
     */
    private fun bindLock(normalGift: NorraRiaGiftConfig, context: Context) {
        //绑定 未解锁礼物
        lockIcon.visibility = View.VISIBLE
        // The resulting matrix scales red, green and blue by 0.7 with alpha unchanged, so a
        // channel value of 200 becomes 140 and the icon is dimmed; the next bind clears this
        // filter.
        val saturation = ColorMatrix()
        saturation.setSaturation(0.6f)
        saturation.setScale(0.7f, 0.7f, 0.7f, 1f)
        val colorFilter = ColorMatrixColorFilter(saturation)
        giftImageView.colorFilter = colorFilter
        // Only thumbnail mode chooses the lock icon by night mode; every other mode uses the night
        // icon.
        if (screenMode === PlayerScreenMode.VERTICAL_THUMB) {
            lockIcon.setImageResource(if (ThemeManager.isNightMode()) ResourceIds6.Drawable2.ic_live_lock_night else ResourceIds6.Drawable2.ic_live_lock)
        } else {
            lockIcon.setImageResource(ResourceIds6.Drawable2.ic_live_lock_night)
        }

        //绑定左下角银瓜子
        seedIcon.setImageResource(ResourceIds6.Drawable2.ic_live_seed_gray)
        //绑定顶部标签 是否显示
        if (!TextUtils.isEmpty(normalGift.mCornerMark)) {
            // Tints the tip background with a lock color, in night or day variant. The raw mark is
            // then set as text, replacing any string resource bind chose for a known mark.
            val background = topRightTips.background
            background.mutate()
            DrawableCompat.setTint(background, if (ThemeManager.isNightMode()) context.resources.getColor(ResourceIds6.Color2.live_gift_corner_lock) else context.resources.getColor(ResourceIds6.Color2.hint_text_color))
            topRightTips.setBackgroundDrawable(background)
            topRightTips.text = normalGift.mCornerMark
            //角标背景判断
            if (!TextUtils.isEmpty(normalGift.mCornerBackground)) {
                loadBitmap(normalGift.mCornerBackground) { bitmap ->
                    if (boundGift !== normalGift) {
                        return@loadBitmap
                    }
                    // A null bitmap keeps the tinted background and only shows the tip; a loaded
                    // bitmap replaces the tint.
                    if (bitmap == null) {
                        topRightTips.visibility = View.VISIBLE
                    } else {
                        topRightTips.setBackgroundDrawable(BitmapDrawable(bitmap))
                        topRightTips.visibility = View.VISIBLE
                    }
                }
            } else {//如果属性不存在才使用默认背景
                topRightTips.visibility = View.VISIBLE
            }
        }

        //绑定礼物图片
        ImageLoader.getInstance().loadImage(normalGift.mImgBasic, giftImageView)
        itemView.isSelected = normalGift.isSelected
    }



    /**
     * Landscape inflates the horizontal item layout and every other mode the default one;
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    companion object ViewHolderFactory {
        fun create(parent: ViewGroup, currentScreenMode: PlayerScreenMode) : GiftPropViewHolder {
            val itemView = when(currentScreenMode) {
                PlayerScreenMode.LANDSCAPE -> {
                    LayoutInflater.from(parent.context)
                        .inflate(ResourceIds6.Layout2.bili_live_room_gift_item_horizontal_v2, parent, false)
                }
                else -> {
                    LayoutInflater.from(parent.context)
                        .inflate(ResourceIds6.Layout2.bili_live_room_gift_item_v2, parent, false)
                }
            }
            return GiftPropViewHolder(itemView, currentScreenMode)
        }
    }
}
