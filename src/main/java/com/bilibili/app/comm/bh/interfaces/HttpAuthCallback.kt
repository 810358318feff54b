/*
 * Contract whose single operation is a parameterless cancel with no result.
 */
package com.bilibili.app.comm.bh.interfaces

interface HttpAuthCallback {
    fun cancel()

}
