package com.bilibili.lib.foundation

import android.os.Build

class DeviceInfoImpl : DeviceInfo2 {

    override val sdkInt: Int
        get() = Build.VERSION.SDK_INT

    override val screenSize: String
        get() = application.resources.displayMetrics.run {
            // height_width@ydpi_xdpi
            "${heightPixels}_$widthPixels@${ydpi}_$xdpi"
        }

    override val brand: String
        get() = Build.BRAND

    override val model: String
        get() = Build.MODEL

    companion object
}
