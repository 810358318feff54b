/*
 * Pairs a string key with any number of nullable arguments, which are stored as an Array<out
 * Any?>.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class MessageArgsEvent(val key: String, vararg val msg: Any?)
