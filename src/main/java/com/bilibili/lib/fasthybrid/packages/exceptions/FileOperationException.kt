/*
 * Exception for failed file operations that carries one of the numeric codes below, an optional
 * cause, and a package entry that can be attached after construction because it is a var.
 */
package com.bilibili.lib.fasthybrid.packages.exceptions

import com.bilibili.lib.fasthybrid.packages.PackageEntry

/**
 * The message puts msg and the cause's message on two lines, and Kotlin prints a null part as
 * "null", so with neither given it reads "null\nnull".
 */
class FileOperationException(val code: Int,
                             val msg: String? = null,
                             val t: Throwable? = null,
                             var packageEntry: PackageEntry? = null
) : Exception("$msg\n${t?.message}", t) {

    companion object {
        @JvmStatic
        val SYMLINK_ERROR = 101 // 安装时文件复制发生软连接错误
        @JvmStatic
        val FILE_CREATE_ERROR = 102 // 安装时文件创建失败
        @JvmStatic
        val FILE_READ_ERROR = 103 // 任意操作文件时读失败（Copy读、file read是操作文件失败）
        @JvmStatic
        val FILE_NOT_EXISTS = 104 // 文件不存在（文件使用时没有找到文件）
        @JvmStatic
        val FILE_NOT_JSON = 105 // JSON文件解析了，但是却不是JSON
        @JvmStatic
        val FILE_NOT_MATCH_BIZ_LOGIC = 106 // 校验出文件不符合业务逻辑
    }

}
