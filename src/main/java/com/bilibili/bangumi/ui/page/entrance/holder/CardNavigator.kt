/*
 * Lets a card view holder pass a follow-button click, with its card, up to its owner.
 */
package com.bilibili.bangumi.ui.page.entrance.holder

import android.content.Context
import com.bilibili.bangumi.data.page.entrance.CommonCard
import com.bilibili.bangumi.ui.widget.NavigatorListener

interface CardNavigator:NavigatorListener {
    fun onFollowClick(context: Context, card: CommonCard)
}
