/*
 * Gives ViewModelProviders an AccountFollowViewModel built with the stored application, id and
 * reSrc, cast to whatever class was requested.
 */
package com.bilibili.biligame.viewmodel

import android.app.Application
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

class AccountFollowViewModelFactory(
    private val app: Application,
    private val mid: Long,
    private val reSrc: Int
) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return AccountFollowViewModel(app, mid, reSrc) as T
    }
}
