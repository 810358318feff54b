package com.bilibili.lib.fasthybrid.ability.ui

import android.text.TextUtils
import com.bilibili.base.mainThread
import com.bilibili.lib.fasthybrid.ability.EmptyObject
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.parseJsonArg
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.parseTypedArg
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.reportMissingParams
import com.bilibili.lib.fasthybrid.ability.BridgeArgs.wrapResult
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.ability.ui.actionsheet.ActionSheetBean
import com.bilibili.lib.fasthybrid.ability.ui.modal.ModalBean
import com.bilibili.lib.fasthybrid.ability.ui.toast.ToastBean
import com.bilibili.lib.fasthybrid.biz.passport.PassportManager
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import org.json.JSONObject
import tv.danmaku.android.log.BLog
import java.io.File

class UiBridgeHandler(
    private val rootPath: String,
    private val fileManager: PackageFileManager,
    private val jsCoreCallHandler: MessageReceiver
) : HybridAbility {
    /**
     * Each name here must have a matching branch in dispatch, or calls to it are accepted but
     * never answered.
     */
    private val methodNames = arrayOf(
        "showToast", "hideToast",
        "showLoading", "hideLoading",
        "showModal",
        "showActionSheet", "previewImage",
        "updatePreviewImageData", "closePreviewImage"
    )

    override fun getMethodNames() = methodNames

    override fun invoke2(
        hybridContext: HybridContext, methodName: String, params: String?,
        callbackId: String?, invoker: CallMonitor
    ) {
        // The handlers below drive the modal controller and preview UI, so the whole dispatch is
        // posted through mainThread rather than run on the caller's thread.
        mainThread {
            dispatch(hybridContext, methodName, params, callbackId, invoker)
        }
    }

    // No synchronous result: every method answers through the invoker
    override fun invoke(
        methodName: String, params: String?,
        callbackId: String?, invoker: CallMonitor
    ): Nothing? {
        return null
    }

    override fun isSyncOnly(): Boolean {
        return true
    }

    private fun dispatch(
        hybridContext: HybridContext, methodName: String, params: String?,
        callbackId: String?, invoker: CallMonitor
    ) {
        // Names outside the when get no reply here. A null parse result skips the call; the parse
        // helpers are given invoker and callbackId for that case.
        when (methodName) {
            "showToast" -> parseTypedArg(methodName, params, callbackId, invoker, ToastBean::class.java)?.let {
                toggleToast(hybridContext, it, true, callbackId, invoker)
            }
            "hideToast" -> toggleToast(hybridContext, null, false, callbackId, invoker)
            "showLoading" -> parseJsonArg(methodName, params, callbackId, invoker)?.let {
                toggleLoading(hybridContext, it, true, callbackId, invoker)
            }
            "hideLoading" -> toggleLoading(hybridContext, EmptyObject(), false, callbackId, invoker)
            "showModal" -> parseTypedArg(methodName, params, callbackId, invoker, ModalBean::class.java)?.let {
                showModal(hybridContext, it, callbackId, invoker)
            }
            "showActionSheet" -> parseTypedArg(methodName, params, callbackId, invoker, ActionSheetBean::class.java)?.let {
                showActionSheet(hybridContext, it, callbackId, invoker)
            }
            "previewImage" -> parseTypedArg(methodName, params, callbackId, invoker, ImageViewBean::class.java)?.let {
                showImagePreview(hybridContext, it, callbackId, invoker)
            }
            "updatePreviewImageData" -> parseTypedArg(methodName, params, callbackId, invoker, UpdatePreviewImageBean::class.java)?.let {
                updatePreviewImage(it, callbackId, invoker)
            }
            "closePreviewImage" -> parseTypedArg(methodName, params, callbackId, invoker, ImageViewCloseBean::class.java)?.let {
                closeImagePreview(it.id, callbackId, invoker)
            }
        }
    }

    private fun showModal(
        hybridContext: HybridContext, params: ModalBean,
        callbackId: String?, invoker: CallMonitor
    ) {
        hybridContext.getModal()?.showModal(params, {
            // confirm and cancel are always opposite, so the caller may test either one.
            invoker.onCallEnd(wrapResult(JSONObject().put("confirm", true).put("cancel", false)), callbackId)
        }, {
            invoker.onCallEnd(wrapResult(JSONObject().put("confirm", false).put("cancel", true)), callbackId)
        })
    }

    private fun showActionSheet(
        hybridContext: HybridContext, params: ActionSheetBean,
        callbackId: String?, invoker: CallMonitor
    ) {
        hybridContext.getModal()?.showActionSheet(params, {
            invoker.onCallEnd(wrapResult(JSONObject().put("tapIndex", it)), callbackId)
        }, {
            // A dismissal without a choice reports tapIndex -1.
            invoker.onCallEnd(wrapResult(JSONObject().put("tapIndex", -1)), callbackId)
        })
    }

    private fun toggleLoading(
        hybridContext: HybridContext, params: JSONObject,
        show: Boolean, callbackId: String?, invoker: CallMonitor
    ) {
        if (show) {
            val title: String
            val mask: Boolean
            try {
                // Both keys are required: a missing or non-boolean mask, or a missing title, lands
                // in the catch and answers code 103.
                title = params.getString("title") ?: ""
                mask = params.getBoolean("mask") // error if missing
            } catch (e: Exception) {
                BLog.w("fastHybrid", "invalid param title")
                invoker.onCallEnd(wrapResult(EmptyObject(), 103, "invalid param title"), callbackId)
                return
            }
            hybridContext.getModal()?.setMask(title, mask)
            invoker.onCallEnd(wrapResult(EmptyObject(), 0), callbackId)
        } else {
            hybridContext.getModal()?.hide()
            invoker.onCallEnd(wrapResult(EmptyObject(), 0), callbackId)
        }
    }

    private fun toggleToast(
        hybridContext: HybridContext, params: ToastBean?,
        show: Boolean, callbackId: String?, invoker: CallMonitor
    ) {
        if (show) {
            // Only the showToast branch passes show = true, and it always supplies a parsed bean;
            // hideToast passes null with show = false.
            val params = params!!
            // Zero or negative durations are rejected and reported as a missing duration.
            if (params.duration <= 0) {
                BLog.w("fastHybrid", "show toast invalid duration")
                reportMissingParams(methodName = "showToast", invoker = invoker, callbackId = callbackId, paramsName = *arrayOf("duration"))
                return
            }
            val icon: String
            // A non-empty image takes priority, and icon is then not checked at all.
            if (!TextUtils.isEmpty(params.image)) {
                val relativeFile = File(params.image).canonicalPath
                // The canonical form is joined to rootPath by plain string concatenation, and the
                // file must exist before it is shown.
                val file = File(rootPath + relativeFile)
                if (!file.exists()) {
                    BLog.w("fastHybrid", "show toast invalid image")
                    reportMissingParams(methodName = "showToast", invoker = invoker, callbackId = callbackId, paramsName = *arrayOf("image"))
                    return
                }
                icon = file.absolutePath
            } else {
                // Without an image, icon must be one of the supported names.
                if (!ToastBean.supportedIcons().contains(params.icon)) {
                    BLog.w("fastHybrid", "show toast invalid icon")
                    reportMissingParams(methodName = "showToast", invoker = invoker, callbackId = callbackId, paramsName = *arrayOf("icon"))
                    return
                }
                icon = params.icon
            }
            hybridContext.getModal()?.showToast(params, icon)
        } else {
            hybridContext.getModal()?.clear()
        }
        // Reached after a shown toast or a clear. Every rejection above has already replied and
        // returned.
        invoker.onCallEnd(wrapResult(EmptyObject(), 0), callbackId)
    }

    private fun showImagePreview(
        hybridContext: HybridContext, params: ImageViewBean,
        callbackId: String?, invoker: CallMonitor
    ) {
        params.bottomConfig?.apply {
            part1?.let { resolveIconPath(it) }
            part2?.let { resolveIconPath(it) }
            part3?.let { resolveIconPath(it) }
            part4?.let { resolveIconPath(it) }
        }
        params.rightConfig?.apply {
            // http and https URLs stay as they are. blfile paths are rewritten with the current
            // user id, and any other value is treated as a path inside the package. The bean is
            // changed in place before the controller reads it.
            if (!imgUrl.startsWith("http")) {
                this.imgUrl = if (imgUrl.startsWith("blfile")) {
                    fileManager.replaceHost(imgUrl, PassportManager.getUserId())
                } else {
                    fileManager.resolvePackagePath(imgUrl)
                }
            }
        }
        // The handler is registered again on every preview, before the controller call.
        PreviewImageController.registerJsCoreCallHandler(jsCoreCallHandler)
        val ret = PreviewImageController.previewImage(hybridContext, params)
        // A negative result means failure with code 1700. Otherwise the result is the preview id,
        // which closePreviewImage later passes to destroyPreview.
        if (ret < 0) {
            invoker.onCallEnd(wrapResult(EmptyObject(), 1700, "previewImage:fail"), callbackId)
        } else {
            val data = JSONObject()
                    .put("id", ret)
            invoker.onCallEnd(wrapResult(data, 0, "previewImage:ok"), callbackId)
        }
    }

    // Non-http icon paths are mapped to local files; blfile paths also need the user id
    private fun resolveIconPath(bean: BottomConfigBean) {
        if (!bean.iconPath.startsWith("http")) {
            bean.iconPath = if (bean.iconPath.startsWith("blfile")) {
                fileManager.replaceHost(bean.iconPath, PassportManager.getUserId())
            } else {
                fileManager.resolvePackagePath(bean.iconPath)
            }
        }
    }

    private fun closeImagePreview(
        id: Int,
        callbackId: String?,
        invoker: CallMonitor
    ) {
        // Always answers code 0 here; the shown code checks no return value from destroyPreview.
        PreviewImageController.destroyPreview(id)
        invoker.onCallEnd(wrapResult(EmptyObject(), 0), callbackId)
    }

    private fun updatePreviewImage(
        params: UpdatePreviewImageBean,
        callbackId: String?,
        invoker: CallMonitor
    ) {
        // The same path rules as previewImage apply, so updated icons and images resolve the way
        // the first preview did.
        params.bottom?.apply {
            part1?.let { resolveIconPath(it) }
            part2?.let { resolveIconPath(it) }
            part3?.let { resolveIconPath(it) }
            part4?.let { resolveIconPath(it) }
        }
        params.right?.apply {
            if (!imgUrl.startsWith("http")) {
                this.imgUrl = if (imgUrl.startsWith("blfile")) {
                    fileManager.replaceHost(imgUrl, PassportManager.getUserId())
                } else {
                    fileManager.resolvePackagePath(imgUrl)
                }
            }
        }
        val ret = PreviewImageController.updatePreviewImage(params)
        if (ret < 0) {
            invoker.onCallEnd(wrapResult(EmptyObject(), 1700, "updatePreviewImageData:fail"), callbackId)
        } else {
            invoker.onCallEnd(wrapResult(EmptyObject(), 0, "updatePreviewImageData:ok"), callbackId)
        }
    }


    /**
     * Starts false, so isEnabled reports false until setActive or release is called.
     */
    private var active = false
    override fun isEnabled() = active
    override fun release() {
        setActive(true)
    }

    fun setActive(active: Boolean) {
        this.active = active
    }
}
