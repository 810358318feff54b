/*
 * Pairs an integer status with a flag telling whether the Agora library loader has completed.
 */
package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

class AgoraLoaderStatus(val status: Int, val agoraLibLoaderComplete: Boolean)
