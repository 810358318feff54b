/*
 * Holds one file's stat result, filled by AbsFile, and @Keep preserves it from shrinking since the
 * native stats call returns this type.
 */
package com.bilibili.lib.fasthybrid.files

import android.support.annotation.Keep

@Keep
data class Stats(
    /*
    * 文件权限和类型位掩码。
    */
    var mode: Int = 0,
    /*
    * 文件字节大小。
    */
    var size: Long = 0,
    /*
    * 上次访问时间戳。
    */
    var lastAccessedTime: Long = 0,
    /*
    * 上次修改时间戳。
    */
    var lastModifiedTime: Long = 0,
    /*
    * 创建时间戳。
    */
    var createTime: Long = 0,
    /*
    * 路径指向的文件是否为目录。
    */
    var isDirectory: Boolean = false,
    /*
    * 路径指向的文件是否为普通文件。
    */
    var isFile: Boolean = false,
    /*
    * 相对路径。
    */
    var relativePath: String = ""
)
