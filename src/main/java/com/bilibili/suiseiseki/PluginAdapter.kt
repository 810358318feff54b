/*
 * Extends BiliCastAdapter with a version code and version name.
 */
package com.bilibili.suiseiseki

import android.support.annotation.Keep

@Keep
interface PluginAdapter : BiliCastAdapter{
    fun getVersionCode() : Int
    fun getVersionName() : String
}
