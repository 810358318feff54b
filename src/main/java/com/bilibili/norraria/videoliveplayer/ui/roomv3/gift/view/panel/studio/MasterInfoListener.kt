/*
 * Single callback that hands a listener the new room master info, which may be null.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.gift.view.panel.studio

import com.bilibili.norraria.videoliveplayer.net.beans.gateway.roominfo.NorraRiaRoomMasterInfo

interface MasterInfoListener {
    fun onMasterChanged(masterInfo: NorraRiaRoomMasterInfo?)
}
