/*
 * Uploads a bitmap through a lazily created UploadRepository, but only when the app holds
 * PermissionHelper.REQUIRED_PERMISSIONS; otherwise the call does nothing.
 */
package com.mall.ui.ar.util

import android.graphics.Bitmap
import com.bilibili.base.BiliContext
import com.bilibili.lib.ui.PermissionHelper
import com.mall.domain.ar.api.UploadRepository

object ArBitmapUploader {
    private val uploadRepository by lazy { UploadRepository() }

    fun uploadImage(bitmap: Bitmap?) {
        if (PermissionHelper.hasPermissions(BiliContext.application(), PermissionHelper.REQUIRED_PERMISSIONS)) {
            uploadRepository.uploadFrame(bitmap)
        }
    }
}
