/*
 * Maps mini-app scope strings to UserPermission values and runs the grant flow for them.
 * requestPermission first checks any Android runtime permissions the scope needs. If one is
 * missing, it asks the host activity and waits for the first result under the same request code,
 * then records the outcome in PermissionStore. It then hands off to requestPermissions, which
 * skips inner apps and scopes already held, and otherwise shows the authorize dialog on the main
 * thread.
 */
package com.bilibili.lib.fasthybrid.biz.authorize

import android.support.v4.content.ContextCompat
import android.content.pm.PackageManager
import android.support.v7.app.AppCompatActivity
import android.util.Log

import com.bilibili.base.BiliContext
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.utils.subscribeLogged

object PermissionFactory {

/**
 * An unknown scope aborts the whole call with IllegalArgumentException. Duplicates are kept in
 * input order, and an empty input gives an empty list.
 */
fun parseScopes(scopes: List<String>): List<UserPermission> {
    val allScopes = mutableListOf<UserPermission>()
    scopes.forEach {
        allScopes += when (it) {
            "scope.userLocation" -> UserPermission.UserLocation
            "scope.userInfo" -> UserPermission.UserInfo2
            "scope.writePhotosAlbum" -> UserPermission.WritePhotosAlbum
            "scope.address" -> UserPermission.Address2
            else -> throw IllegalArgumentException("invalid permission request : $it")
        }
    }
    return allScopes
}

fun requestPermission(hybridContext: HybridContext, userPermission: UserPermission, onGranted: () -> Unit, onDenied: () -> Unit, onSystemFail: (Pair<Int, String>) -> Unit) {
    // NoPermission carries an empty array, so all() is true and it falls through to
    // requestPermissions; a null array skips the system check entirely.
    userPermission.systemPermissions?.let {
        val application = BiliContext.application()!!
        val isAllSystemPermGranted = it.all { permission ->
            ContextCompat.checkSelfPermission(application, permission) == PackageManager.PERMISSION_GRANTED
        }
        if (!isAllSystemPermGranted) {
            // The same request code 1289 selects this request's result below. With no host
            // activity, nothing is requested here.
            hybridContext.getHostActivity()?.requestPermissions(it, 1289)
            hybridContext
                    .getOnPermissionResult(1289)
                    .take(1)
                    .subscribeLogged("requestNativePermissions") { result ->
                        if (result.isSuccess()) {
                            // The scope is stored as granted before the call below, so
                            // requestPermissions finds it already held and calls onGranted without
                            // showing a dialog.
                            PermissionStore.grantPermission(hybridContext.getAppInfo().clientID, userPermission)
                            requestPermissions(hybridContext, hybridContext.getAppInfo(), listOf(userPermission), { onGranted() }, { onDenied() })
                        } else {
                            PermissionStore.denyPermission(hybridContext.getAppInfo().clientID, userPermission)
                            Log.w("fastHybrid", "system permission request deny")
                            onSystemFail(502 to "system permission request deny")
                        }
                    }
            return
        }
    }
    requestPermissions(hybridContext, hybridContext.getAppInfo(), listOf(userPermission), { onGranted() }, { onDenied() })
}

fun requestPermissions(hybridContext: HybridContext, appInfo: AppInfo, permissions: List<UserPermission>,
                        onGranted: (UserPermission) -> Unit,
                        onDenied: (UserPermission) -> Unit) {
    // Inner apps get NoPermission granted at once, and nothing is stored for them.
    if (appInfo.isInnerApp()) {
        onGranted(UserPermission.NoPermission)
        return
    }

    val haventPerm = mutableListOf<UserPermission>()
    permissions.forEach {
        if (!PermissionStore.hasPermission(appInfo.clientID, it)) {
            haventPerm.add(it)
        }
    }
    // Example: if two requested scopes are both stored as true, haventPerm stays empty and
    // onGranted runs once with NoPermission rather than once per scope.
    if (haventPerm.isEmpty()) {
        onGranted(UserPermission.NoPermission)
        return
    }
    MainThread2.runOnMainThreadOrPost {
        // The dialog's callbacks receive the permission that was answered. Each answer is
        // persisted before the caller is notified.
        hybridContext.getModal()?.showAuthorizeDialog(appInfo, haventPerm, {
            PermissionStore.grantPermission(appInfo.clientID, it)
            onGranted(it)
        }, {
            PermissionStore.denyPermission(appInfo.clientID, it)
            onDenied(it)
        })
    }
}

/**
 * An empty permission list returns true.
 */
fun isAllGranted(appInfo: AppInfo, permissions: List<UserPermission>): Boolean {
    val needRequestList = mutableListOf<UserPermission>()
    permissions.forEach {
        if (!PermissionStore.hasPermission(appInfo.clientID, it)) {
            needRequestList.add(it)
        }
    }
    return needRequestList.isEmpty()
}

/**
 * Lazy array of the four real scopes. PermissionStore uses it to build the internal-app defaults
 * and in getPermissions.
 */
val ALL_PERMISSION by lazy {
    arrayOf<UserPermission>(
            UserPermission.UserInfo2,
            UserPermission.Address2,
            UserPermission.UserLocation,
            UserPermission.WritePhotosAlbum
    )
}

}
