package com.bilibili.lib.fasthybrid.ability

import android.app.Activity
import android.os.Bundle
import app.player.BoxingCropManager
import app.player.MediaLoaderHolder
import app.player.BoxingPicker
import app.player.ErrorLogger2
import com.bilibili.app.imagepicker.ImagePickerCropper
import com.bilibili.app.imagepicker.ImagePickerLoader
import com.bilibili.base.BiliContext
import com.bilibili.base.MainThread2
import com.bilibili.boxing.model.config.PickerConfig
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.commons.io.FileIo
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.files.ReturnValue
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import org.json.JSONArray
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.io.File
import java.lang.ref.WeakReference

class ChooseImageAbility(private val fileSystemManager: PackageFileManager) : HybridAbility {

    private var enabled = false

    override fun getMethodNames(): Array<String> = arrayOf(
        "chooseImage"
    )

    init {
        // The global loader and cropper are set on the main thread, and only when unset, so any
        // instance already installed is kept.
        MainThread2.runOnMainThreadOrPost {
            if (MediaLoaderHolder.getInstance().loader == null) {
                MediaLoaderHolder.getInstance().loader = ImagePickerLoader(BiliContext.application!!)
            }
            if (BoxingCropManager.getInstance().cropLauncher == null) {
                BoxingCropManager.getInstance().setCropLauncher(ImagePickerCropper())
            }
        }
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun needsPermission(): Boolean {
        return true
    }

    override fun invokeSync(methodName: String, params: String?, jsName: String?, invoker: CallMonitor): String? {
        return null
    }

    override fun invoke2(
        hybridContext: HybridContext,
        methodName: String,
        params: String?,
        callbackSig: String?,
        invoker: CallMonitor
    ) {
        val json = BridgeArgs.parseJsonArg(methodName, params, callbackSig, invoker) ?: return
        val receiverRef = WeakReference(invoker)
        when (methodName) {
            "chooseImage" -> {
                // A missing, non-integer or out-of-range count becomes 9. For example, 0 gives 9,
                // 12 gives 9 and 3 stays 3.
                val count = try {
                    val _count = json.getInt("count")
                    if (_count <= 0 || _count > 9) 9 else _count
                } catch (e: Exception) {
                    9
                }
                try {
                    // A missing or malformed sizeType means both sizes, which disables
                    // compression.
                    val sizeType = try {
                        val jsonArray = json.getJSONArray("sizeType")
                        mutableListOf<String>().apply {
                            for (i in 0 until jsonArray.length()) {
                                add(jsonArray.getString(i))
                            }
                        }
                    } catch (e: Exception) {
                        mutableListOf(
                            "original",
                            "compressed"
                        )
                    }

                    val sourceType = try {
                        val jsonArray = json.getJSONArray("sourceType")
                        mutableListOf<String>().apply {
                            for (i in 0 until jsonArray.length()) {
                                add(jsonArray.getString(i))
                            }
                        }
                    } catch (e: Exception) {
                        mutableListOf("album", "camera")
                    }

                    // The invoker is held weakly. If it has been collected by the time the picker
                    // returns, the result is dropped.
                    pickImages(hybridContext, count, sizeType, sourceType) {
                        receiverRef.get()?.onCallEnd(
                            BridgeArgs.wrapResult(
                                it.data ?: BridgeArgs.emptyObject,
                                code = it.code,
                                message = it.msg
                            ), callbackSig
                        )
                    }
                } catch (e: Exception) {
                    // Only failures while building or starting the picker land here, with errCode
                    // 100. Later failures come back through the callback.
                    ErrorLogger2.log(e)
                    receiverRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject,
                            code = 100,
                            message = "choose image failed"
                        ), callbackSig
                    )
                }
            }
        }
    }

    private fun pickImages(
        hybridContext: HybridContext,
        count: Int,
        sizeType: List<String>,
        sourceType: List<String>,
        callback: (ReturnValue<Any?>) -> Unit
    ) {
        // A count of exactly 1 opens single-image mode.
        val boxPickerConfig = if (count > 1) {
            PickerConfig(PickerConfig.Mode.MULTI_IMG)
        } else {
            PickerConfig(PickerConfig.Mode.SINGLE_IMG)
        }
        if (sourceType.contains("camera")) {
            boxPickerConfig.l()
                .k()
                .a(count)
        } else {
            boxPickerConfig.k()
                .a(count)
        }
        val picker =
            BoxingPicker.of(boxPickerConfig).withIntent(
                hybridContext.context,
                SmallAppRouter.resolvePickerClass(hybridContext)
            )

        //放宽gif图的大小限制
        picker.build().putExtras(Bundle().apply {
            // 1024 * 1024 * 1024 = 1073741824, far above any usual gif limit.
            putInt("custom_gif_max_size", 1024 * 1024 * 1024)
        })
        // The request code 303 must match the one filtered on the next line. take(1) handles only
        // the first result, then ends the subscription.
        picker.start(hybridContext.hostActivity, 303)
        hybridContext.activityEvents(303).take(1).subscribe({ activityEvent ->
            if (activityEvent.resultCode == Activity.RESULT_OK) {
                //选择器结果
                var list = ArrayList<BaseMedia>()
                BoxingPicker.getResult(activityEvent.intent)?.let { medias ->
                    if (medias.isNotEmpty()) {
                        // Compression runs only when sizeType is exactly ["compressed"]. Gifs are
                        // never compressed, and a failed compress keeps the original media.
                        if (sizeType.size == 1 && sizeType.contains("compressed")) {
                            //compressed
                            medias.forEach { m ->
                                val outM = m as ImageMedia
                                if (!outM.isGif) {
                                    if (outM.compress(com.bilibili.boxing.utils.f(BiliContext.application!!))) {
                                        list.add(outM)
                                    } else {
                                        list.add(m)
                                    }
                                } else {
                                    //不压缩gif
                                    list.add(m)
                                }
                            }
                        }

                        //将选择器结果写入PackageFileManager的临时目录
                        val tempFiles = JSONArray()
                        val tempFilePaths = JSONArray()
                        val targetPathBase = fileSystemManager.downloadTempDir
                        // The list stays empty when compression was skipped, so the raw picker
                        // result is used instead.
                        val inList = if (list.size > 0) list else medias
                        inList.forEach { m ->
                            val outM = m as ImageMedia
                            // A non-empty compressPath wins over the original path.
                            val filePath =
                                if (outM.compressPath != null && outM.compressPath.isNotEmpty())
                                    outM.compressPath
                                else outM.path
                            val file = File(filePath)
                            // Files that no longer exist are skipped silently, so the reply can
                            // hold fewer entries than were picked.
                            if (file.exists()) {
                                //复制到临时目录,沿用原文件名
                                val fileName = file.name
                                try {
                                    // The copy keeps the source file name, so two picks with the
                                    // same name overwrite each other in the temp dir.
                                    val targetFile = File("$targetPathBase${File.separator}$fileName")
                                    FileIo.copy(file, targetFile)

                                    //组装返回参数
                                    tempFilePaths.put("blfile://temp/" + fileName)
                                    tempFiles.put(
                                        JSONObject()
                                            .put("path", "blfile://temp/" + fileName)
                                            .put("size", targetFile.length())
                                    )
                                } catch (e: Exception) {
                                    ErrorLogger2.log(e)
                                    // The first failed copy aborts the whole reply with 900. Files
                                    // already copied stay in the temp dir.
                                    callback(ReturnValue(null, 900, "copy to temp path failed"))
                                    return@subscribe
                                }
                            }
                        }
                        val res = JSONObject()
                            .put("tempFiles", tempFiles)
                            .put("tempFilePaths", tempFilePaths)
                        callback(ReturnValue(res, 0, "choose image:OK"))
                    } else {
                        // Empty, null and non-OK results, as well as stream errors, all report
                        // 1300 as a cancel.
                        callback(ReturnValue(null, 1300, "choose image cancel"))
                    }
                } ?: kotlin.run {
                    callback(ReturnValue(null, 1300, "choose image cancel"))
                }
            } else {
                callback(ReturnValue(null, 1300, "choose image cancel"))
            }
        }, {
            ErrorLogger2.log(it)
            BLog.w("fastHybrid", it.message)
            callback(ReturnValue(null, 1300, "choose image cancel"))
        })
    }

}
