/*
 * Pairs a url string with a requestCode, which defaults to 0 when the caller omits it.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class UrlRequest(val url:String, val requestCode: Int = 0)
