/*
 * Shared error handler that discards every subscription error; refreshSeasonRights uses it, so
 * failures leave the season untouched.
 */
package com.bilibili.bangumi.logic.page.detail

import rx.functions.Action1

internal class DropErrorAction : Action1<Throwable> {

    override fun call(t: Throwable) {
        ignoreError(t)
    }

    fun ignoreError(t: Throwable?) {
    }

    companion object {

        val instance = DropErrorAction()
    }
}
