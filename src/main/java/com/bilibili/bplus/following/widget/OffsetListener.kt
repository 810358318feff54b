package com.bilibili.bplus.following.widget

interface OffsetListener {
    /**
     * fromUser separates user-driven offset changes from the others.
     */
    fun onOffsetChanged(offset: Float, fromUser: Boolean);
}
