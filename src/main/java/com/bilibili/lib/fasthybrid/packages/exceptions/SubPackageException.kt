/*
 * Same message scheme as FileOperationException: code, optional cause, no package entry.
 */
package com.bilibili.lib.fasthybrid.packages.exceptions

class SubPackageException(val code: Int,
                          val msg: String? = null,
                          val t: Throwable? = null): Exception("$msg\n${t?.message}", t) {
}
