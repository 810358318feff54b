/*
 * Parses a chain of serialized conditions in which each node tests one app, device or user
 * property and may link to a child node. evaluate walks the chain once and returns a closure that
 * is true only when every node matches. Most properties are checked while the closure is built, so
 * a failing node yields the constant false closure. "nt" instead re-reads its provider on every
 * call. A malformed node is logged and becomes always-false.
 */
package com.bilibili.lib.blconfig.internal

import android.os.Build
import com.bilibili.lib.foundation.appInfo
import com.bilibili.lib.foundation.deviceInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import okio.ByteString

/**
 * One node. The optional fields are checked only for the prop that uses them.
 */
@Serializable
internal data class DecisionTree(
    val prop: String,
    val op: String? = null,
    @SerialName("val") val value: String? = null,
    @SerialName("son") val child: DecisionTree? = null,
    @SerialName("s") val salt: String? = null,
    @SerialName("l") val logic: String? = null,
    @SerialName("b") val bucket: String? = null,
    @SerialName("bc") val bucketMode: Int = 0
) {

    /**
     * Builds a reusable closure rather than a Boolean; recursion through childFunction builds the
     * whole chain in one pass.
     */
    fun evaluate(): () -> Boolean {
        return try {
            // "nt" accepts only the "in" op. Its child closure is built once, here, while the
            // provider value is read on each call.
            if (prop == "nt") {
                val ntValue = requireNotNull(value)
                val ntOp = requireNotNull(op)
                require(ntOp == "in") { "Illegal op: $ntOp" }
                val childFunc = childFunction()
                return {
                    opString(BlConfigSettings.getSpNameProvider(), ntValue, ntOp) && childFunc()
                }
            }
            // Unknown props count as a match, so only the child decides.
            val matched = when (prop) {
                "bucket" -> {
                    // A missing field or a bucketMode of zero or less throws here, and the catch
                    // turns the node into always-false.
                    require(salt != null && bucketMode > 0 && bucket != null && logic != null)

                    // "u" takes uid modulo bucketMode. "dm" and "um" hash key or uid plus salt
                    // through the uppercase MD5 hex string. Without a uid, "u" and "um" give null,
                    // so the node fails.
                    val code =
                        when (logic) {
                            "u" -> BlConfigSettings.uid?.rem(bucketMode)?.toInt()
                            "dm" -> ByteString.encodeUtf8(BlConfigSettings.key + salt).md5().hex().toUpperCase().hashCode() % bucketMode
                            "um" -> BlConfigSettings.uid?.let { ByteString.encodeUtf8("$it$salt").md5().hex().toUpperCase().hashCode() % bucketMode }
                            else -> throw IllegalStateException("Illegal logic: $logic")
                        }

                    // For example, a remainder of -3 with bucketMode 10 becomes 7, which is then
                    // tested against bucket ranges such as "0~4,7".
                    if (code != null) {
                        // The hash may be negative; shift it into [0, bucketMode).
                        opInt((code + bucketMode) % bucketMode, bucket!!, "in")
                    } else false
                }
                "av" -> opInt(appInfo.versionCode, requireNotNull(value), requireNotNull(op))
                "ch" -> opString(appInfo.channel, requireNotNull(value), requireNotNull(op))
                "sv" -> opInt(deviceInfo.sdkInt, requireNotNull(value), requireNotNull(op))
                "brand" -> opString(Build.BRAND, requireNotNull(value), requireNotNull(op))
                else -> true
            }
            if (matched) childFunction() else ALWAYS_FALSE
        } catch (e: RuntimeException) {
            // Catches require failures, toInt number errors and the op, logic and range errors
            // thrown below.
            log.error(e, "Illegal")
            ALWAYS_FALSE
        }
    }

    // The child's condition, or always true when there is no child.
    private fun childFunction(): () -> Boolean = child?.evaluate() ?: ALWAYS_TRUE

    companion object {

        val ALWAYS_TRUE: () -> Boolean = { true }
        val ALWAYS_FALSE: () -> Boolean = { false }
        /**
         * Case-insensitive exact match against a comma list with no trimming: "xiaomi,HUAWEI"
         * matches "Huawei", but "a, b" does not match "b".
         */
        val opString: (String, String, String) -> Boolean = { toCheck, value, op ->
            when (op) {
                "in" -> {
                    val valueList = value.toLowerCase().split(',')
                    valueList.contains(toCheck.toLowerCase())
                }
                else -> throw IllegalArgumentException("Illegal op: $op")
            }
        }
        /**
         * For "in", the value is a comma list of single values or inclusive a~b ranges. "1~3,7"
         * matches 2 and 7 but not 5, and a part with two tildes throws.
         */
        private val opInt: (Int, String, String) -> Boolean = { actual, value, op ->
            when (op) {
                "eq" -> actual == value.toInt()
                "ex" -> actual != value.toInt()
                "lt" -> actual < value.toInt()
                "gt" -> actual > value.toInt()
                "in" -> {
                    val ranges = value.split(',')
                    ranges.any { range ->
                        val parts = range.split('~')
                        when (parts.size) {
                            1 -> actual == parts[0].toInt()
                            2 -> actual >= parts[0].toInt() && actual <= parts[1].toInt()
                            else -> throw IllegalStateException("Illegal range: $value")
                        }
                    }
                }
                else -> throw IllegalStateException("Illegal op: $op")
            }
        }
    }
}
