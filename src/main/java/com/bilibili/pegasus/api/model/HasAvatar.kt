/*
 * Marks feed models that can expose an optional avatar for cards to read.
 */
package com.bilibili.pegasus.api.model

import com.bilibili.pegasus.api.modelv2.Avatar

interface HasAvatar {
    val avatar: Avatar?
}
