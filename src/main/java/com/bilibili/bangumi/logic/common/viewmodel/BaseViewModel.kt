/*
 * Holds SubViewModel parts registered through addSubViewModel, and calls clear on each in
 * registration order when the ViewModel is cleared.
 */
package com.bilibili.bangumi.logic.common.viewmodel

import android.arch.lifecycle.ViewModel

abstract class BaseViewModel : ViewModel() {

    private val subViewModels = ArrayList<SubViewModel>()

    fun addSubViewModel(subViewModel: SubViewModel) {
        subViewModels.add(subViewModel)
    }

    override fun onCleared() {
        subViewModels.forEach {
            it.clear()
        }
    }
}
