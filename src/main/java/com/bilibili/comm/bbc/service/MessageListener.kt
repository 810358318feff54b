/*
 * Single-method callback through which an OpMessage is handed over.
 */
package com.bilibili.comm.bbc.service

import com.bilibili.comm.bbc.OpMessage

interface MessageListener {
    fun onMessage(msg: OpMessage)
}
