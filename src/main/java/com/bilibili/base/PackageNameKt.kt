/*
 * Gets the package name from the application, else from ActivityThread on the main thread.
 */
package com.bilibili.base

import android.app.ActivityThread

fun BiliContext.packageNameOf(): String {
    val application = BiliContext.application()
    return application?.packageName ?: MainThread2.runOnMainThreadAndWait { ActivityThread.currentPackageName() ?: "" }
}
