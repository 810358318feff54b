/*
 * Per-kind constants for AB and config data: a label, request header name, download prefix,
 * preference key names for versions, the data preferences file name and a size value.
 */
package com.bilibili.lib.blconfig.internal

internal enum class DataType(
    val label: String,
    val headerName: String,
    val cdnPrefix: String,
    val headerVersionNameInSp: String,
    val versionNameInSp: String,
    val dataSpName: String,
    val dataSize: Int
) {
    AB(
        "ab", "FF-V",
        "http://i0.cdn.example/bfs/fawkes/ff",
        "ab_header_ver",
        "ab_ver",
        "ab.sp",
        4 * 1024 * 1024
    ),
    CONFIG(
        "config", "CONFIG-V",
        "http://i0.cdn.example/bfs/fawkes/config",
        "config_header_ver",
        "config_ver",
        "config.sp",
        2 * 1024 * 1024
    )
}
