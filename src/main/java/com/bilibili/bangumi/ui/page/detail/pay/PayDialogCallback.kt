/*
 * Lets a host react when a UniversePayDialog appears and when one of its buttons, possibly null,
 * is clicked.
 */
package com.bilibili.bangumi.ui.page.detail.pay

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason

interface PayDialogCallback {
    fun onPayDialogShown(dialog: UniversePayDialog)

    fun onPayButtonClick(dialog: UniversePayDialog, button: BangumiUniformSeason.PayDialogButton?): Boolean
}
