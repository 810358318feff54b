/*
 * Exception tagged with an integer type whose message is msg unchanged.
 */
package com.bilibili.lib.fasthybrid.packages.exceptions

class PackageLoadException(val type: Int ,val msg: String?): Exception(msg) {
}
