/*
 * Monitor whose start and destroy calls do nothing; createMonitor returns it when monitoring is
 * disabled.
 */
package com.bilibili.norraria.common.apm

class NoOpApmMonitor : ApmMonitor {
    override fun startAutoMonitor() { }
    override fun destroy() { }
}
