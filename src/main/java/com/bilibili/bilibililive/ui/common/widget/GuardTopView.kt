/*
 * Shows the top three guard ranking entries, each as an avatar, nickname and guard-level border
 * inside one slot of an inflated layout. setGuardView fills the slots in list order and stores
 * each entry's mUid as that slot's tag. setOnItemClickListener later attaches the listener only to
 * slots carrying such a tag, so it has to run after setGuardView. Per-entry binding goes through
 * bindItem, which picks the text color and border image.
 */
package com.bilibili.bilibililive.ui.common.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.player.LogReporter
import app.player.ResourceIds3
import app.player.ResourceIds3.ViewIds
import app.player.ThemeUtils

import com.bilibili.bilibililive.api.entity.NorraRiaGuardRankItem
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView
import com.bilibili.lib.ui.CircleImageView

class GuardTopView(context: Context) : FrameLayout(context) {
    /**
     * Indexed by mGuardLevel minus one, so level 1 maps to the governor border and level 3 to the
     * captain border.
     */
    private val guardDrawable = intArrayOf(ResourceIds3.DrawableIds.ic_live_guard_governor_border_v2, ResourceIds3.DrawableIds.ic_live_guard_commander_border_v2, ResourceIds3.DrawableIds.ic_live_guard_captain_border_v2)

    init {
        val p = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        )

        // Inflating with a null parent ignores the layout's root params; the match-parent params
        // are applied by addView instead.
        val rootView = LayoutInflater.from(context).inflate(
                ResourceIds3.LayoutIds.live_streaming_view_top_guard, null)
        addView(rootView, p)
    }

    fun setGuardView(infoList: List<NorraRiaGuardRankItem>?) {
        // A null or empty list returns early, leaving whatever the slots showed before.
        if (infoList == null || infoList.isEmpty()) return
        val len = infoList.size
        // Entries past index 2 fall into the empty else branch, so a list of five binds only the
        // first three; slots without an entry are not hidden here and keep their earlier
        // visibility.
        for (i in 0 until len) {
            when (i) {
                0 -> {
                    findViewById<LinearLayout>(ViewIds.oneTopView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.oneTopView).tag = infoList[i].mUid
                    bindItem(infoList[i], findViewById<CircleImageView>(ViewIds.avatarOne), findViewById(ViewIds.nickNameOne), findViewById(ViewIds.boderOne))
                }
                1 -> {
                    findViewById<LinearLayout>(ViewIds.twoTopView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.twoTopView).tag = infoList[i].mUid
                    bindItem(infoList[i], findViewById<CircleImageView>(ViewIds.avatarTwo), findViewById(ViewIds.nickNameTwo), findViewById(ViewIds.boderTwo))
                }
                2 -> {
                    findViewById<LinearLayout>(ViewIds.threeTopView).visibility = View.VISIBLE
                    findViewById<LinearLayout>(ViewIds.threeTopView).tag = infoList[i].mUid
                    bindItem(infoList[i], findViewById<CircleImageView>(ViewIds.avatarThree), findViewById(ViewIds.nickNameThree),
                            findViewById(ViewIds.boderThree))
                }
                else -> {
                }
            }
        }
    }

    fun bindItem(info: NorraRiaGuardRankItem, avatar: StaticImageView, nickName: TextView, boder: ImageView) {
        ImageLoader.getInstance().loadImage(info.mFace, avatar)
        val color: Int
        // An mIsAlive of 0 gives the nickname 70% white; any other value uses the theme's
        // secondary color.
        if (info.mIsAlive == 0) {
            color = context.resources.getColor(ResourceIds3.ColorRes2.white_alpha70)
        } else {
            color = ThemeUtils.getColor(LogReporter.appContext, ResourceIds3.ColorRes2.theme_color_secondary)
        }
        nickName.setTextColor(color)
        nickName.text = buildNickName(info)
        // Levels outside 1 to 3 leave the border image as it was and keep guardDrawable from being
        // indexed out of range.
        if (info.mGuardLevel in 1..3) {
            boder.setImageResource(guardDrawable[info.mGuardLevel - 1])
        }
    }

    fun setOnItemClickListener(listener: View.OnClickListener) {
        // The Long check acts as a has-been-bound test, since setGuardView stores mUid in these
        // tags.
        if (findViewById<LinearLayout>(ViewIds.oneTopView).tag is Long) findViewById<LinearLayout>(ViewIds.oneTopView).setOnClickListener(listener)
        if (findViewById<LinearLayout>(ViewIds.twoTopView).tag is Long) findViewById<LinearLayout>(ViewIds.twoTopView).setOnClickListener(listener)
        if (findViewById<LinearLayout>(ViewIds.threeTopView).tag is Long) findViewById<LinearLayout>(ViewIds.threeTopView).setOnClickListener(listener)
    }

    companion object {
        @JvmStatic
        fun buildNickName(info: NorraRiaGuardRankItem): SpannableStringBuilder {
            // Only wraps the user name; no spans are added.
            val ssb = SpannableStringBuilder(info.mUserName)
            return ssb
        }
    }
}
