package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import player.LiveWebExtras

/**
 * url is non-null, while target may be null.
 */
class UrlTargetInfo(val url: String, val target: LiveWebExtras.WebExtraData?)
