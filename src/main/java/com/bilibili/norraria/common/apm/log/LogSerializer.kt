/*
 * Builds a block report map. Each sampled stack is filtered and inserted outermost frame first
 * into a tree, so samples that share callers share a path. The node with the highest hit count
 * outside system packages is then dumped with a limit tied to the number of samples.
 */
package com.bilibili.norraria.common.apm.log

import com.bilibili.norraria.common.apm.util.ApmUtils
import com.bilibili.norraria.common.apm.util.StackTraceTree

/**
 * Merges the sampled call stacks of a block into a tree and reports the
 * most frequently hit non-system frame.
 */
class LogSerializer(blockLog: BlockLog, private val callStackLogs: List<CallStackLog>) {
    private val blockDurationMillis = blockLog.blockDurationMillis()

    fun buildReport(): MutableMap<String, Any>? {
        val tree = StackTraceTree()
        callStackLogs.asSequence().map {
            it.stackTrace
        }.map {
            ApmUtils.filterStackTrace(it)
        }.forEach {
            var parent = tree.root
            // Walks from the last index (outermost caller) down to index 0 (innermost frame),
            // passing true only for index 0.
            for (i in it.size - 1 downTo 0) {
                parent = parent.getOrAddChild(it[i], i == 0)
            }
        }
        val hotNodes = tree.root.flatten().asSequence()
            .filter { it.element.className.isNotEmpty() }
            .filter {
                !ApmUtils.isSystemPackage(it.element.className)
            }.toList()
        // Returns null when no node has a non-empty, non-system class name.
        if (hotNodes.isEmpty()) {
            return null
        }
        // The sort is ascending by hit count, so last() picks the highest.
        val topHotNode = hotNodes.asSequence()
            .sortedWith(StackDepthComparator<StackTraceTree.StackNode>())
            .last()


        val stackCount = callStackLogs.size
        val builder = StringBuilder()
        // The last argument is a tenth of the sample count, rounded, so 25 samples give 3 because
        // 2.5 rounds up.
        topHotNode.dump(builder, 0, Math.round(stackCount / 10.0f))

        return HashMap<String, Any>().apply {
            put("log_type", "block")
            put("block_duration", blockDurationMillis)
            put("stack_count", stackCount)
            put("key_stack", builder.toString())
            // The interval is a fixed constant, not measured from the samples.
            put("stack_interval", 16L)
        }
    }
}
