/*
 * Holds one table-directory entry's tag, checksum, offset and length.
 */
package com.bilibili.lib.fasthybrid.utils

class TableRecord {
    var tag: String? = null
    var checksum = 0
    var offset = 0
    var length = 0
}
