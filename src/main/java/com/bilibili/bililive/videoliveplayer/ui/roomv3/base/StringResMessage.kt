package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import android.support.annotation.StringRes

class StringResMessage(@StringRes val stringId: Int, val message: String = "")
