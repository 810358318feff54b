/*
 * Title row entry; it adds nothing to NorraRiaTitleBase except its own type.
 */
package com.bilibili.norraria.videoliveplayer.ui.livecenter

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaCenterTitleData

class LiveTitleItem : NorraRiaCenterTitleData.NorraRiaTitleBase()
