package com.bilibili.lib.blkv.internal.kv

import app.player.ByteBufferBase

/**
 * 版本与 freshness
 */
internal class MetaInfo internal constructor(
    /**
     * 写入方式的标识：写整个文件时置为 1.1，原地更新时保持不变。
     */
    var protocol: ProtocolVersion = ProtocolVersion.V1_1, // 4 ~ 8
    /**
     * 新鲜度：高 31 位在写整个文件时递增，低 31 位在原地更新时递增。
     */
    private var freshness: Long,
    var size: Int = 28 // 16 ~ 20
) {
    val isVersioned: Boolean
        get() = protocol != ProtocolVersion.V1_1

    fun isStaleIn(buffer: ByteBufferBase): Boolean {
        // Freshness sits at offset 8; any mismatch means the buffer was rewritten since this meta
        // was last read or written.
        return freshness != buffer.getLongAt(8)
    }

    /**
     * @param pre 上一次的写入量，仅使用 freshness 字段
     */
    fun isFreshnessChanged(pre: MetaInfo): Boolean =
        (freshness and 0x7fff_ffff_0000_0000L) != (pre.freshness and 0x7fff_ffff_0000_0000L)

    /**
     * @param isWriteEntire true for [ProtocolVersion.V1_1].
     */
    fun writeTo(buffer: ByteBufferBase, isWriteEntire: Boolean) {
        // increase freshness:
        buffer.putIntAt(0, 0x42_4C_53_50) // "BLSP"
        // Header layout: magic at 0, version at 4, freshness at 8, size at 16.
        freshness = nextFreshness(freshness, isWriteEntire)
        buffer.putLongAt(8, freshness)
        buffer.putIntAt(16, size)

        // Whole-file writes bump the high half that isFreshnessChanged compares; in-place writes
        // only change the low half.
        if (isWriteEntire) { // Any previous Direct write upgrade to 1.1
            buffer.putIntAt(4, ProtocolVersion.V1_1.ver)
            protocol = ProtocolVersion.V1_1
        } else { // Inplace update do not alter format version
            buffer.putIntAt(4, protocol.ver)
        }
    }

    override fun toString(): String =
        "MetaInfo(protocol=$protocol, freshness: ${(freshness and 0x7fff_ffff_0000_0000L).ushr(32).toString(16)} ${(freshness and 0x7fff_ffffL).toString(16)}, size=$size)"

    companion object {
        /**
         * Header length, also the smallest size readMetaInfo accepts.
         */
        const val SIZE = 28
    }
}
