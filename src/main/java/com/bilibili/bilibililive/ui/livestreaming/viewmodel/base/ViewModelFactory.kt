/*
 * Turns a lambda into a ViewModelProvider.Factory whose create call returns whatever that lambda
 * builds.
 */
package com.bilibili.bilibililive.ui.livestreaming.viewmodel.base

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider

/**
 * 通过ViewModelProviders创建ViewModel的工厂
 */
class ViewModelFactory<V>(private val factory: () -> V) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never consulted, so the lambda alone decides which view model comes back.
        return factory() as T
    }
}
