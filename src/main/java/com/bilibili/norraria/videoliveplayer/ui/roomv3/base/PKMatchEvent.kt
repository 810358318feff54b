/*
 * Carries a PK id, a status code and a PKMatchEntity, all public and read-only.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.base

import com.bilibili.norraria.videoliveplayer.ui.live.roomv3.pk.cmd.PKMatchEntity

class PKMatchEvent(val pkId: Long, val pkStatus: Int, val pkMatchEntity: PKMatchEntity)
