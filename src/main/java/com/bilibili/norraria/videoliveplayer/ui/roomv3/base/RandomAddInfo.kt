/*
 * Holds a boolean isAdd flag and a string rnd, both read-only after construction.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class RandomAddInfo(
    val isAdd : Boolean,
    val rnd : String
)
