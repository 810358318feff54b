/*
 * Marks feed models exposing an optional description button, null when absent.
 */
package com.bilibili.pegasus.api.model

import com.bilibili.pegasus.api.modelv2.DescButton

interface HasDescButton {
    val descButton: DescButton?
}
