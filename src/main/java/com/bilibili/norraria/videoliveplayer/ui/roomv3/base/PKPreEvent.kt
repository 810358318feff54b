/*
 * Carries a PK id, a status code and a PKPreEntity, all public and read-only.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKPreEntity

class PKPreEvent(val pkId: Long, val pkStatus: Int, val pkPreEntity: PKPreEntity)
