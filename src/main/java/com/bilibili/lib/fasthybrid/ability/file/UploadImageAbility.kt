/*
 * Uploads a local image for the "internal.uploadImage" bridge call and reports the resulting URL
 * asynchronously through invoker.onCallEnd, so invokeSync returns null on every path. invokeSync
 * checks the arguments on the calling thread and maps imgUrl to a real file through
 * PackageFileManager. An Rx Single on the io scheduler then picks an extension, downsamples and
 * re-encodes the image into the cache directory when it exceeds maxSize, and uploads the result
 * with ImageUploader. Results and errors arrive on the main thread, and each subscription is kept
 * so release can cancel pending work.
 */
package com.bilibili.lib.fasthybrid.ability.file

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.player.ErrorReporter2
import com.facebook.imageformat.ImageFormatChecker as ImageFormatDetector
import com.bilibili.base.BiliContext
import com.bilibili.commons.io.FileUtils
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.ImageUploader2 as ImageUploader
import com.bilibili.lib.fasthybrid.utils.addSubscription
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import rx.Single
import rx.android.schedulers.AndroidSchedulers
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID

class UploadImageAbility internal constructor(private val appInfo: AppInfo, private val fs: PackageFileManager) : HybridAbility {

    override fun getMethodNames(): Array<String> = arrayOf("internal.uploadImage")

    private val subscriptions = CompositeSubscription()

    private var enabledFlag = false

    override fun isEnabled(): Boolean = enabledFlag

    override fun invokeSync(methodName: String, argsJson: String?, callbackId: String?, invoker: CallMonitor): String? {
        val json = BridgeArgs.parseJsonArg(methodName, argsJson, callbackId, invoker) ?: return null
        val imgUrl = BridgeArgs.readFastJsonParam(json, "imgUrl", "", methodName, callbackId, invoker) ?: return null
        // A missing or non-numeric maxSize becomes -1.0, which turns off shrinking at the scale
        // check.
        val maxSize = try {
            json.getDouble("maxSize")
        } catch (ignored: Exception) {
            -1.0
        }
        val realImgUrl: String
        try {
            // Any imgUrl starting with "http", including https, is refused. This case and an
            // unresolved file both end as a missing imgUrl parameter error.
            if (imgUrl.startsWith("http")) {
                throw IllegalArgumentException("can not upload network image");
            } else {
                realImgUrl = fs.resolveExistingFile(imgUrl) ?: throw IllegalArgumentException("empty image")
            }
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            invoker.onCallEnd(BridgeArgs.missingParamsResult(methodName, "imgUrl"), callbackId)
            return null
        }
        Single.fromCallable {
            val file = File(realImgUrl)
            var ext = FileUtils.getExtension(realImgUrl)
            if (ext.isNullOrEmpty()) {
                try {
                    // When the path has no extension, the file's contents choose one. jpg is used
                    // if the detected format has no extension or if detection throws.
                    ext = FileInputStream(file).use { ImageFormatDetector.getImageFormat(it).fileExtension } ?: "jpg"
                } catch (e: Exception) {
                    BLog.w("fastHybrid", "can not get image file extension: " + e.message)
                    ext = "jpg"
                }

            }
            // A random UUID names both the cached scaled file and the uploaded file, so separate
            // calls get distinct names in cacheDir.
            val filename = UUID.randomUUID().toString() + "." + ext
            // maxSize is given in megabytes; a ratio above 1 means the file must be shrunk
            val scale = if (maxSize <= 0) 1.0 else file.length() / (maxSize * 1024 * 1024)
            // Example: an 8 MB file with maxSize 2 gives scale 4 and factor 2. The image is then
            // decoded with inSampleSize 2 and scaled to half its width and height, which is a
            // quarter of the pixels. GIF files are uploaded unchanged whatever their size.
            if (scale > 1 && !ext.equals("gif", ignoreCase = true)) {
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeFile(realImgUrl, options)
                val width = options.outWidth
                val height = options.outHeight
                val factor = Math.sqrt(scale.toDouble())
                val sampleOptions = BitmapFactory.Options()
                // inSampleSize only coarsens the decode to save memory, and Android rounds it down
                // to a power of two. createScaledBitmap then sets the exact target size, which is
                // computed from the bounds-only decode above.
                sampleOptions.inSampleSize = Math.floor(factor).toInt()
                val raw = BitmapFactory.decodeFile(realImgUrl, sampleOptions)
                val scaledBitmap = Bitmap.createScaledBitmap(raw, (width / factor).toInt(), (height / factor).toInt(), false)
                val scaledFile = File(BiliContext.application()!!.cacheDir, filename)
                var stream: FileOutputStream? = null
                try {
                    stream = FileOutputStream(scaledFile)
                    scaledBitmap.compress(when {
                        ext.equals("png", ignoreCase = true) -> Bitmap.CompressFormat.PNG
                        ext.equals("webp", ignoreCase = true) -> Bitmap.CompressFormat.WEBP
                        else -> Bitmap.CompressFormat.JPEG
                    }, 100, stream)
                    stream.close()
                } catch (e: Exception) {
                    // On failure the stream is closed best-effort and any close error is only
                    // reported. The original exception is rethrown so the Single fails.
                    try {
                        stream?.close()
                    } catch (closeError: Exception) {
                        ErrorReporter2.report(closeError)
                    }
                    throw e
                } finally {
                    // Both bitmaps are recycled whether or not compression succeeded, since only
                    // the written file is needed for the upload.
                    scaledBitmap.recycle()
                    raw.recycle()
                }
                return@fromCallable ImageUploader.uploadImage(scaledFile, appInfo.clientID, filename)
            } else {
                return@fromCallable ImageUploader.uploadImage(file, appInfo.clientID, filename)
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        ImageResultCallback(invoker, callbackId),
                        Action1 { throwable ->
                            SmallAppReporter.reportEvent("callNative", "uploadImage", appInfo.clientID, throwable.message, false, false, false, "imgUrl", imgUrl, "realImgUrl", realImgUrl)
                            ErrorReporter2.report(throwable)
                            // Any failure in the Single, from decoding to upload, ends the call
                            // with code 1303 and the throwable's message, or an empty message when
                            // it has none.
                            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 1303, throwable.message
                                    ?: ""), callbackId)
                        })
                .addSubscription(subscriptions)
        return null
    }

    override fun release() {
        super.release()
        enabledFlag = true
        // clear unsubscribes pending uploads so no callback reaches invoker after release, and it
        // leaves the composite usable for later calls.
        subscriptions.clear()
    }

    /**
     * Receives the uploaded URL on the main thread and completes the call with a result object
     * whose imgUrl field holds it.
     */
    private class ImageResultCallback internal constructor(private val monitor: CallMonitor, private val callbackId: String?) : Action1<String> {

        override fun call(s: String) {
            sendImageUrl(s)
        }

        private fun sendImageUrl(url: String) {
            monitor.onCallEnd(BridgeArgs.wrapResult(buildJsonObject { put("imgUrl", url) }), callbackId)
        }

    }
}
