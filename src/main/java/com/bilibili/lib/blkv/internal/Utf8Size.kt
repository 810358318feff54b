/*
 * Counts the UTF-8 byte length of a string without encoding it.
 */
@file:JvmName("Utf8Size")

package com.bilibili.lib.blkv.internal

fun String.utf8Length(): Int {
    var s = this
    val len = s.length

    var tmpLen = 0
    var i = 0
    while (i < len) {
        val ch = s[i]
        if (ch.toInt() < 0x80) {
            tmpLen++
        } else if (ch.toInt() < 0x800) {
            tmpLen += 2
        } else if (ch.toInt() in 0xD800..0xDFFF) {
            val nextChar = if (i + 1 < len) s[i + 1] else 0.toChar()

            // A high surrogate followed by a low surrogate is one code point taking 4 bytes. For
            // example, "a€😀" gives 1 + 3 + 4 = 8.
            if (ch.toInt() <= 0xDBFF && nextChar.toInt() in 0xDC00..0xDFFF) {
                tmpLen += 4
                // skip the low surrogate of the pair
                i++
            } else {
                tmpLen++
            }
        } else {
            tmpLen += 3
        }
        i++
    }
    return tmpLen
}
