/*
 * Forwards each reply to the wrapped listener on the given executor rather than the calling
 * thread; execute is an alias for onResult.
 */
package com.bilibili.comm.bbc

import java.util.concurrent.Executor

internal class ExecutorCallback(
    private val exe: Executor,
    private val callback: BbcResultListener,
) : BbcResultListener {

    override fun onResult(r: Reply) = exe.execute { callback.onResult(r) }

    fun execute(r: Reply) = onResult(r)

}
