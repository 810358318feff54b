/*
 * Reports a failed ability import in two places: the throwable goes to the general error reporter,
 * and a failed "importAbility" event under "launchApp" carries the package's client ID and the
 * error message.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import rx.functions.Action1

internal class ImportErrorHandler(private val info: AppPackageInfo) : Action1<Throwable> {
    override fun call(e: Throwable) {
        reportImportError(e)
    }

    fun reportImportError(e: Throwable) {
        ErrorReporter2.report(e)
        SmallAppReporter.reportEvent(
            "launchApp",
            "importAbility",
            info.appInfo.clientID,
            e.message,
            success = false
        )

    }

}
