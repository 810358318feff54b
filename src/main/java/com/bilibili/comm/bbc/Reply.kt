/*
 * Holds a reply message, an error, or neither, and counts as successful when no error is set.
 */
package com.bilibili.comm.bbc

class Reply(
    val reply: OpMessage? = null, val error: Throwable? = null
) {
    private val success = error == null

    override fun toString(): String {
        return "Reply(reply=$reply, error=$error)"
    }
}
