/*
 * Orders stack nodes by hit count, ascending, and its cast throws for any other element type.
 */
package com.bilibili.norraria.common.apm.log

import com.bilibili.norraria.common.apm.util.StackTraceTree

class StackDepthComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as StackTraceTree.StackNode).hitCount, (o2 as StackTraceTree.StackNode).hitCount)
    }
}
