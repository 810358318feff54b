/*
 * Serializable A/B bean holding a platform tag, a header version, an optional comma-separated
 * whitelist and a list of ABNode entries. writeTo stores each node as JSON under its own name,
 * plus the whitelist under a fixed key. findCondition looks a node up in the in-memory list, while
 * loadCondition re-parses the node stored under that name in the DataVersionStore preferences.
 * Both turn the node into a predicate through createWhiteFunc with the parsed whitelist set.
 */
package com.bilibili.lib.blconfig.internal

import android.content.SharedPreferences
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.JSON
import kotlinx.serialization.serializer

@Serializable
internal class ABBean(
        @SerialName("wl") val whiteList: String? = null,
        @SerialName("p") private val platform: String,
        @SerialName("v") private val headerVer: Long,
        @SerialName("ab_list") val abList: List<ABNode>
) {
    fun writeTo(editor: SharedPreferences.Editor) {
        // Fails with IllegalStateException for any non-android platform before anything is
        // written; the check ignores case, so "Android" passes.
        check(platform.toLowerCase() == "android")

        abList.forEach {
            editor.putString(it.name, JSON.nonstrict.stringify(ABNode::class.serializer(), it))
        }
        // A null whitelist is passed straight to putString, which on SharedPreferences acts as
        // removing the key.
        editor.putString("__global_white_list__", whiteList)
    }

    @Transient
    private val lazyMap: HashMap<String, ABNode> by lazy {
        val abNodes = abList
        val map = HashMap<String, ABNode>(abNodes.size)
        abNodes.forEach {
            map[it.name] = it
        }
        map
    }

    @Transient
    private val lazyWhite: Set<String> by lazy {
        // A null whitelist gives an empty set; split does not trim, so "a, b" yields "a" and " b".
        whiteList?.split(',')?.toHashSet() ?: emptySet<String>()
    }

    fun findCondition(name: String): (() -> Boolean)? {
        return lazyMap[name]?.createWhiteFunc(lazyWhite)
    }

    fun loadCondition(name: String, context: DataVersionStore): (() -> Boolean)? {
        // Yields null when nothing is stored under the name or the stored JSON fails to parse; a
        // parse failure is logged.
        return context.dataSp.getString(name, null)?.let {
            try {
                JSON.nonstrict.parse(ABNode::class.serializer(), it)
            } catch (e: Exception) {
                log.error(e, "Unexpected")
                null
            }
        }?.createWhiteFunc(lazyWhite)
    }

    /**
     * Compares the four serialized fields only; the lazy caches are left out.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ABBean) return false

        if (whiteList != other.whiteList) return false
        if (platform != other.platform) return false
        if (headerVer != other.headerVer) return false
        if (abList != other.abList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = whiteList?.hashCode() ?: 0
        result = 31 * result + platform.hashCode()
        result = 31 * result + headerVer.hashCode()
        result = 31 * result + abList.hashCode()
        return result
    }

    override fun toString(): String {
        return "ABBean(whiteList=$whiteList, platform=$platform, headerVer=$headerVer, abList=$abList)"
    }
}
