/*
 * Parses a UTF-8 JSON AB payload leniently, then wipes the data preferences and writes the parsed
 * bean into them.
 */
package com.bilibili.lib.blconfig.internal

import kotlinx.serialization.json.JSON
import okio.BufferedSource

internal class AbCacheLoader : (BufferedSource, DataVersionStore) -> Unit {
    override fun invoke(source: BufferedSource, context: DataVersionStore) {
        val bean: ABBean = JSON.nonstrict.parse(source.readUtf8())
        // Clearing first drops keys missing from the new payload.
        context.dataSp.edit().clear().let {
            bean.writeTo(it)
            it.apply()
        }
    }
}
