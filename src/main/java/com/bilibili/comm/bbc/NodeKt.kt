/*
 * Turns a Node into a socket address; InetSocketAddress tries to resolve the host name.
 */
package com.bilibili.comm.bbc

import java.net.InetSocketAddress

internal fun Node.toInetSocketAddress(): InetSocketAddress {
    return InetSocketAddress(address, port)
}
