/*
 * Inflates one award row and fills its icon and text from a single BattleTerminateWin.Award.
 * LiveBattleTerminateWinView creates one of these for each award it shows and adds it to an award
 * row.
 */
package com.bilibili.norraria.pkwidget.view.terminatetask

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import app.player.ResourceIds5

import com.bilibili.norraria.pkwidget.view.terminatetask.bean.BattleTerminateWin
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.drawee.StaticImageView

/**
 * 胜利奖项条目
 */
class AwardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView: StaticImageView
    private val textView: TextView

    init {
        // Inflating with this view as the root attaches the layout's children here, so it must
        // come before the findViewById lookups that follow.
        inflate(context, ResourceIds5.LayoutIds.bili_live_item_battle_terminal_win, this)

        iconView = findViewById(ResourceIds5.IdIds.icon)
        textView = findViewById(ResourceIds5.IdIds.text)
    }

    fun setAward(award: BattleTerminateWin.Award) {
        // The award's URL is passed to the shared image loader, which puts the image into
        // iconView.
        ImageLoader.getInstance().loadImage(award.awardUrl, iconView)

        textView.text = award.awardMsg
    }
}
