/*
 * Copies an image referenced by a "blfile" URI into the public Pictures/bili folder and reports
 * the outcome to the calling script. invokeSync parses the JSON arguments, resolves the path for
 * the current user through the package file manager, and hands the file to saveToAlbum.
 * saveToAlbum copies the file, registers it with the media store and scans it inside an Rx
 * Observable, whose success and error actions call back into invokeSync's lambdas. Results reach
 * the script through invoker.onCallEnd, so invokeSync returns null.
 */
package com.bilibili.lib.fasthybrid.ability.file

import android.content.Context
import android.net.Uri
import android.os.Environment
import app.player.ToastUtils
import com.bilibili.base.BiliContext
import com.bilibili.commons.io.FileIo
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.biz.authorize.UserPermission
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.uimodule.imageviewer.ImageFileUtils
import rx.Emitter
import rx.Observable
import rx.functions.Action1
import java.io.File
import java.lang.ref.WeakReference

class SaveImageAbility(private val fileSystemManager: PackageFileManager) : HybridAbility {
    /**
     * The only method name exposed; invokeSync's when branches on the same string.
     */
    private val supportedMethods = arrayOf("saveImageToPhotosAlbum")
    var active = false

    override fun invokeSync(methodName: String, args: String?, callbackSig: String?, invoker: CallMonitor): String? {
        val fastJsonObject = BridgeArgs.parseJsonArg(methodName, args, callbackSig, invoker)
        if (fastJsonObject != null) {
            val context = BiliContext.getApplication()!!
            when (methodName) {
                "saveImageToPhotosAlbum" -> {
                    val filePath = BridgeArgs.readFastJsonParam(fastJsonObject, "filePath", "", methodName, callbackSig, invoker, true).toString()

                    val filePathUri = Uri.parse(filePath)
                    // Only the "blfile" scheme is accepted; a plain path such as "/sdcard/a.png"
                    // parses with a null scheme and is answered with 901.
                    if (filePathUri.scheme == "blfile") {
                        val resolveProtocolPath = try {
                            // Resolution is keyed by the current user id, and any exception it
                            // throws is reported as 901.
                            File(fileSystemManager.resolveProtocolPath(filePath, PassportManager.getUserId()))
                        } catch (e: Exception) {
                            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 901, "file not exists"), callbackSig)
                            return null
                        }

                        // On success the toast text includes the saved path that SuccessCallback
                        // passes in.
                        saveToAlbum(context, resolveProtocolPath, { result ->
                            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 0, ""), callbackSig)
                            context.resources?.let {
                                ToastUtils.showShort(context, it.getString(R.string.smallapp_title_image_success_save, result))
                            }
                        }, { code ->
                            invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, code, "save photo error"), callbackSig)
                        })
                    } else {
                        invoker.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 901, "file not exists"), callbackSig)
                    }
                }
            }
        }
        return null
    }

    private fun saveToAlbum(context: Context, mediaFile: File, successCallback: (String) -> Unit, errorCallback: (Int) -> Unit) {
        // No scheduler is applied, so the copy and media-store work run on the thread that called
        // invokeSync.
        Observable
                .create({ emitter: Emitter<File> ->
                    if (!mediaFile.exists()) {
                        // The message "901" is the marker that ErrorCallback matches to report a
                        // missing source file.
                        emitter.onError(Throwable(901.toString()))
                        return@create
                    }
                    val suffix = ImageFileUtils.getImageSuffix(mediaFile.absolutePath)
                    // With a "png" suffix, the name becomes BILI_ followed by the current
                    // millisecond count and ".png".
                    val fileName = "$filePrefix${System.currentTimeMillis()}.$suffix"
                    val saveFile = File(getAlbumDir(), fileName)

                    FileIo.copyFile(mediaFile, saveFile)
                    val type = ImageFileUtils.getImageMimeType(saveFile.absolutePath)
                    // A null or non-"image" MIME type reaches onError with a message-less
                    // Throwable, which ErrorCallback maps to 1300.
                    if (type != null && type.startsWith("image", ignoreCase = true)) {
                        // The file is inserted into the media store and then scanned so that
                        // gallery apps can list it.
                        ImageFileUtils.insertImageIntoMediaStore(context, saveFile, System.currentTimeMillis(), type)
                        ImageFileUtils.scanMediaFile(context, saveFile)
                        emitter.onNext(saveFile)
                    } else {
                        emitter.onError(Throwable())
                    }
                }, Emitter.BackpressureMode.BUFFER)
                .subscribe(SuccessCallback(successCallback), ErrorCallback(errorCallback))
    }

    /**
     * Passes only the saved file's path string on to the lambda given by invokeSync.
     */
    private class SuccessCallback(private val successCallback: (String) -> Unit) : Action1<File> {
        override fun call(saveFile: File) {
            onFileSaved(saveFile)
        }

        fun onFileSaved(saveFile: File) {
            successCallback(saveFile.path)
        }
    }

    private class ErrorCallback(private val errorCallback: (Int) -> Unit) : Action1<Throwable> {
        override fun call(error: Throwable) {
            onError(error)
        }

        // a missing source file reports 901, every other failure 1300
        fun onError(error: Throwable) {
            if (901.toString() == error.message) {
                errorCallback(901)
            } else {
                errorCallback(1300)
            }
        }
    }

    private fun getAlbumDir(): File {
        // Creates the Pictures/bili directory on first use.
        val storeDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "bili")
        if (!storeDir.exists()) {
            storeDir.mkdirs()
        }
        return storeDir
    }

    override fun authorize(permission: UserPermission, callbackSig: String?, receiverRef: WeakReference<CallMonitor>) {
        // Every authorization request is answered with 501 and the scope name plus " deny"; if the
        // weakly held receiver has been collected, nothing is sent.
        receiverRef.get()?.onCallEnd(BridgeArgs.wrapResult(BridgeArgs.emptyObject, 501, permission.scope + " deny"), callbackSig)
    }

    override fun release() {
        super.release()
        active = true
    }

    /**
     * Reflects the active flag, which release sets.
     */
    override fun isEnabled(): Boolean = active

    override fun getPermission(): UserPermission? = UserPermission.WritePhotosAlbum

    override fun getMethodNames(): Array<String> = supportedMethods

    companion object {
        /**
         * Prefix shared by every saved file name.
         */
        private var filePrefix = "BILI_"
    }
}
