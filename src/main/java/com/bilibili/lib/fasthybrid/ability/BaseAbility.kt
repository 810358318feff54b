/*
 * Gives abilities a no-op release and an isEnabled backed by a private flag.
 */
package com.bilibili.lib.fasthybrid.ability

abstract class BaseAbility : HybridAbility {

    override fun release() {

    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    private var enabled = false

}
