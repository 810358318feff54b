/*
 * Models a boss's state as fastjson fills it from JSON, each field bound to a snake_case key;
 * @JvmField exposes plain public fields and @Keep keeps the class from being stripped or renamed
 * by shrinking.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.boss

import android.support.annotation.Keep

import com.alibaba.fastjson.annotation.JSONField

@Keep
class BossInfo {

    @JSONField(name = "base_level")
    @JvmField
    var baseLevel = 0

    @JSONField(name = "energy_level")
    @JvmField
    var energyLevel = 0

    @JSONField(name = "time")
    @JvmField
    var time = 0

    @JSONField(name = "uid")
    @JvmField
    var uid = 0L

    /**
     * Defaults to -1 when the key is absent, which differs from BOSS_SHOW.
     */
    @JSONField(name = "boss_status")
    @JvmField
    var bossStatus = -1

    @JSONField(name = "boss_id")
    @JvmField
    var bossId = 1L

    @JSONField(name = "boss_type")
    @JvmField
    var bossType = ""

    companion object {
        const val BOSS_SHOW = 1
    }
}
