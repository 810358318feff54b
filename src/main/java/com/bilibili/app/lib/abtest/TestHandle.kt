/*
 * Holds the result of one openTest lookup: the variable, a hit flag that turns true once a
 * non-null variable is set and never turns back, and a post of each assignment to a listener when
 * one is set.
 */
package com.bilibili.app.lib.abtest

import app.player.HandlerFactory

class TestHandle(private val key: String) {

    var variable: TestVariable? = null
        set(value) {
            field = value
            if (value != null) {
                hit = true
            }
            notifyListener()
        }

    private var hit = false

    private var listener: ((TestVariable?) -> Unit)? = null

    fun isHit(): Boolean {
        return this.hit
    }

    private fun notifyListener() {
        val listener = listener
        if (listener != null) {
            HandlerFactory.post(0, Runnable { listener(variable) })
        }
    }
}
