package com.bilibili.bangumi.logic.common.viewmodel

/**
 * sub part of target [BaseViewModel]
 */
abstract class SubViewModel {

    /**
     * Called from BaseViewModel.onCleared; release subscriptions or other held resources here.
     */
    open fun clear() {
        // override as your need
    }
}
