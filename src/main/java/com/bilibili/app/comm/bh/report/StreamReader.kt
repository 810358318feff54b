/*
 * Reads a whole input stream as UTF-8 text on whichever thread calls it, for use as a Bolts
 * background callable.
 */
package com.bilibili.app.comm.bh.report

import android.util.Log
import com.bilibili.commons.io.IoUtils
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.Callable

class StreamReader(private val stream: InputStream) : Callable<String?> {
    override fun call(): String? = readText()

    fun readText(): String? {
        var text: String? = null
        try {
            text = IoUtils.toString(stream, "UTF-8")
        } catch (ex: IOException) {
            Log.e("BiliWebMonitor", "convert input stream to string failed, ${ex.localizedMessage}")
        } finally {
            try {
                stream.close()
            } catch (ignore: IOException) {
            }
        }
        return text
    }
}
