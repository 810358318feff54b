package com.bilibili.lib.biliid.internal.fingerprint.data.hw

import org.json.JSONObject

/**
 * One network interface that is up: its name, its addresses joined with commas and its MAC.
 * Rendered as a JSON object.
 */
data class NetworkInterfaceInfo(val name: String, val ip: String, val mac: String) {
    override fun toString(): String = JSONObject().apply {
        put("name", name)
        put("ip", ip)
        put("mac", mac)
    }.toString()
}
