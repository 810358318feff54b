/*
 * Shows up to three top-ranked guards in a podium layout. The init block inflates the layout to
 * fill the view, bindTopGuards fills one slot per list entry, and setOnItemClickListener wires the
 * clicks. Each bound slot is made visible and tagged with the entry's uid, and the click wiring
 * checks those tags, so it has to run after binding. The per-slot work happens in bindGuardItem,
 * which picks the nickname color and asks the caller's generateBorder callback for the level frame
 * bitmap.
 */
package com.bilibili.norraria.videoliveplayer.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.player.GuardResources
import app.player.R
import app.player.ThemeUtils
import com.bilibili.base.BiliContext
import com.bilibili.bilibililive.uibase.widget.RoundBackgroundSpan
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaGuardRankItem
import com.bilibili.norraria.videoliveplayer.ui.roomv3.skin.LiveRoomSkinViewModel
import com.bilibili.lib.account.BiliAccount
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import kotlinx.android.synthetic.main.bili_app_view_top_guard.view.*

class GuardRankView(context: Context) : FrameLayout(context) {

    init {
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // The layout is inflated with a null parent and then added with explicit MATCH_PARENT
        // params, so the layout root's own layout params are not applied.
        addView(LayoutInflater.from(context).inflate(R.layout.bili_app_view_top_guard, null), params)
    }

    fun bindTopGuards(
        list: List<NorraRiaGuardRankItem>?,
        isRankInList: Boolean,
        redRockBitmap: Bitmap?,
        skinColor: String?,
        generateBorder: (guardLevel: Int) -> Bitmap
    ) {
        // A null or empty list returns before any view is touched, so the slots keep whatever
        // content and visibility they already had.
        if (list.isNullOrEmpty()) return

        // The same rhombus bitmap is set on all three slots, even when fewer than three entries
        // are bound.
        rhombusOne.setImageBitmap(redRockBitmap)
        rhombusTwo.setImageBitmap(redRockBitmap)
        rhombusThree.setImageBitmap(redRockBitmap)

        val topCount = list.size
        // Only indices 0, 1 and 2 bind a slot, and entries from the fourth on fall into the empty
        // else branch. For example, a list of 5 binds three slots, and a list of 2 binds slots one
        // and two.
        for (number in 0 until topCount) {
            when (number) {
                0 -> {
                    oneTopView.visibility = View.VISIBLE
                    // The uid tag is what setOnItemClickListener checks, and a click handler can
                    // read it back from the clicked view.
                    oneTopView.tag = list[number].uid
                    bindGuardItem(list[number], isRankInList, avatarOne, nickNameOne, boderOne, skinColor, generateBorder)
                }
                1 -> {
                    twoTopView.visibility = View.VISIBLE
                    twoTopView.tag = list[number].uid
                    bindGuardItem(list[number], isRankInList, avatarTwo, nickNameTwo, boderTwo, skinColor, generateBorder)
                }
                2 -> {
                    threeTopView.visibility = View.VISIBLE
                    threeTopView.tag = list[number].uid
                    bindGuardItem(list[number], isRankInList, avatarThree, nickNameThree, boderThree, skinColor, generateBorder)
                }
                else -> {
                }
            }
        }
    }

    private fun bindGuardItem(
        item: NorraRiaGuardRankItem,
        isRankInList: Boolean,
        avatar: StaticImageView,
        nickname: TextView,
        guardLevel: ImageView,
        skinColor: String?,
        generateAvatorBoder: (guardLevel: Int) -> Bitmap
    ) {
        ImageLoader.getInstance().loadImage(item.face, avatar)
        // An entry whose isAlive is not 0 always gets the theme secondary color. With isAlive 0, a
        // non-null skinColor wins, and otherwise the fallback depends on isRankInList. For
        // example, isRankInList true, isAlive 0 and skinColor null give white_alpha70, while the
        // same values with isRankInList false give theme_color_live_text_major.
        var color: Int = if (isRankInList) {
            if (item.isAlive == 0) {
                if (skinColor == null)
                    context.resources.getColor(R.color.white_alpha70)
                else LiveRoomSkinViewModel.parseColor(skinColor)
            } else {
                ThemeUtils.getThemeColor(
                    BiliContext.application(),
                    R.color.theme_color_secondary
                )
            }
        } else {
            if (item.isAlive == 0) {
                if (skinColor == null)
                    context.resources.getColor(R.color.theme_color_live_text_major)
                else LiveRoomSkinViewModel.parseColor(skinColor)
            } else {
                ThemeUtils.getThemeColor(
                    BiliContext.application(),
                    R.color.theme_color_secondary
                )
            }
        }
        nickname.setTextColor(color)
        nickname.text = formatName(item)
        // The frame bitmap comes from the caller's callback, which is called once per bound slot
        // with that entry's guardLevel.
        guardLevel.setImageBitmap(generateAvatorBoder(item.guardLevel))
    }

    fun setOnItemClickListener(listener: OnClickListener) {
        // A slot gets the listener only when its tag is a Long, so slots that were never tagged by
        // bindTopGuards with a Long uid get no listener.
        if (oneTopView.tag is Long)
            oneTopView.setOnClickListener(listener)
        if (twoTopView.tag is Long)
            twoTopView.setOnClickListener(listener)
        if (threeTopView.tag is Long)
            threeTopView.setOnClickListener(listener)
    }

    companion object {
        // The logged-in user's own entry gets a highlighted marker prefix.
        @JvmStatic
        fun formatName(info: NorraRiaGuardRankItem): SpannableStringBuilder {
            // The entry's uid is compared with the logged-in account's mid to decide whether the
            // name gets the prefix.
            return if (info.uid == BiliAccount.getInstance(BiliContext.getApplication()).mid) {
                val spanText =
                    BiliContext.getApplication()?.resources?.getString(R.string.bili_live_guard_my_start) + info.userName
                val spanLableName = SpannableStringBuilder(spanText)
                // The span parameters are a pink background, white text and the corner radius
                // dimension. They stay null when no application is available, and the padding and
                // text size steps below are then skipped.
                val roundParams = BiliContext.getApplication()?.resources?.let {
                    RoundBackgroundSpan.LayoutParams(
                        it.getColor(R.color.theme_color_pink),
                        Color.WHITE,
                        it.getDimensionPixelSize(R.dimen.corner_radius)
                    )
                }
                roundParams?.setPadding(
                    GuardResources.eighthIconSize,
                    GuardResources.paddingMicro,
                    GuardResources.eighthIconSize,
                    GuardResources.paddingSmall
                )
                roundParams?.textSize =
                    BiliContext.getApplication()?.resources?.getDimensionPixelSize(R.dimen.live_guard_top_my_size)?.toFloat()
                // The span covers only index 0 to 1, which is the first character of the prefix
                // string, not the whole prefix or the name.
                spanLableName.setSpan(
                    RoundBackgroundSpan(roundParams),
                    0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
                spanLableName
            } else {
                // Other users get their plain userName with no span.
                SpannableStringBuilder(info.userName)
            }
        }
    }
}
