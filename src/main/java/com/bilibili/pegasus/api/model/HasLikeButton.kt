/*
 * Marks feed models that can expose an optional like button item.
 */
package com.bilibili.pegasus.api.model

import com.bilibili.pegasus.api.modelv2.LikeButtonItem

interface HasLikeButton {
    val likeButton: LikeButtonItem?
}
