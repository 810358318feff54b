/*
 * Marks feed models that carry optional player arguments for playback.
 */
package com.bilibili.pegasus.api.model

import com.bilibili.pegasus.api.modelv2.PlayerArgs

interface HasPlayerArgs {
    val playerArgs: PlayerArgs?
}
