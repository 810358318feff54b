/*
 * Turns an envelope into its plain value, with Unit mapped to null.
 */
@file:JvmName("Unwrapper")

package com.bilibili.lib.blkv.internal

fun Envelope.unwrap(): Any? {
    return if (getValue() is Unit) null else getValue()
}
