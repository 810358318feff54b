/*
 * Runs work on the Android main thread through BiliContext.getMainHandler2(), comparing the
 * current looper with the main looper to choose between running inline and posting. The variants
 * differ in whether they run inline when already on the main thread and whether the caller blocks
 * for a result.
 */
package com.bilibili.base

import android.os.Looper
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.FutureTask

object MainThread2 {

@JvmStatic
fun postToMainThread(action: () -> Unit) {
    BiliContext.getMainHandler2().post { action() }
}

@JvmStatic
fun runOnMainThreadOrPost(action: Runnable) {
    if (isMainThread()) {
        action.run()
    } else {
        BiliContext.getMainHandler2().post(action)
    }
}

@JvmStatic
fun runOnMainThreadVoid(action: () -> Unit) {
    if (isMainThread()) {
        action()
    } else {
        BiliContext.getMainHandler2().post { action() }
    }
}

@JvmStatic
fun <T> runOnMainThreadAndWait(block: () -> T): T {
    // On the main thread the block runs directly, since posting and then waiting would block the
    // very thread that must run it.
    if (isMainThread()) {
        return block()
    }
    val task = FutureTask(Callable { block() })
    BiliContext.getMainHandler2().post(task)
    try {
        return task.get()
    } catch (e: ExecutionException) {
        throw e.cause ?: e
    } catch (e: InterruptedException) {
        throw IllegalStateException(e)
    }
}

@JvmStatic
fun isMainThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}

/** Posts the action to the main thread's queue, even from the main thread. */
@JvmStatic
fun runOnMainThread(action: Runnable) {
    BiliContext.getMainHandler2().post(action)
}
}
