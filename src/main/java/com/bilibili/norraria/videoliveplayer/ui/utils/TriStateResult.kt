/*
 * Holds exactly one of three typed values. Each subclass overrides only its own handler, so
 * handleAll calls all three handlers but only the one matching the held value runs its block.
 */
package com.bilibili.norraria.videoliveplayer.ui.utils

/**
 * Holds exactly one of three values; only the handler for the held value is invoked.
 */
sealed class TriStateResult<A, B, C> {

    open fun handleFirst(block: (A) -> Unit) {}
    open fun handleSecond(block: (B) -> Unit) {}
    open fun handleThird(block: (C) -> Unit) {}

    /**
     * Handlers are called in the order first, second, third. For Second("x"), only block2 receives
     * "x"; block1 and block3 are never run.
     */
    fun handleAll(block1: (A) -> Unit, block2: (B) -> Unit, block3: (C) -> Unit) {
        handleFirst(block1)
        handleSecond(block2)
        handleThird(block3)
    }

    class First<A, B, C>(private val first: A) : TriStateResult<A, B, C>() {
        override fun handleFirst(block: (A) -> Unit) = block(first)
    }

    class Second<A, B, C>(private val second: B) : TriStateResult<A, B, C>() {
        override fun handleSecond(block: (B) -> Unit) = block(second)
    }

    class Third<A, B, C>(private val third: C) : TriStateResult<A, B, C>() {
        override fun handleThird(block: (C) -> Unit) = block(third)
    }
}
