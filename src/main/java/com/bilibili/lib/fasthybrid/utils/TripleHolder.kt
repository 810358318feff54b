/*
 * Mutable holder for three integers, each starting at zero.
 */
package com.bilibili.lib.fasthybrid.utils

internal class TripleHolder() {
    var first: Int = 0
    var second: Int = 0
    var third: Int = 0
}
