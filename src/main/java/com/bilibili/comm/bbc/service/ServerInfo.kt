/*
 * One broadcast server entry: host, port, priority, an optional IP list and optional backoff
 * settings.
 */
package com.bilibili.comm.bbc.service

import com.bilibili.comm.bbc.ExponentialBackoff

internal class ServerInfo(@JvmField val domain: String, @JvmField val port: Int, @JvmField val priority: Int, @JvmField val ips: Array<String>?, @JvmField val extra: ExponentialBackoff?)
