package com.bilibili.lib.blconfig.internal

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class ABNode(
        @SerialName("n") val name: String,
        @SerialName("tree") val tree: DecisionTree,
        //comma-seperated list
        @SerialName("wl") val whitelist: String? = null,
        @SerialName("black_tree") val blackTree: List<DecisionTree>? = null) {

    /**
     * Create a function that checks whether the current node is whitelisted
     */
    fun createWhiteFunc(globalWhite: Set<String>): () -> Boolean {
        return WhiteChecker(this, blackTree?.map(DecisionTree::evaluate) ?: emptyList(), globalWhite)
    }

    private class WhiteChecker(
            private val node: ABNode,
            private val children: List<() -> Boolean>,
            private val globalWhite: Set<String>
    ) : () -> Boolean {

        private val childrenWhite: () -> Boolean = {
            children.any{ it() }
        }

        /**
         * Computed once when the checker is built, so a later uid change is not seen. No uid means
         * not whitelisted, and a whitelist entry must equal the uid string exactly.
         */
        private val selfWhite: Boolean = BlConfigSettings.uid?.let { uid ->
            uid.toString().let {
                globalWhite.contains(it) || (node.whitelist?.split(',')?.contains(it) ?: false)
            }
        } ?: false

        /**
         * Lazy, so the node's own tree is built only when it is needed.
         */
        private val whiteFunc: () -> Boolean by lazy { node.tree.evaluate() }

        override operator fun invoke(): Boolean {
            return evaluate()
        }

        /**
         * Any matching child excludes this node; otherwise the node matches if the user is
         * whitelisted or the decision tree of this node matches.
         */
        fun evaluate(): Boolean {
            return try {
                // Black trees are checked first, so a match there excludes even a whitelisted
                // user.
                !childrenWhite() && (selfWhite || whiteFunc())
            } catch (e: RuntimeException) {
                log.error(e, "Illegal")
                //a failed evaluation counts as not matched.
                false
            }
        }

    }
}
