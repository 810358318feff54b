/*
 * Supplies shared call options that run on the brpc executor, plus a helper that gives any options
 * without a deadline an 18-second one.
 */
package com.bilibili.lib.brpc.api

import app.player.BrpcExecutors
import io.grpc.CallOptions
import java.util.concurrent.TimeUnit

val DEF_OPTIONS: CallOptions =
        CallOptions.DEFAULT.withExecutor(BrpcExecutors.executor)

fun CallOptions.applyDefault(): CallOptions {
    var options = this
    if (options.deadline == null) {
        // withDeadlineAfter fixes the deadline relative to the moment it runs, so the 18 seconds
        // count from when applyDefault is called.
        options = options.withDeadlineAfter(18, TimeUnit.SECONDS)
    }
    return options
}
