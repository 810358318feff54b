/*
 * Lets the user get a square cover image either by taking a photo or by picking one from a
 * gallery, then sends it on to cropping. showImageSourceMenu opens a two-item sheet, and
 * MenuClickListener routes the choice. The camera path runs as a chain on the UI thread: camera
 * permission, a camera probe, storage permission, then a capture intent with request code 3 that
 * writes to MenuCoverHelper's cover path. The gallery path starts the routed picker with a crop
 * config under code 4. cropImage starts a crop under code 5, and the hosting fragment receives the
 * results under these codes.
 */
package com.bilibili.music.app.ui.menus.edit

import android.content.Intent
import android.hardware.Camera
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.support.v4.content.FileProvider
import player.AppResources
import app.player.BoxingCropManager
import app.player.BoxingPicker
import app.player.ToastHelper
import bolts.Continuation
import bolts.Task
import com.bilibili.boxing.model.config.CropConfig
import com.bilibili.boxing.model.config.PickerConfig
import com.bilibili.lib.router.Router
import com.bilibili.lib.ui.PermissionHelper
import app.player.ToastUtils
import com.bilibili.music.app.ui.menus.MenuDetailSheet
import com.bilibili.opd.app.bizcommon.context.PageRouter
import java.io.File
import java.util.Locale

object CoverPicker {
    /**
     * Item ids 0 and 1 are the values MenuClickListener switches on, so the two places must change
     * together; the router's fragment manager is force-unwrapped, so it must exist when the sheet
     * is shown.
     */
    fun showImageSourceMenu(fragment: PageRouter) {
        MenuDetailSheet.Builder()
                .addItem(MenuDetailSheet.MenuItem(0, AppResources.StringRes.music_take_photo, 0))
                .addItem(MenuDetailSheet.MenuItem(1, AppResources.StringRes.music_pick_photo, 0))
                .setListener(MenuClickListener(fragment))
                .show(fragment.fragmentManager!!)
    }

    /**
     * Does nothing when buildCropConfig returns null. A crop launcher already registered on the
     * shared manager is kept, and MenuCropCallback is installed only when none is set.
     */
    fun cropImage(fragment: PageRouter, mediaPath: String) {
        val cropConfig = buildCropConfig(fragment)
        cropConfig?.let {
            if (BoxingCropManager.getInstance().cropLauncher == null) {
                BoxingCropManager.getInstance().setCropLauncher(MenuCropCallback())
            }
            BoxingCropManager.getInstance().startCrop(fragment.activity, fragment, cropConfig, mediaPath, 5)
        }
    }

    class MenuClickListener(private val fragment: PageRouter) : MenuDetailSheet.ItemClickListener {
        /**
         * Any id other than the two menu items is ignored.
         */
        override fun onClick(id: Int) {
            when (id) {
                0 -> requestCameraPermission(fragment)
                1 -> pickFromGallery(fragment)
                else -> {
                }
            }
        }
    }

    // After the camera permission is granted, the storage permission is requested before capturing
    class CameraPermissionContinuation(private val fragment: PageRouter) : Continuation<Void, Any> {
        /**
         * A cancelled or faulted task means camera permission was not granted, so only a toast is
         * shown; if the camera probe fails, the chain stops here.
         */
        override fun then(task: Task<Void>): Any? {
            if (task.isCancelled || task.isFaulted) {
                ToastUtils.showShort(fragment.context, AppResources.StringRes.music_no_take_photo_permission)
            } else {
                if (isCameraAvailable) {
                    PermissionHelper.requestPermissions(fragment.activity, PermissionHelper.STORAGE_PERMISSIONS, 16, AppResources.StringRes.music_request_storage_permissions)
                            .continueWith(Continuation<Void, Any> { task ->
                                if (task.isFaulted || task.isCancelled) {
                                    ToastUtils.showShort(fragment.context, AppResources.StringRes.music_no_storage_permission)
                                } else {
                                    launchCameraIntent(fragment)
                                }
                                null
                            }, Task.UI_THREAD_EXECUTOR)
                }
            }
            return null
        }
    }


    /**
     * The continuation runs on Task.UI_THREAD_EXECUTOR, so it can show toasts and start
     * activities.
     */
    private fun requestCameraPermission(fragment: PageRouter) {
        PermissionHelper.requestPermissions(fragment.activity, PermissionHelper.CAMERA, 17, AppResources.StringRes.music_request_camera)
                .continueWith(CameraPermissionContinuation(fragment), Task.UI_THREAD_EXECUTOR)
    }

    private fun pickFromGallery(fragment: PageRouter) {
        //弹出boxing图库+裁剪框
        val cropConfig = buildCropConfig(fragment)
        cropConfig?.let {
            // The picker activity class is looked up in the global router; if nothing resolves, no
            // picker is shown.
            var imageSelect = Router.getGlobal().get("action://main/picker") as Class<*>?
            imageSelect?.apply {
                BoxingPicker.of(PickerConfig(PickerConfig.Mode.SINGLE_IMG)
                        .setCropConfig(cropConfig))
                        .withIntent(fragment.activity, this)
                        .start(fragment, 4)
            }
        }
    }

    /**
     * Each crop gets a new target file in the external cache named "<current millis>.jpg", with a
     * 1:1 ratio and 300x300 output. It returns null after a toast when the external cache is
     * unavailable.
     */
    private fun buildCropConfig(fragment: PageRouter): CropConfig? {
        val cacheDir = fragment.activity!!.externalCacheDir
        if (cacheDir == null) {
            ToastHelper.showShort(fragment.activity, "存储不可用!")
        } else {
            val uri = Uri.Builder().scheme("file").appendPath(cacheDir.absolutePath)
                    .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis())).build()
            return CropConfig.of(uri).setAspectRatio(1f, 1f).setOutputSize(300, 300)
        }
        return null
    }


    private val isCameraAvailable: Boolean
        get() {
            // Probes the default camera by opening it and always releasing it in finally; an
            // exception or a null from open() counts as unavailable.
            var camera: Camera? = null
            return try {
                camera = Camera.open()
                camera != null
            } catch (e: Exception) {
                false
            } finally {
                camera?.release()
            }
        }

    /**
     * The capture targets the fixed cover path, so each photo replaces the last one. If building
     * the output uri throws, the error is printed and the intent still starts without
     * EXTRA_OUTPUT. Returns true only when the activity starts; returns false when there is no
     * cover path or starting fails.
     */
    private fun launchCameraIntent(fragment: PageRouter): Boolean {
        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val path = MenuCoverHelper.getCoverPath(fragment.activity!!)
        if (path != null) {
            val f = File(path)
            try {
                val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //is Android N or later?
                    FileProvider.getUriForFile(fragment.activity!!,
                            fragment.activity?.packageName + ".fileprovider", f) // generate a content uri for Android N or later
                } else {
                    Uri.fromFile(f) // generate a normal file uri for below Android N
                }
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            } catch (e: Exception) {
                println(e)
            }

            try {
                fragment.startActivityForResult(captureIntent, 3)
                return true
            } catch (e: Exception) {
                println(e)
            }

        }
        return false
    }
}
