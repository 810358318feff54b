/*
 * Adapts a lookup function, a worker and a version store to the public config value interface: key
 * lookups go to the function, announced version strings go to the worker.
 */
package com.bilibili.lib.blconfig.internal

internal class ConfigValue<T : Any>(
    private val source: (String, T?) -> T?,
    private val worker: ConfigWorker,
    val context: DataVersionStore
) : com.bilibili.lib.blconfig.ConfigValue<T> {

    override val key: String
        get() = context.type.headerName
    override val version: Long
        get() = context.getHeaderVersion()

    override val observeChanges get() = context.getHeaderVersionChanges()

    override fun get(key: String, default: T?) = source.invoke(key, default)

    override fun setValue(version: String?) {
        worker.onVersionChanged(version)
    }
}
