/*
 * Exposes text that only this class can set, and reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class TextHolder {

    lateinit var text: String
        private set
}
