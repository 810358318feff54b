/*
 * Mutable holder for a rectangle's edges and size, all starting at zero.
 */
package com.bilibili.lib.fasthybrid.utils

internal class RectBounds() {
    var left: Int = 0
    var top: Int = 0
    var right: Int = 0
    var bottom: Int = 0
    var width:  Int = 0
    var height: Int = 0
}
