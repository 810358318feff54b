/*
 * Callback interface that receives the new CloseState whenever that state changes.
 */
package com.bilibili.bplus.following.widget

interface CloseStateListener {

    fun onCloseStateChanged(state: CloseState)
}
