/*
 * Checks and requests the location and storage runtime permissions through PermissionHelper, and
 * is callable statically from Java. Each grant method first uses reflection to write its message
 * string id as true into a static SparseBooleanArray held by PermissionHelper. It then requests
 * the permissions and handles the resulting bolts Task on the UI thread. A task that is neither
 * faulted nor cancelled runs the success callback. A cancelled task shows a dialog for location or
 * runs the failure callback for storage, and a faulted task does nothing.
 */
package com.bilibili.bplus.following.help

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.support.annotation.Keep
import android.support.v4.app.Fragment
import android.util.SparseBooleanArray
import app.player.AppLabels
import app.player.R
import bolts.Continuation
import bolts.Task
import com.bilibili.lib.ui.PermissionHelper

@Keep
object FollowingPermissionHelper {

    /**
     * Both the coarse and the fine location permission are spread into a single PermissionHelper
     * call, in both the check and the request.
     */
    val LOCATION_PERMISSION = arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

    val STORAGE_PERMISSIONS = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @JvmStatic
    fun hasLocationPermission(context: Context) : Boolean{
        return PermissionHelper.hasPermissions(context, *LOCATION_PERMISSION)
    }

    @JvmStatic
    fun hasStoregePermission(context: Context) : Boolean{
        return PermissionHelper.hasPermissions(context, *STORAGE_PERMISSIONS)
    }

    @JvmStatic
    fun grantLocationPermission(fragment: Fragment, requestCode: Int , successDo : () -> Unit){
        //动态权限申请
        //hack 通过反射将该说明文案标记为已展示
        try {
            // getDeclaredField finds only a field declared on PermissionHelper itself, and
            // get(null) works only because the field is static; a missing field or a failed cast
            // throws, and the empty catch swallows it.
            val sShownRationaleCodesField = PermissionHelper::class.java.getDeclaredField("e")
            sShownRationaleCodesField.isAccessible = true
            val mMap = sShownRationaleCodesField.get(null) as SparseBooleanArray
            mMap.put(R.string.dialog_msg_following_request_location_permission, true)
        }catch (e : Exception){
        }

        // The rationale id passed here is the same id just put into the map. This request runs
        // even when the reflective step above failed.
        PermissionHelper.requestPermissions(fragment , LOCATION_PERMISSION, requestCode, R.string.dialog_msg_following_request_location_permission)
                .continueWith(Continuation<Void, Void?> { task ->
                    if (!task.isFaulted && !task.isCancelled) {
                        successDo.invoke()
                    } else if(task.isCancelled){
                        // Only a cancelled task reaches this branch. The dialog cannot be
                        // cancelled, so the user must tap its single button; that button's
                        // listener does nothing, and AlertDialog buttons dismiss the dialog
                        // anyway.
                        AlertDialog.Builder(fragment.context)
                                .setMessage(AppLabels.getFormattedLabel(fragment.context, R.string.dialog_msg_following_request_location_permission))
                                .setCancelable(false)
                                .setPositiveButton(fragment.getString(R.string.webview_i_konwn), NoOpClickListener.INSTANCE)
                                .show()
                    }
                    // The continuation's result type is Void?, so it returns null in every branch.
                    null
                }, Task.UI_THREAD_EXECUTOR)
    }

    @JvmStatic
    fun grantStoregePermission(fragment: Fragment, requestCode: Int , successDo : () -> Unit, failedDo :() -> Unit){
        //动态权限申请
        //hack 通过反射将该说明文案标记为已展示
        try {
            val sShownRationaleCodesField = PermissionHelper::class.java.getDeclaredField("e")
            sShownRationaleCodesField.isAccessible = true
            val mMap = sShownRationaleCodesField.get(null) as SparseBooleanArray
            mMap.put(R.string.dialog_msg_request_storage_permissions_for_pictures, true)
            // Unlike the location request, this call sits inside the try, so if the reflective
            // step throws, no request is made and neither callback runs.
            PermissionHelper.requestPermissions(fragment , STORAGE_PERMISSIONS, requestCode, R.string.dialog_msg_request_storage_permissions_for_pictures)
                    .continueWith(Continuation<Void, Void?> { task ->
                        if (!task.isFaulted && !task.isCancelled) {
                            successDo.invoke()
                        } else if(task.isCancelled){
                            failedDo.invoke()
                        }
                        null
                    }, Task.UI_THREAD_EXECUTOR)
        }catch (e : Exception){
        }
    }
}
