package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

/**
 * Carries one integer request code as a read-only property of the event object.
 */
class RequestCodeEvent(val requestCode: Int)
