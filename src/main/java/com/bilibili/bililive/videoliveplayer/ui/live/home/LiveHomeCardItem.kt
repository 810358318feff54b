package com.bilibili.bililive.videoliveplayer.ui.live.home

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaHomePage

/**
 * Adds nothing to ItemBase; it only fixes the data type to NorraRiaHomePage.Card.
 */
class LiveHomeCardItem(data: NorraRiaHomePage.Card) : ItemBase(data)
