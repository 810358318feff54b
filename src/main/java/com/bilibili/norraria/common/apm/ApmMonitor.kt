/*
 * Contract for a monitor: start automatic monitoring, then release it with destroy.
 */
package com.bilibili.norraria.common.apm

interface ApmMonitor {
    fun startAutoMonitor()
    fun destroy()
}
