/*
 * Uploads an image file as a multipart form POST on the calling worker thread and returns the
 * image URL, caching results by the file's MD5 so repeat uploads of the same file skip the
 * network. The hash is computed first, and a hash failure is only reported, so the upload still
 * goes ahead without caching. A non-2xx response, or a body with a null or empty URL, throws.
 * Protocol-relative URLs get an https scheme before they are cached and returned.
 */
package com.bilibili.lib.fasthybrid.utils

import android.support.annotation.WorkerThread
import android.text.TextUtils
import app.player.ErrorReporter2
import com.bilibili.commons.io.FileUtils
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object ImageUploader2 {

    /**
     * Maps a file MD5 to its uploaded URL. It is a concurrent map because uploadImage can run on
     * several worker threads at once.
     */
    private val urlCache: MutableMap<String, String> = ConcurrentHashMap()

    @WorkerThread
    fun uploadImage(file: File, clientId: String, uploadName: String = ""): String {
        var uploadKey = ""
        try {
            uploadKey = file.fileMd5()
            var imgUrl = urlCache[uploadKey]
            if (null != imgUrl) {
                return imgUrl
            }

        } catch (e: Exception) {
            // uploadKey stays empty here, which later stops the result from being cached.
            ErrorReporter2.report(e)
        }
        var multipartBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
        val ext = FileUtils.getExtension(file.name)
        multipartBody.addFormDataPart(
            "file",
            if (uploadName.isEmpty()) "android_smallapp_" + System.currentTimeMillis() + "." + ext.orEmpty().toLowerCase() else uploadName,
            RequestBody.create(MediaType.parse("image/*"), file)
        )

        var requestBody = multipartBody.build();

        var response =
            SmallAppReporter.createService(PhotoService::class.java, clientId)
                .uploadPhoto(requestBody).execute()
        if (!response.isSuccessful) {
            throw HttpException(response)
        }
        var result = response.body()
        var imgUrl = result?.data ?: throw ResponseInvalidException("null response body or data")
        if (TextUtils.isEmpty(imgUrl)) {
            throw ResponseInvalidException("null response imgUrl")
        }
        imgUrl = if (imgUrl.startsWith("//")) "https:$imgUrl" else imgUrl
        if (!TextUtils.isEmpty(uploadKey)) {
            urlCache[uploadKey] = imgUrl
        }
        return imgUrl
    }


}
