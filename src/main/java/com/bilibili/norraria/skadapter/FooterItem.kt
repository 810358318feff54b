/*
 * Paging footer data: state starts at LOADING, the caller changes it, and retryFun is the action
 * for retrying.
 */
package com.bilibili.norraria.skadapter

class FooterItem(val retryFun: (() -> Unit)? = null) {
    var state: Int = LOADING

    companion object {
        const val LOADING: Int = 1
        const val LOAD_ERROR: Int = 2
        const val LOAD_END: Int = 3
    }
}
