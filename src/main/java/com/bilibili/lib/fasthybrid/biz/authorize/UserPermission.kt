package com.bilibili.lib.fasthybrid.biz.authorize

import android.Manifest
import android.os.Build

/**
 * Defines each authorizable scope with its dialog text, whether login is needed, and the Android
 * runtime permissions it requires, or null when none are needed.
 */
sealed class UserPermission(val scope: String, val desc: String, val needLogin: Boolean, val systemPermissions: Array<String>?) {
    override fun toString() = scope

    object UserInfo2 : UserPermission("scope.userInfo", "获得你的公开信息(昵称、头像等）", true, null)
    object Address2 : UserPermission("scope.address", "访问你的地址管理", true, null)
    object UserLocation : UserPermission("scope.userLocation", "获得你的地理位置", false,
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION))

    object WritePhotosAlbum : UserPermission("scope.writePhotosAlbum", "访问你的相册", false,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                /**
                 * On API 16 and up, read access is requested alongside write access.
                 */
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            } else {
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            })

    /**
     * Uses an empty array rather than null, so the system-permission check treats it as already
     * satisfied.
     */
    object NoPermission : UserPermission("", "", false, arrayOf())
}
