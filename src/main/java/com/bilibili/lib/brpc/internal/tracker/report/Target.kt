/*
 * Chooses the report's task id and which target-specific parameters are added.
 */
package com.bilibili.lib.brpc.internal.tracker.report

enum class Target {
    Network,
    Rpc
}
