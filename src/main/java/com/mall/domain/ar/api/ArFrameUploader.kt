/*
 * Uploads a camera frame. The bitmap is written to a file, wrapped as a multipart form part named
 * "file", and posted through a lazily created ImageUploadApi. The request is enqueued, so
 * uploadFrame returns before the server answers. A success string is logged and handed to
 * ApmUtils.reportRecFailImage; an error is only logged.
 */
package com.mall.domain.ar.api

import android.graphics.Bitmap
import android.support.annotation.WorkerThread
import app.player.MatrixUtils
import app.player.ServiceFactory
import com.mall.base.context.MallContext
import com.mall.base.net.MallApiCallback
import com.mall.ui.ar.util.ApmUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import tv.danmaku.android.log.BLog

class ArFrameUploader {

    /**
     * Built on the first upload rather than at construction, using the router's sentinel client.
     */
    private val apiService: ImageUploadApi by lazy {
        ServiceFactory.create(
            ImageUploadApi::class.java,
            MallContext.getInstance().createRouter().sentinel
        )
    }

    /**
     * Saves the frame to a file and uploads it as multipart form data.
     */
    @WorkerThread
    fun uploadFrame(bitmap: Bitmap?) {
        if (bitmap == null) {
            return
        }

        val photoFile = MatrixUtils.saveToFile(bitmap)
        // If saveToFile returns null, no request is sent and nothing is logged.
        if (photoFile != null) {
            val requestBodyBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)
            requestBodyBuilder.addFormDataPart(
                "file",
                "android_ar_frame_${System.currentTimeMillis()}.jpg",
                RequestBody.create(MediaType.parse("image/*"), photoFile)
            )
            val requestBody = requestBodyBuilder.build()
            apiService.uploadPhoto(requestBody).enqueue(object :
                MallApiCallback<String>() {
                override fun onSuccess(data: String) {
                    BLog.i("UploadRepository", data)
                    ApmUtils.reportRecFailImage(data)
                }

                override fun onError(t: Throwable) {
                    BLog.i("UploadRepository", t.message)
                }

            })
        }
    }
}
