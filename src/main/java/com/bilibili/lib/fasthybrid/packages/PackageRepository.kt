package com.bilibili.lib.fasthybrid.packages

/**
 * 包仓库
 */
interface PackageRepository {

    /**
     * 缓存中是否存在指定包
     * @param appId 应用ID
     * @param version 包版本号
     */
    fun findPackage(appId: String, version: String): PackageEntry?

    fun updateSilently(appId: String, version: String, sync: Boolean = false)
}
