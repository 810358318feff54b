/*
 * Holds one app entry (display name, package name, apk path and launch intent) and gives it value
 * equality over all four fields.
 */
package com.bilibili.bilibililive.ui.livestreaming.model

import android.content.Intent

class AppGameBean(val appName: String, val packageName: String, private val apkePath: String, val intent: Intent) {

    override fun toString(): String {
        return "AppGameBean(appName='$appName', packageName='$packageName', apkePath='$apkePath', intent=$intent)"
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            other is AppGameBean && appName == other.appName && packageName == other.packageName && apkePath == other.apkePath && intent == other.intent
        }
    }

    /**
     * Folds the four field hashes with the multiply-by-31 scheme over the same fields equals
     * compares, so equal beans hash alike.
     */
    override fun hashCode(): Int {
        var result = appName.hashCode()
        result = 31 * result + packageName.hashCode()
        result = 31 * result + apkePath.hashCode()
        result = 31 * result + intent.hashCode()
        return result
    }
}
