/*
 * Holds an operation status code with content text that defaults to empty, and prints both for
 * logging.
 */
package com.bilibili.norraria.videoliveplayer.ui.roomv3.operation

class OperationMessage(val status: Int, val content: String = ""){
    companion object {}

    override fun toString(): String {
        return "status:$status, content:$content"
    }
}
