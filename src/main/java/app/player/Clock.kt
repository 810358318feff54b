/*
 * Standalone helpers for building URLs, reading time and sizing HTTP requests; none of them share
 * state. buildUrl and buildHttpUrl use the port only to pick the scheme through schemeFor.
 */
package app.player

import android.net.Uri
import java.util.Date
import okhttp3.HttpUrl
import okhttp3.Request

fun Boolean.toInt() = if (this) 1 else 0

/**
 * Every port except 80 maps to https, so 8080 gives "https".
 */
fun schemeFor(port: Int) = when (port) {
    80 -> "http"
    443 -> "https"
    else -> "https"
}

fun Date?.toMillis(): Long = this?.time ?: 0L

fun buildUrl(host: String, port: Int, fullMethodName: String): String {
    return Uri.Builder().scheme(schemeFor(port)).authority(host).path(fullMethodName).build().toString()
}
fun buildUri(scheme: String, host: String, path: String): String {
    return Uri.Builder().scheme(scheme).authority(host).path(path).build().toString()
}



fun Int.isErrorStatus(): Boolean = this !in 200..399

fun buildHttpUrl(host: String, port: Int, method: String): HttpUrl {
    return HttpUrl.Builder().scheme(schemeFor(port)).host(host).addPathSegments(method).build()
}

fun currentTimeMillis(): Long = System.currentTimeMillis()
/**
 * Gives a rough size: method name length plus URL length plus header bytes, or 0 if anything
 * throws.
 */
fun Request.estimateSize(): Long {
    return try {
        val code = this.method().length
        val line = this.url().url().toString().length
        val len = this.headers().byteCount()
        (line + code + len).toLong()
    } catch (t: Throwable) {
        0L
    }
}
