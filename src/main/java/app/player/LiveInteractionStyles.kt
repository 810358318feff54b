package app.player

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import com.bilibili.base.BiliContext
import com.bilibili.norraria.live.interaction.LiveInteractionConfig

/** The chat lines' style names (DanmakuMessage, GiftMessage) over the interaction text style. */
fun LiveInteractionConfig.superVipDrawable(): Drawable? = getVipYearDrawable()

fun LiveInteractionConfig.vipDrawable(): Drawable? = getVipMonthDrawable()

fun LiveInteractionConfig.iconSize(): Int = textLineHeight

fun LiveInteractionConfig.badgeTextSize(): Float = getSmallTextSize().toFloat()

fun LiveInteractionConfig.userNameColor(): Int = getThemeColor()

fun LiveInteractionConfig.contentColor(): Int = getPrimaryTextColor()

fun LiveInteractionConfig.highlightColor(): Int = getThemeColor()

/** The online rank's medal for ranks 1 to 3; null for any other. */
fun LiveInteractionConfig.rankDrawable(rank: Int): Drawable? {
    val id = when (rank) {
        1 -> R.drawable.ic_active_user_rank_1
        2 -> R.drawable.ic_active_user_rank_2
        3 -> R.drawable.ic_active_user_rank_3
        else -> return null
    }
    return ContextCompat.getDrawable(BiliContext.application()!!, id)
}
