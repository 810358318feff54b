/*
 * Declares a page class that adds nothing to LiveBaseEvent.
 */
package com.bilibili.bililive.videoliveplayer.ui.live.home

import app.player.LiveBaseEvent

class LiveHomeTabFragment : LiveBaseEvent()
