/*
 * Reads and writes the header at the start of the buffer: magic at 0, protocol at 4, freshness at
 * 8 and size at 16. A header whose magic, version or size check fails reads as null.
 */
package com.bilibili.lib.blkv.internal.kv

import app.player.ByteBufferBase

internal fun ByteBufferBase.readMetaInfo(): MetaInfo? {
    val magic = getIntAt(0)
    val ver = ProtocolVersion.fromVersion(getIntAt(4))
    val freshness = getLongAt(8)
    val size = getIntAt(16)
    return if (magic == 0x42_4C_53_50 && ver != null && size >= 28) {
        MetaInfo(ver, freshness, size)
    } else {
        null
    }
}

internal fun ByteBufferBase.createMetaInfo(): MetaInfo {
    // Freshness grows from whatever is stored at offset 8, so a reader holding the old header sees
    // it as stale.
    val freshness = nextFreshness(getLongAt(8), true)
    putIntAt(0, 0x42_4C_53_50) // "BLSP"
    putIntAt(4, ProtocolVersion.V1_1.ver)
    putLongAt(8, freshness)
    putIntAt(16, MetaInfo.SIZE)
    return MetaInfo(freshness = freshness)
}

internal fun nextFreshness(old: Long, isWriteEntire: Boolean): Long {
    return if (isWriteEntire) { // use freshnessHi
        // For example, 0x1_0000_0005 becomes 0x3_0000_0000: the high part gains 2 and the low part
        // is cleared.
        old + 0x2_0000_0000L and 0x7fff_ffff_0000_0000L
    } else { // use freshnessLo
        ((old + 2L) and 0x7fff_ffff_7fff_ffffL)
            .let { if ((it and 0x7fff_ffffL) == 0L) it + 1L else it } // Avoid a zero low part
    }
}
