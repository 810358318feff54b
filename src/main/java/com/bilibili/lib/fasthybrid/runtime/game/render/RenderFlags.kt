package com.bilibili.lib.fasthybrid.runtime.game.render

/**
 * Holds a value together with flags telling whether it has been set.
 */
class RenderFlags {
    companion object {
        val flagMask = 0x0001
    }

    var flags: Int = 0
        private set
    var value: Int = 0
        private set

    fun setValue(value: Int) {
        this.flags = this.flags or flagMask
        this.value = value
    }

}
