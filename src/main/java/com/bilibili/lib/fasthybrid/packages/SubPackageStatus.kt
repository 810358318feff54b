/*
 * Immutable snapshot of one game sub-package's loading status: a state code, the sub-package, an
 * optional error, a progress value, and bytes written against bytes expected.
 */
package com.bilibili.lib.fasthybrid.packages

import com.bilibili.lib.fasthybrid.packages.game.GameSubPackage

data class SubPackageStatus(val state: Int,
                                 val subPackage: GameSubPackage,
                                 val t: Throwable? = null,
                                 val progress: Int = 0,
                                 val totalBytesWritten: Long = 0,
                                 val totalBytesExpectedToWrite: Long = 0) {
    /**
     * Lists all six properties as name=value, in constructor order.
     */
    override fun toString(): String {
        return "SubPackageStatus(state=$state, subPackage=$subPackage, t=$t, progress=$progress, totalBytesWritten=$totalBytesWritten, totalBytesExpectedToWrite=$totalBytesExpectedToWrite)"
    }

    companion object
}
