/*
 * Sends fingerprint data to the server and returns the buvid the server assigns. postFingerprint
 * turns key and ciphered into a JSON body and queues a FingerprintPostTask on handler. That task
 * calls fetchBuvidServer, which blocks on the HTTP call and lets API, parse and IO exceptions
 * reach the task, where retries are scheduled on the same handler.
 */
package com.bilibili.lib.biliid.internal.fingerprint.sync.http

import android.os.Handler
import android.support.annotation.WorkerThread
import com.bilibili.api.BiliApiException
import com.bilibili.okretro.BiliApiParseException
import com.bilibili.okretro.ServiceFactory
import app.player.HandlerFactory
import app.player.ResponseHelper
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.IOException

internal object FingerprintHttpClient {
    /**
     * Shared with FingerprintPostTask, which re-posts itself here for delayed retries.
     */
    val handler: Handler = HandlerFactory.create(2)

    @Throws(BiliApiException::class, BiliApiParseException::class, IOException::class)
    fun fetchBuvidServer(
        accessKey: String?,
        fpJson: String
    ): String? {
        return requestBuvidServer(accessKey, fpJson)
    }

    @WorkerThread
    fun postFingerprint(
        accessKey: String?,
        key: String,
        ciphered: String,
        cb: (String) -> Unit
    ) {
        val jsonBody = PostBodyModel(key, ciphered).toJsonString()
        // Returns at once; the request and the callback run later on the handler's thread.
        handler.post(FingerprintPostTask(accessKey, jsonBody, cb))
    }

    @Throws(BiliApiException::class, BiliApiParseException::class, IOException::class)
    private fun requestBuvidServer(
        accessKey: String?,
        fpJson: String
    ): String? {
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            fpJson
        )
        val api = ServiceFactory.create(FingerprintApi::class.java)
        // execute() blocks the calling thread until the response arrives.
        val rsp = ResponseHelper.getGeneralBody(api.fingerprint(accessKey, body).execute())
        // Null when rsp is null or carries no bili_deviceId.
        return rsp?.buvidServer
    }
}
