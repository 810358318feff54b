/*
 * Describes one image upload, created only through its Builder, which gathers the bucket, image
 * body, optional directory and access key supplier and checks the required ones in build. The
 * image comes either from a file, typed from the given MIME type or the file extension, or from a
 * bitmap compressed to JPEG at quality 85 while the body is written.
 */
package com.bilibili.bfs

import android.graphics.Bitmap
import android.webkit.MimeTypeMap
import java.io.EOFException
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.OutputStream
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink

class UploadRequest private constructor(
    val bucket: String,
    val dir: String?,
    val image: RequestBody,
    val accessKeySupplier: () -> String,
    val watermark: UploadInfo?,
    val progressListener: ProgressListener?
) {

    class Builder(private val bucket: String) {

        private var accessKeySupplier: (() -> String)? = null

        private var image: RequestBody? = null

        private var dir: String? = null

        private var watermark: UploadInfo? = null

        private var progressListener: ProgressListener? = null

        fun setAccessKeySupplier(supplier: () -> String): Builder {
            this.accessKeySupplier = supplier
            return this
        }

        @Throws(FileNotFoundException::class)
        fun setImageFile(file: File, mime: String?): Builder {
            if (!file.exists()) {
                throw FileNotFoundException("file ${file.path} is not found")
            }
            // An explicit mime wins; otherwise photo.png, for example, looks up png, and an
            // unknown extension gives a body with no content type.
            val type = mime ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
            image = if (type == null) RequestBody.create(null, file) else RequestBody.create(MediaType.parse(type), file)
            return this
        }

        @Throws(IllegalStateException::class)
        fun setImageBitmap(bitmap: Bitmap): Builder {
            // Recycling is checked only here, not when the body is later measured or written.
            if (bitmap.isRecycled) {
                throw IllegalStateException("recycled bitmap!")
            }
            val mediaType = MediaType.parse("image/jpeg")
            image = object : RequestBody() {
                // -1 until the compressed size has been measured
                private var contentLength = -1L

                override fun contentType(): MediaType? = mediaType

                override fun contentLength(): Long {
                    var length = contentLength
                    // Measuring compresses the whole bitmap into a scratch buffer, caches the size
                    // and discards the bytes, so writeTo compresses it a second time.
                    if (length == -1L) {
                        Buffer().apply {
                            bitmap.writeBitmap(outputStream())
                            length = size()
                            contentLength = length
                            clear()
                        }
                    }
                    return length
                }

                @Throws(IOException::class)
                override fun writeTo(sink: BufferedSink) {
                    try {
                        bitmap.writeBitmap(sink.outputStream())
                    } catch (e: IllegalStateException) {
                        throw EOFException(e.message)
                    }
                }

                fun Bitmap.writeBitmap(out: OutputStream) {
                    compress(Bitmap.CompressFormat.JPEG, 85, out)
                }
            }
            return this
        }

        fun setDir(dir: String): Builder {
            this.dir = dir
            return this
        }

        @Throws(NullPointerException::class)
        fun build(): UploadRequest {
            // Missing required values fail with NullPointerException, and an empty bucket is
            // rejected the same way.
            if (bucket.isEmpty()) {
                throw NullPointerException("No specific bucket!")
            }
            if (image == null) {
                throw NullPointerException("No image!")
            }
            if (accessKeySupplier == null) {
                throw NullPointerException("No access key!")
            }
            return UploadRequest(bucket, dir, image!!, accessKeySupplier!!, watermark, progressListener)
        }
    }
}
