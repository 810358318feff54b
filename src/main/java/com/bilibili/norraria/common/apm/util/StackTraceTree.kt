package com.bilibili.norraria.common.apm.util

/**
 * The [StackTraceTree] is designed to help merge common prefixed stack traces. Considering
 * following stack traces:
 * ```
 * A -> B -> C -> D
 * A -> B -> C -> F
 * A -> B -> H
 * A -> G -> H
 * E -> G -> H
 * E -> I
 * ```
 * The object tree is shown below:
 * ```
 *                root(6 hits)
 *                /           \
 *               A(4 hits)     E(2 hits)
 *              /         \
 *         B(3 hits)      G(1 hits)
 *        /          \      \
 *    C(2 hits)      H(1 hits) H(1 hits)
 *   /         \
 * D(1 hits)   F(1 hits)
 *```
 * so after iterating all stack traces, we are left with only one root node and two merged child node.
 * */
class StackTraceTree {
    /**
     * The root is not counted when created. Its hitCount grows only as hits propagate up from
     * descendants.
     */
    val root = StackNode(ROOT_ELEMENT, null, false)

    class StackNode(val element: StackTraceElement, private val parent: StackNode?,
                    countHit: Boolean) {
        var hitCount = 0
            private set
        private val children = mutableListOf<StackNode>()

        init {
            if (countHit) {
                incrementHits()
            }
        }

        // Every hit propagates to the root, so a node's count is never less than the sum of its
        // children's counts.
        fun incrementHits() {
            hitCount++
            parent?.incrementHits()
        }

        fun flatten(): List<StackNode> {
            return mutableListOf<StackNode>().also {
                it.add(this)
                it.addAll(children.flatMap { it.flatten() })
            }
        }

        // Children are matched with StackTraceElement equality, which covers class, method, file
        // and line, using a linear scan. The hit is counted once, on either the existing child or
        // the new one.
        fun getOrAddChild(stackTraceElement: StackTraceElement, countHit: Boolean): StackNode =
                this.children.firstOrNull { it.element == stackTraceElement }
                        ?.also { if (countHit) it.incrementHits() }
                        ?: StackNode(stackTraceElement, this, countHit).also { this.children.add(it) }

        // Nodes below threshold are still printed, but their subtrees are skipped. With threshold
        // 2 in the diagram above, G(1) is printed but its H is not.
        fun dump(sb: StringBuilder, depth: Int, threshold: Int) {
            val indent = " ".repeat(depth)
            sb.append(indent).append(element).append(" ").append(hitCount).append('\n')
            if (hitCount >= threshold) {
                children.forEach { it.dump(sb, depth + 1, threshold) }
            }
        }

    }

    companion object {
        private val ROOT_ELEMENT = StackTraceElement("", "", "", 0)
    }
}
