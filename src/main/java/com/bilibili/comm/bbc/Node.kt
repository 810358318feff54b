package com.bilibili.comm.bbc

/**
 * Describes one server endpoint by address, port and heartbeat, compared by value.
 */
data class Node @JvmOverloads constructor(val address: String, val port: Int, val heartbeat: Int)
