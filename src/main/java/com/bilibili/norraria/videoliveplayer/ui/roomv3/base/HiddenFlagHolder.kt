/*
 * Wraps a single Boolean, exposed read-only as hidden.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class HiddenFlagHolder (val hidden: Boolean)
