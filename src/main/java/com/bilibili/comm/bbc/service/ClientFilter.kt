package com.bilibili.comm.bbc.service

/**
 * Keeps the receivers of an op other than the given client.
 */
internal class ClientFilter(private val client: IResultReceiver) : (Any?) -> Boolean {
    override fun invoke(receiver: Any?): Boolean = receiver !== client
}
