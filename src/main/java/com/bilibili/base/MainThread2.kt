package com.bilibili.base

import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

fun postToMainThread(action: () -> Unit) {
    BiliContext.mainHandler().post { action() }
}

fun runOnMainThreadOrPost(action: Runnable) {
    if (isMainThread()) {
        action.run()
    } else {
        BiliContext.mainHandler().post(action)
    }
}

fun runOnMainThreadVoid(action: () -> Unit) {
    if (isMainThread()) {
        action()
    } else {
        BiliContext.mainHandler().post { action() }
    }
}

/**
 * Blocks the caller until the block has run on the main thread. On the main thread it runs inline,
 * since waiting on its own queue would deadlock.
 */
fun <T> runOnMainThreadAndWait(block: () -> T): T {
    if (isMainThread()) {
        return block()
    }
    val task = FutureTask(Callable { block() })
    BiliContext.mainHandler().post(task)
    try {
        return task.get()
    } catch (e: ExecutionException) {
        // Rethrows the block's own exception rather than the FutureTask wrapper.
        throw e.cause ?: e
    } catch (e: InterruptedException) {
        throw IllegalStateException(e)
    }
}

fun isMainThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}
