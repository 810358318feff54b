/*
 * Small HTTP helpers used in sequence: openConnection5 builds a configured but not yet connected
 * HttpURLConnection, readStream drains a response body into text, and closeConnection disconnects
 * when the caller is done.
 */
package com.bilibili.suiseiseki

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

object HttpUtils {

    /**
     * Returns null when strRet is empty or when parsing, opening or configuring the URL throws;
     * caching is off and both timeouts default to 3000 ms.
     */
    fun openConnection5(strRet: String, strMethod: String, connectTimeout: Int = 3000, readTimeout: Int = 3000): HttpURLConnection? {

        var conn: HttpURLConnection? = null

        if (strRet.isNotEmpty()) {

            try {

                val url = URL(strRet)
                conn = url.openConnection() as HttpURLConnection
                conn!!.requestMethod = strMethod
                conn!!.connectTimeout = connectTimeout
                conn!!.readTimeout = readTimeout
                conn!!.useCaches = false

            } catch (e: Exception) {
            }

        }

        return conn
    }

    fun closeConnection(conn: HttpURLConnection) {
        try {
            conn.disconnect()
        } catch (e: IOException) {

        }

    }

    fun readStream(inputStream: InputStream): String {
        val sBuffer = StringBuilder()
        try {
            // Every line gets a trailing "\n", so a non-empty body always ends with a newline; on
            // a read error the text read so far is returned.
            inputStream.bufferedReader(Charsets.UTF_8).forEachLine { sBuffer.append(it + "\n") }
        } catch (e: IOException) {
        }
        return sBuffer.toString()
    }
}
