package com.bilibili.bilibililive.ui.livestreaming.screen

import android.content.Intent
import android.media.projection.MediaProjection

/**
 * The screen capture that the system granted the screen stream: the projection where it was
 * already made, else the grant's result code and data to make it from.
 */
class LiveScreenMediaProjection(var projection: MediaProjection?, var resultCode: Int, var intent: Intent)
