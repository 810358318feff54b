/*
 * Integer checks: one true for type 2 or 32, one true for type 3.
 */
package com.bilibili.pegasus.card.base

object CardTypes {
    fun isTypeTwoOrThirtyTwo(type: Int) =
            type == 2 || type == 32

    fun isTypeThree(type: Int) = type == 3

}
