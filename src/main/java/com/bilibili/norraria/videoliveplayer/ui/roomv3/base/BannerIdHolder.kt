/*
 * Wraps a single banner id as a read-only value of its own type.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

class BannerIdHolder (val bannerId: Long)
