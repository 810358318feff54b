/*
 * Plain holder of the uid and uName that LiveComboMsg reads.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.interaction.msg

import android.support.annotation.Keep

@Keep
class LiveMsgSendMaster {
    var uid: Long = 0L
    var uName: String = ""
}
