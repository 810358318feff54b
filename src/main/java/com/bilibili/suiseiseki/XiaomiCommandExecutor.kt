/*
 * Maps two string commands to HTTP calls against a device's base URL: a session check, and an app
 * push that uploads a file and then starts the app. Every request runs as a task posted to
 * HandlerFactory.handler(3), and outcomes are delivered through handler(0) to the success or
 * failed callbacks. A successful upload schedules a start-app request 3 seconds later. Unknown
 * commands fail at once with the Int 2.
 */
package com.bilibili.suiseiseki

import android.net.Uri

import app.player.ErrorReporter2
import app.player.HandlerFactory

import java.io.DataOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection

import org.json.JSONObject

class XiaomiCommandExecutor : CommandExecutor {

    override fun execute(command: String
                         , params: String
                         , device: DeviceInfo, success: ((Any) -> Unit)?
                         , failed: ((Any) -> Unit)?) {
        // Unknown commands call failed synchronously on the calling thread, while both known
        // commands return at once and report later from handler 0.
        when(command) {
            "cmd_get_xiaomi_session" -> checkSession(device, success, failed)
            "cmd_push_xiaomi_app" -> pushApp(params, device,  success, failed)
            else -> failed?.invoke(2)
        }
    }

    /**
     * Uploads the file described by [json] to the device as multipart form data,
     * then asks the device to start the app by its package name.
     */
    private fun pushApp(json: String, device: DeviceInfo, onSuccess: ((Any) -> Unit)?, onError: ((Any) -> Unit)?) {

        // handler 3 runs the network work, handler 0 delivers the callbacks
        HandlerFactory.handler(3).post {

            try {

                // A malformed json string throws here and reaches the outer catch; optString turns
                // missing keys into empty strings instead of throwing.
                val info = JSONObject(json)
                val fileName = info.optString("fileName")
                val filePath = info.optString("filePath")
                val session = info.optString("session")
                val packageName = info.optString("packageName")

                val targetUrl = device.url + "/phoneAppInstallV2?session=$session"

                // If openConnection5 returns null, the task ends without calling either callback.
                var connection: HttpURLConnection? = HttpUtils.openConnection5(targetUrl, "POST", 15000, 10000) ?: return@post

                try {

                    connection!!.doInput = true
                    connection!!.doOutput = true
                    // A chunk length of 0 selects the default chunk size, so the body streams
                    // without a known Content-Length.
                    connection!!.setChunkedStreamingMode(0)
                    connection!!.setRequestProperty("Connection", "Keep-Alive")
                    connection!!.setRequestProperty("Accept", "text/*")

                    val encodedFilename = Uri.encode(fileName)

                    connection!!.addRequestProperty("FileName", encodedFilename)
                    connection!!.setRequestProperty("Content-Type", "multipart/form-data; boundary=--------httpPostFromPhone")

                    val file = File(filePath)

                    // This check runs after the connection is configured but before anything is
                    // written; the finally block still disconnects it.
                    if (!file.exists()) {
                        HandlerFactory.handler(0).post { onError?.invoke("Error: File is not exists") }
                        return@post
                    }

                    // The multipart body is written by hand: the opening boundary, a part header
                    // carrying the URI-encoded file name, a blank line, the raw file bytes, then
                    // the closing boundary ending in "--". Each boundary line adds two leading
                    // dashes to the boundary declared in Content-Type.
                    DataOutputStream(connection!!.outputStream).use { out ->
                        out.writeBytes("----------httpPostFromPhone\r\n")
                        out.writeBytes("Content-Disposition: form-data;name=\"Filedata\"; filename=\"")
                        out.writeBytes(encodedFilename)
                        out.writeBytes("\"\r\n")
                        out.writeBytes("\r\n")
                        FileInputStream(file).use { `in` ->
                            val buffer = ByteArray(8192)
                            var readed: Long = 0
                            var len = 0

                            len = `in`.read(buffer)
                            while (len >= 0) {
                                out.write(buffer, 0, len)
                                readed += len.toLong()
                                len = `in`.read(buffer)
                            }
                        }
                        out.writeBytes("\r\n")
                        out.writeBytes("----------httpPostFromPhone--\r\n")
                        out.flush()
                    }

                    // Reading responseCode completes the request. Any status, including an error
                    // status, goes to onSuccess as a string such as "200".
                    val code = connection!!.responseCode.toString()

                    HandlerFactory.handler(0).post {
                        onSuccess?.invoke(code)
                        // The start request is scheduled only after onSuccess has run. It waits
                        // 3000 ms on handler 0 and then moves its own network work to handler 3.
                        HandlerFactory.handler(0)
                                .postDelayed({ startAppByPackage(device, packageName) }, 3000)
                    }

                } catch (e: Exception) {
                    // Failures after the connection is opened, such as write or response errors,
                    // report the URL and the exception; the finally block still disconnects.
                    HandlerFactory.handler(0).post { onError?.invoke("Error: $targetUrl + $e") }
                } finally {
                    HttpUtils.closeConnection(connection!!)
                }

            } catch (e: Exception) {
                // Reached for errors before a connection exists, such as invalid json.
                HandlerFactory.handler(0).post { onError?.invoke("安装失败") }
            }
        }
    }

