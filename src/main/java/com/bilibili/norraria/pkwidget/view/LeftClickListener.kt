/*
 * Reports a click on the left avatar by passing true to the battle info's avatar-click listener.
 */
package com.bilibili.norraria.pkwidget.view

import android.view.View

/**
 * 左边的监听
 */
internal class LeftClickListener(private val battleInfo: LivePkBattleLayout.BattleInitInfo) : View.OnClickListener {
    override fun onClick(v: View?) {
        battleInfo.onAnchorAvatarClickListener.onChanged(true)
    }
}
