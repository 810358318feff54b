/*
 * Marks feed models that can expose an optional mask, null when none.
 */
package com.bilibili.pegasus.api.model

import com.bilibili.pegasus.api.modelv2.Mask

interface HasMask {
    val mask: Mask?
}
