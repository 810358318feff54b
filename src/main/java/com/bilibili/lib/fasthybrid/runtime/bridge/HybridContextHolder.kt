/*
 * Declares an optional hybrid context and callback id, object or text responses, context-scoped
 * blocks and release.
 */
package com.bilibili.lib.fasthybrid.runtime.bridge

import com.bilibili.lib.fasthybrid.container.HybridContext

interface HybridContextHolder {
    val hybridContext: HybridContext?

    val callbackId: String

    fun release()

    fun respond(any: Any)

    fun respondText(text: String)

    fun runWithContext(block: (HybridContext?) -> Unit)
}
