/*
 * Shared error handler that swallows each error; refreshUserStatus uses it, so a failed status
 * refresh changes nothing.
 */
package com.bilibili.bangumi.logic.page.detail

import rx.functions.Action1

internal class IgnoreErrorAction : Action1<Throwable> {

    override fun call(t: Throwable) {
        ignoreError(t)
    }

    fun ignoreError(t: Throwable) {
        // 忽略异常
    }

    companion object {
        val instance = IgnoreErrorAction()
    }
}
