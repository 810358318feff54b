/*
 * Declares the device facts exposed: SDK level, screen size, brand, model.
 */
package com.bilibili.lib.foundation

interface DeviceInfo2 {
    val sdkInt: Int

    val screenSize: String

    val brand: String

    val model: String
}
