/*
 * Receives results over binder and re-posts each one to a Handler, so a subclass overriding
 * onResult gets it on that handler's thread. It also watches the remote receiver assigned to it
 * and records when that receiver's process dies.
 */
package com.bilibili.comm.bbc.service

import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.annotation.CallSuper
import android.support.annotation.RestrictTo
import android.support.annotation.WorkerThread

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
open class HandlerResultReceiver(private val handler: Handler) : IResultReceiver.Stub(), IBinder.DeathRecipient {
    var receiver: IResultReceiver? = null
        set(newReceiver) {
            field = newReceiver
            // Each assignment registers this object for death notice on the new receiver's binder;
            // linkToDeath throws RemoteException if that binder is already dead.
            receiver?.asBinder()?.linkToDeath(this, 0)
        }
    private var dead = false


    @CallSuper
    override fun binderDied() {
        dead = true
        receiver?.asBinder()?.unlinkToDeath(this, 0)
    }

    // Delivers the result on the handler's thread.
    final override fun send(resultCode: Int, resultData: Bundle?) {
        handler.post { onResult(resultCode, resultData) }
    }

    @WorkerThread
    open fun onResult(resultCode: Int, resultData: Bundle?) {
    }
}
