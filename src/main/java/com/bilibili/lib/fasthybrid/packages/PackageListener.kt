/*
 * Callback contract for downloading one package. isActive reports whether the caller still wants
 * events. onStart and onError must be implemented, while progress, ready and loaded default to
 * doing nothing.
 */
package com.bilibili.lib.fasthybrid.packages

interface PackageListener {
    /**
     *  返回包下载返回的监听是否还活跃
     */
    fun isActive(): Boolean

    /**
     * 包下载开始
     */
    fun onStart(entry: PackageEntry)

    /**
     * 包下载进度
     */
    fun onProgress(request: PackageEntry, progress: Int) {}

    /**
     * 包就绪
     */
    fun onReady(request: PackageEntry) {}

    /**
     * 包已加载
     */
    fun onLoaded(request: PackageEntry) {}

    /**
     * 包下载失败
     */
    fun onError(entry: PackageEntry, progress: Int, msg: String)
}
