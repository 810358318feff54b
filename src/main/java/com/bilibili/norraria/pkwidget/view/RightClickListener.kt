/*
 * Reports a click on the right avatar by passing false to the battle info's avatar-click listener.
 */
package com.bilibili.norraria.pkwidget.view

import android.view.View

/**
 * 右边的监听
 */
internal class RightClickListener(private val battleInfo: LivePkBattleLayout.BattleInitInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        battleInfo.onAnchorAvatarClickListener.onChanged(false)
    }
}
