/*
 * Abstract base whose subclasses must implement a parameterless cancel operation.
 */
package com.bilibili.app.comm.bh.interfaces

abstract class ClientCallback {
    abstract fun cancel()
}
