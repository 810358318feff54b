package com.bilibili.lib.blconfig.internal

import okhttp3.Response
import okhttp3.ResponseBody
import okio.BufferedSource
import okio.Okio
import java.io.File
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * The first entry of a zip file.
 */
internal fun openZipSource(file: File): BufferedSource {
    val input = ZipInputStream(file.inputStream())
    try {
        if (input.nextEntry == null) {
            throw IOException("No entry")
        }
    } catch (e: Throwable) {
        input.close()
        throw e
    }
    return Okio.buffer(Okio.source(input))
}

/**
 * The body of a zipped response, read as its first entry.
 */
internal fun Response.unzipBody(): ResponseBody = ResponseBodyWrapper(body()!!)