    /**
     * This call returns no result to any caller: a non-200 status ends silently, and network or
     * parsing exceptions go to ErrorReporter2.
     */
    private fun startAppByPackage(info: DeviceInfo, packageName: String) {

        HandlerFactory.handler(3).post {

            val connection = HttpUtils.openConnection5(
                    info.url + "controller?action=startapp&&type=packagename&packagename=" + packageName,
                    "GET"
            )

            if (connection != null) {

                try {

                    connection!!.connect()

                    if (connection!!.responseCode != 200) {
                        return@post
                    }

                    val inputStream = connection!!.inputStream
                    val response = HttpUtils.readStream(inputStream)
                    val jsonResponse = JSONObject(response)
                    // getString throws when status or msg is missing, and that exception goes to
                    // ErrorReporter2.
                    val status = jsonResponse.getString("status")
                    val statusDesc = jsonResponse.getString("msg")

                    if (status == "0") {

                        if (statusDesc == "success") {

                            return@post
                        }
                    }

                } catch (e: Exception) {
                    ErrorReporter2.report(e)
                } finally {
                    HttpUtils.closeConnection(connection!!)
                }
            }
        }
    }

    private fun checkSession(info: DeviceInfo, onSuccess: ((Any) -> Unit)?, onError: ((Any) -> Unit)?) {

        HandlerFactory.handler(3).post {

            // The query sends the literal text "null" as the session value.
            val targetUrl = info.url + "/phoneAppInstallV2?query=checkSessionId&session=null"

            val connection = HttpUtils.openConnection5(targetUrl, "GET")

            // A null connection ends the task without calling either callback.
            if (connection != null) {

                try {
                    connection!!.connect()

                    val responseCode = connection!!.responseCode
                    val contentLength = connection!!.contentLength

                    // Only Content-Length is checked, never the body. A length above 19 counts as
                    // failure; otherwise the length itself, as a string, is the success value. For
                    // example, a length of 12 gives "12", and a missing header (contentLength
                    // returns -1) succeeds with "-1".
                    if (contentLength > 19) {
                        HandlerFactory.handler(0)
                                .post { onError?.invoke("Error: code $responseCode  content length $contentLength") }
                        return@post
                    }

                    val result = contentLength.toString()

                    HandlerFactory.handler(0).post { onSuccess?.invoke(result) }

                } catch (e: Exception) {
                    HandlerFactory.handler(0).post { onError?.invoke("Error: $targetUrl + $e") }
                } finally {
                    // No !! is needed here because this block sits inside the null check.
                    HttpUtils.closeConnection(connection)
                }
            }
        }
    }
}
