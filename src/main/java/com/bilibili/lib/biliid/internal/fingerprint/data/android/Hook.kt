package com.bilibili.lib.biliid.internal.fingerprint.data.android

/**
 * Two hook-framework flags; isClean is true only when both are false.
 */
data class Hook(var xposed: Boolean, var substrate: Boolean) {

    fun isClean(): Boolean {
        return !xposed && !substrate
    }
}
