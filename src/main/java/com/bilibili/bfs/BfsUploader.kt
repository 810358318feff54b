/*
 * Builds multipart image-upload requests and parses their JSON replies for UploadCall.
 * UploadRequest supplies the bucket, image, directory, access key and watermark options;
 * createRequest puts the access key in the query and the rest in form parts, and parseResponse
 * maps the reply to a BfsResponse. All uploads share one lazily built client.
 */
@file:JvmName("BfsUploader")

package com.bilibili.bfs

import app.player.HttpClientHolder
import com.alibaba.fastjson.JSONObject
import com.bilibili.api.base.util.OkRetroManager
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit
import okhttp3.HttpUrl
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import retrofit2.Call

/**bfs上传方法类*/
private val okHttpClient: OkHttpClient by lazy {
    // The write timeout is 60 seconds against 6 for connect and read, giving the request body more
    // time, and the HTTP cache is disabled.
    HttpClientHolder.newBuilder()
        .writeTimeout(60, TimeUnit.SECONDS)
        .connectTimeout(6, TimeUnit.SECONDS)
        .readTimeout(6, TimeUnit.SECONDS)
        .cache(null)
        .build()
}

/**
 * 获取共享OkHttpClient对象
 */
internal inline fun getHttpClient(): OkHttpClient = okHttpClient

internal inline fun JSONObject.toResponse() = parseResponse()

private fun JSONObject.parseResponse(): BfsResponse {
    // getIntValue yields 0 when code is missing, so such a reply counts as success. For example,
    // code 0 with data.location set gives that location and no message; any other code keeps only
    // the message.
    val code = getIntValue("code")
    if (code != 0) {
        return BfsResponse(code, getString("message"))
    } else {
        return BfsResponse(code, null, getJSONObject("data")?.getString("location"))
    }
}

internal inline fun buildRequest(request: UploadRequest) = createRequest(request)

private fun createRequest(request: UploadRequest): Request {
    return Request.Builder()
        .url(HttpUrl.parse("https://api.upload.example/x/upload/app/image")!!
            .newBuilder().addQueryParameter("access_key", request.accessKeySupplier()).build())
        .post(buildBody(request)).build()
}

private fun buildBody(request: UploadRequest): RequestBody {
    val body = MultipartBody.Builder()
        .setType(MultipartBody.FORM)
        .addFormDataPart("bucket", request.bucket)
        .addFormDataPart("file", "${request.image.hashCode().toString(16)}", request.image)
        .addWatermark(request.watermark)
    request.dir?.run { body.addFormDataPart("dir", this) }
    val multipartBody = body.build()
    // ProgressRequestBody wraps the body only when a listener is set; otherwise the plain
    // multipart body is sent.
    return if (request.progressListener != null)
        ProgressRequestBody(multipartBody, request.progressListener) else multipartBody
}

private fun MultipartBody.Builder.addWatermark(watermark: UploadInfo?): MultipartBody.Builder {
    if (watermark != null) {
        // wm_text is sent only for a non-empty key, wm_scale is skipped when progress is NaN, and
        // zero paddings are left out.
        addFormDataPart("wm_key", watermark.url.orEmpty())
        watermark.key?.run { if (this.isNotEmpty()) addFormDataPart("wm_text", this) }
        val progress = watermark.progress
        if (!java.lang.Float.isNaN(progress)) addFormDataPart("wm_scale", progress.toString())
        if (watermark.partCount != 0) addFormDataPart("wm_padding_x", watermark.partCount.toString())
        if (watermark.partSize != 0) addFormDataPart("wm_padding_y", watermark.partSize.toString())
    }
    return this
}

fun newUploadBuilder(bucket: String) = UploadRequest.Builder(bucket)

@JvmOverloads
fun upload(request: UploadRequest, callbackExecutor: Executor = OkRetroManager.getDispatcher()): Call<BfsResponse> {
    // Returns an unstarted call; nothing is sent until enqueue or execute.
    return UploadCall(request, callbackExecutor)
}
