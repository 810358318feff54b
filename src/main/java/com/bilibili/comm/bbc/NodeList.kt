/*
 * Wraps a fixed array of nodes for iteration, emptiness checks and printing, with the size read
 * once at construction.
 */
package com.bilibili.comm.bbc

class NodeList(private val nodes: Array<Node>) : Iterable<Node> {

    companion object;

    private val size = nodes.size

    override fun iterator() = nodes.iterator()

    fun isEmpty() = size == 0

    override fun toString(): String {
        return "NodeList(size=$size, nodes=${nodes.contentToString()})"
    }
}
