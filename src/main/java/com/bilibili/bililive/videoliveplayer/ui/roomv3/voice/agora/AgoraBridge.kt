/*
 * Defines the callbacks the Agora event handler uses to report voice-call events and errors to the
 * room, and to ask for the local uid.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.voice.agora

import io.agora.rtc.models.UserInfo

interface AgoraBridge{
    
    fun getLocalUid() : Long
    
    fun onJoinChannelSuccess()

    fun onHungUp(reason : Int)

    fun onNetworkInstability()

    fun updateUserInfo(uid: Int, userInfo : UserInfo)

    fun onUserJoined(uid : Int, elapsed : Int)

    fun reportError(errorType: Int, errorCode : Int?)

    companion object
}
