package com.bilibili.bililive.videoliveplayer.ui.roomv3.base

import app.player.LiveHybridUriDispatcher

/**
 * Pairs a required url with nullable LiveHybridUriDispatcher dispatch parameters that may be left
 * out.
 */
class UrlTargetInfo(val url: String, val target: LiveHybridUriDispatcher.DispatchParams?)
