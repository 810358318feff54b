/*
 * Returns BiliAccount's mid for the application, or 0 when getInstance returns null.
 */
package com.bilibili.bilibililive.ui.livestreaming.util

import com.bilibili.base.BiliContext
import com.bilibili.lib.account.BiliAccount

fun getCurrentUserId(): Long {
    return BiliAccount.getInstance(BiliContext.application())?.mid ?: 0L
}
