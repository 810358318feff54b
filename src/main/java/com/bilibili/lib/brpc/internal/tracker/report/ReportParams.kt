/*
 * Turns a finished BrpcRequestInfo into the string map sent with a tracking event. buildParams
 * fills the common fields, then adds the fields for the chosen target. It also packs status,
 * engine and a failure flag into a 32-character binary string, which buildErrorCode parses into
 * biz_errcode.
 */
package com.bilibili.lib.brpc.internal.tracker.report

import android.net.Uri
import app.player.BrpcRequestInfo
import app.player.buildUri
import app.player.isErrorStatus
import com.bilibili.lib.brpc.model.EngineType
import tv.danmaku.android.log.BLog
import java.util.HashMap

private var logTag = "brpc.misaka"

/**
 * 错误码：1~2|3~8|9~16|17~32
 * 1~2 保留位，业务错误是01
 * 3~8 引擎枚举
 * 9~16 屏蔽位（必须有标记）
 * 17~32 保留
 */
fun BrpcRequestInfo.buildParams(target: Target): Map<String, String> {
    val isFail = statusCode.isErrorStatus()
    return HashMap<String, String>().apply {
        this["request_uri"] = buildUri(scheme, host, path)
        this["start_request_ts"] = "${startTime / 1000}"
        this["http_code"] = "$statusCode"
        // Query arguments are reported only for failing requests; successful ones get an empty
        // value.
        this["request_args"] = if (isFail) {
            getQuery(url)
        } else {
            ""
        }
        this["biz_errcode"] = buildErrorCode(this@buildParams).toString()
        error?.let {
            this["exception_name"] = it.javaClass.name
            this["exception_message"] = it.message ?: ""
        }
        // Network reports take the callback's own fields, while Rpc reports take total_time from
        // endTime.
        when (target) {
            Target.Network -> callback?.toMap(this)
            Target.Rpc -> this["total_time"] = "$endTime"
        }
    }
}

/**
 * Joins 2, 6, 8 and 16 bits. A failed GRPC_HTTP2 call gives 01000010 00000001 followed by sixteen
 * zeros, which parses to 2^30+2^25+2^16 = 1107361792. The leading 0 keeps the value within Int.
 */
private fun buildErrorCode(info: BrpcRequestInfo): Int {
    val fail = info.statusCode.isErrorStatus()
    val sb = StringBuilder()
    if (fail) {
        sb.append("01")
    } else {
        sb.append("00")
    }
    sb.append(engineCode(info.engineType))
            .append(featureFlagCode(fail, info.callback != null))
            .append(reservedCode())
    val finalBinCode = sb.toString()
    BLog.vfmt(logTag, "Misaka error code = %s.", finalBinCode.chunked(8).joinToString())
    return try {
        Integer.parseInt(finalBinCode, 2)
    } catch (ignore: Exception) {
        0
    }
}

private fun getQuery(httpURL: String): String {
    return Uri.parse(httpURL)?.encodedQuery ?: ""
}

/**
 * Engine types not listed here are coded 000001.
 */
private fun engineCode(type: EngineType): String {
    return when (type) {
        EngineType.GRPC_HTTP2 ->
            "000010"
        EngineType.OKHTTP_HTTP1_1 ->
            "000011"
        EngineType.FAILOVER ->
            "000101"
        else ->
            "000001"
    }
}

private fun featureFlagCode(fail: Boolean, hasCallback: Boolean): String {
    return if (fail) {
        "00000001"
    } else {
        "00000000"
    }
}

private fun reservedCode(): String {
    return "0000000000000000"
}
