/*
 * Persists per-app scope decisions in the small-app preferences, as one JSON map of booleans per
 * client ID. Each key is the md5 of the current user ID followed by the scope, so decisions are
 * kept separately per user. loadPermissions fills an in-memory cache the first time each client is
 * used. grant and deny mutate that cached map and then write it back whole. Internal app IDs get
 * an all-true map that is never written to preferences.
 */
package com.bilibili.lib.fasthybrid.biz.authorize

import android.content.SharedPreferences

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.TypeReference
import com.bilibili.base.BiliContext
import com.bilibili.lib.fasthybrid.HybridEnv
import com.bilibili.lib.fasthybrid.biz.authorize.PermissionFactory.ALL_PERMISSION
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.utils.getSmallAppPrefs
import com.bilibili.lib.fasthybrid.utils.md5

internal object PermissionStore {
    private val sp: SharedPreferences by lazy {
        BiliContext.application()!!.getSmallAppPrefs("app_perm")
    }

    private val booleanMapType = object : TypeReference<HashMap<String, Boolean>>() {

    }

    /**
     * Holds each client's map for the life of the object. Later lookups return this same mutable
     * instance, so edits made by grant and deny are seen immediately.
     */
    private val permissionCache = mutableMapOf<String, HashMap<String, Boolean>>()

    fun hasPermission(clientID: String, permission: UserPermission): Boolean {
        // A missing key reads as null and therefore counts as not granted.
        return loadPermissions(clientID)[md5("${PassportManager.getUserId()}${permission.scope}")] == true
    }

    fun denyPermission(clientID: String, permission: UserPermission) {
        if (!HybridEnv.AppIdUtils.isInternalAppId(clientID)) {
            val permMap = loadPermissions(clientID)
            permMap[md5("${PassportManager.getUserId()}${permission.scope}")] = false
            sp.edit().putString(clientID, JSON.toJSONString(permMap)).apply()
        }
    }

    fun grantPermission(clientID: String, permission: UserPermission) {
        if (!HybridEnv.AppIdUtils.isInternalAppId(clientID)) {
            val permMap = loadPermissions(clientID)
            permMap[md5("${PassportManager.getUserId()}${permission.scope}")] = true
            sp.edit().putString(clientID, JSON.toJSONString(permMap)).apply()
        }
    }

    fun getPermissions(clientID: String): Map<UserPermission, Boolean> {
        val permissions = mutableMapOf<UserPermission, Boolean>()
        val permListMap = loadPermissions(clientID)
        for (perm in ALL_PERMISSION) {
            // Scopes with no stored decision are left out, so the result has at most four entries.
            permListMap[md5("${PassportManager.getUserId()}${perm.scope}")]?.let {
                permissions[perm] = it
            }
        }
        return permissions
    }

    private fun loadPermissions(clientID: String): HashMap<String, Boolean> {
        var resultMap = permissionCache[clientID]
        if (resultMap == null) {
            if (HybridEnv.AppIdUtils.isInternalAppId(clientID)) {
                permissionCache[clientID] = ALL_PERMISSION.associateTo(HashMap()) {
                    md5("${PassportManager.getUserId()}${it.scope}") to true
                }
            } else {
                // A client with no saved entry is parsed from an empty JSON object and starts with
                // an empty map.
                permissionCache[clientID] = sp.getString(clientID, "{}")?.let {
                    val newMap: HashMap<String, Boolean> = JSON.parseObject(it, booleanMapType)
                    newMap
                } ?: HashMap()
            }
            resultMap = permissionCache[clientID]
        }
        return resultMap!!
    }
}
