/*
 * Declares four states, PULLING, LOADING, BACK and X, in that order.
 */
package com.bilibili.bplus.following.widget

enum class CloseState {
    PULLING,
    LOADING,
    BACK,
    X
}
