/*
 * Builds ViewModels from a supplied lambda, ignoring the requested class and casting the result to
 * it.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base.viewmodel

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

class ViewModelFactory<V>(private val factory: () -> V) : ViewModelProvider.Factory  {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return factory() as T
    }
}
