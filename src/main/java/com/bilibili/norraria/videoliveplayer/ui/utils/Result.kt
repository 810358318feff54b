package com.bilibili.norraria.videoliveplayer.ui.utils

/**
 * Holds either a left or a right value; only the handler for the held side is invoked.
 */
sealed class Result<A, B> {

    open fun handleLeft(block: (A) -> Unit) {}
    open fun handleRight(block: (B) -> Unit) {}

    /**
     * Both handlers are passed on, but each subclass overrides only its own side, so exactly one
     * block runs.
     */
    fun handleEither(block1: (A) -> Unit, block2: (B) -> Unit) {
        handleLeft(block1)
        handleRight(block2)
    }

    class UiDialogShow<A, B>(private val left: A) : Result<A, B>() {
        override fun handleLeft(block: (A) -> Unit) = block(left)
    }

    class UiDialogDismiss<A, B>(private val right: B) : Result<A, B>() {
        override fun handleRight(block: (B) -> Unit) = block(right)
    }
}
