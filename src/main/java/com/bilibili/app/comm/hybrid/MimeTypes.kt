/*
 * Maps a file extension to a MIME type and a charset. It checks a fixed table first, then the
 * platform MimeTypeMap, and finally the caller's default.
 */
package com.bilibili.app.comm.hybrid

import android.webkit.MimeTypeMap
import java.util.HashMap

internal object MimeTypes {

    private val MIME_TYPES = createMimeMap()

    /**
     * Get mime type and encoding from a file extension
     * @return String[] {mimeType, encoding}
     */
    fun getTypeAndEncoding(ext: String, defaultType: String = "text/plain"): Array<String?> {
        // The lookup is case-sensitive, so "PNG" misses this table and falls through to
        // MimeTypeMap.
        var type = MIME_TYPES[ext]
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
        }
        if (type == null) {
            type = defaultType
        }
        // Only text types get an encoding. For example, "css" gives {"text/css", "UTF-8"} and
        // "png" gives {"image/png", null}.
        return arrayOf(type, if (type.startsWith("text")) "UTF-8" else null)
    }

    private fun createMimeMap(): Map<String, String> {
        val map = HashMap<String, String>(21)
        map["txt"] = "text/plain"
        map["html"] = "text/html"
        map["htm"] = "text/html"
        map["css"] = "text/css"
        map["xml"] = "text/xml"
        map["js"] = "application/javascript"
        map["json"] = "application/json"
        map["svg"] = "image/svg+xml"
        map["gif"] = "image/gif"
        map["jpg"] = "image/jpeg"
        map["jpeg"] = "image/jpeg"
        map["png"] = "image/png"
        map["webp"] = "image/webp"
        map["tif"] = "image/tiff"
        map["tiff"] = "image/tiff"
        map["woff"] = "application/font-woff"
        map["ico"] = "image/x-icon"
        map["mp3"] = "audio/mpeg"
        map["midi"] = "audio/midi"
        map["webm"] = "video/webm"
        map["mp4"] = "video/mp4"
        return map
    }

}
