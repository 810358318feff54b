/*
 * Single-method callback interface that receives one String result.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.skin

interface ResultListener {
    fun onResult(result: String)
}
