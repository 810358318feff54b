/*
 * Handles three bridge calls from a hybrid page: share, showShareMenu and hideShareMenu. invoke2
 * parses the JSON arguments and then branches on the method name. For share, it reads the title,
 * subtitle, path, image and content id, and builds a link with SmallAppRouter. It then resolves
 * the image to a local file through the file manager and passes everything to ShareHelper. That
 * helper's callback reports the result through the receiver. The two menu calls only switch the
 * share flag on the container's more widget and answer straight away.
 */
package com.bilibili.lib.fasthybrid.ability.share

import android.text.TextUtils
import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.BridgeArgs
import com.bilibili.lib.fasthybrid.ability.HybridAbility
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.biz.share.ShareHelper
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppPackageInfo
import com.bilibili.lib.fasthybrid.runtime.bridge.CallMonitor
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.fasthybrid.utils.stripQuery
import java.lang.ref.WeakReference
import tv.danmaku.android.log.BLog

/**
 * packageInfo supplies the app name, client ID, game flags and declared page list, and fileManager
 * turns the imageUrl argument into a file path.
 */
class ShareAbility2(
    private val packageInfo: AppPackageInfo,
    private val fileManager: PackageFileManager
) : HybridAbility {

    private val methodNames = arrayOf(
        "share",
        "showShareMenu",
        "hideShareMenu"
    )

    /**
     * isEnabled reports this value, which starts as false.
     */
    private var enabledFlag = false

    override fun isEnabled(): Boolean = enabledFlag

    override fun getMethodNames(): Array<String> {
        return methodNames
    }

    override fun isSyncOnly(): Boolean {
        return true
    }

    /**
     * Returns null for every method name, so results only reach the page through
     * receiver.onCallEnd in invoke2.
     */
    override fun invokeSync(
        methodName: String,
        args: String?,
        callbackSig: String?,
        receiver: CallMonitor
    ): String? {
        return null
    }

    override fun invoke2(
        hybridContext: HybridContext,
        methodName: String,
        args: String?,
        callbackSig: String?,
        receiver: CallMonitor
    ) {
        // A null parse result ends the call here, and no further callback comes from this method.
        val argsObj = BridgeArgs.parseJsonArg(methodName, args, callbackSig, receiver)
                ?: return
        // The share result arrives later through a callback, so the receiver is held weakly and
        // that callback is dropped if the receiver has been collected by then.
        val receiverRef = WeakReference(receiver)
        when (methodName) {
            "share" -> {
                // The title falls back to the app name when the argument is absent or empty; if
                // reading it throws, the call fails as a missing "title" parameter.
                var title = packageInfo.appInfo.name
                val isGame = packageInfo.appInfo.isGame
                if (argsObj.has("title")) {
                    try {
                        val optTitle = argsObj.getString("title")
                        if (!TextUtils.isEmpty(optTitle)) {
                            title = optTitle
                        }
                    } catch (e: Exception) {
                        BridgeArgs.reportMissingParams(methodName, callbackSig, receiver, "title")
                        return
                    }
                }
                // Each readFastJsonParam call gets a default and the flag true; a null result
                // stops the call at once.
                val desc = BridgeArgs.readFastJsonParam(
                    argsObj, "subTitle", "", methodName, callbackSig, receiver, true
                )
                desc ?: return
                // For game-config-only packages the path defaults to "" and is not checked against
                // the declared pages.
                val url = if (packageInfo.isGameConfigOnly()) {
                    val path =
                        BridgeArgs.readFastJsonParam(
                            argsObj, "path", "", methodName, callbackSig, receiver, true
                        ) ?: return
                    SmallAppRouter.buildMallUri(
                        path,
                        packageInfo.appInfo.clientID,
                        isGame
                    )
                } else {
                    // Otherwise the path defaults to the current page name; pageUrl is its
                    // stripQuery form, or "" when that is null.
                    val (path, pageUrl) = try {
                        val path = BridgeArgs.readFastJsonParam(
                            argsObj,
                            "path",
                            hybridContext.getPageName(),
                            methodName,
                            callbackSig,
                            receiver,
                            true
                        )!!
                        // The !! turns a null read into an exception, which the catch reports as a
                        // missing "path" parameter.
                        path to (path.stripQuery() ?: "")
                    } catch (e: Exception) {
                        ErrorReporter2.report(e)
                        BLog.w("fastHybrid", "parse path fail")
                        BridgeArgs.reportMissingParams(methodName, callbackSig, receiver, "path")
                        return
                    }
                    // the shared path has to be one of the pages declared in app.json
                    if (!packageInfo.configs.pages.any { it.path == pageUrl }) {
                        BLog.w("fastHybrid", "can not find path in app.json")
                        BridgeArgs.reportMissingParams(methodName, callbackSig, receiver, "path")
                        return
                    }
                    // The check above uses pageUrl, but the full path goes into the link.
                    SmallAppRouter.buildMallUri(
                        path,
                        packageInfo.appInfo.clientID,
                        isGame
                    )
                }
                val imageUrl = BridgeArgs.readFastJsonParam(
                        argsObj, "imageUrl", "", methodName, callbackSig, receiver, true
                )
                imageUrl ?: return
                val bizId = BridgeArgs.readFastJsonParam(
                    argsObj, "biliContent", "", methodName, callbackSig, receiver, true
                )
                bizId ?: return
                // If the image cannot be resolved, code 1006 is sent through the strong receiver
                // reference and the share never starts.
                val imgFilePath = try {
                    fileManager.resolveExistingFile(imageUrl)
                } catch (e: Exception) {
                    receiver.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject, 1006, "img file not exist"
                        ), callbackSig
                    )
                    return
                }
                // Unlike the other fields, a null result here is not checked and is passed on as
                // it is.
                val biliMessageTitle = BridgeArgs.readFastJsonParam(
                    argsObj, "biliMessageTitle", "", methodName, callbackSig, receiver, true
                )
                // The callback wraps ShareHelper's code and status unchanged, and adds the chosen
                // target under its mapped media name.
                ShareHelper.shareContent(
                    hybridContext,
                    imgFilePath,
                    title,
                    desc,
                    url,
                    bizId,
                    "button",
                    biliMessageTitle
                ) { code, status, target ->
                    receiverRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            buildJsonObject {
                                put("target", ShareHelper.mapMediaName(target))
                            },
                            code,
                            status,
                        ),
                        callbackSig
                    )
                }
            }
            "showShareMenu" -> {
                // Success sets the share flag on the more widget and answers code 0; without a
                // widget the answer is code 1000 and nothing changes.
                val menu = hybridContext.getMoreWidget()
                if (menu != null) {
                    menu.setCanShare(true)
                    receiverRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject, 0, "showShareMenu:ok"
                        ),
                        callbackSig
                    )
                } else {
                    receiverRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject, 1000, "fail share failed"
                        ),
                        callbackSig
                    )
                }
            }
            "hideShareMenu" -> {
                // Mirrors showShareMenu but clears the share flag, with the same codes for the
                // widget present and absent.
                val menu = hybridContext.getMoreWidget()
                if (menu != null) {
                    menu.setCanShare(false)
                    receiverRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject, 0, "showShareMenu:ok"
                        ),
                        callbackSig
                    )
                } else {
                    receiverRef.get()?.onCallEnd(
                        BridgeArgs.wrapResult(
                            BridgeArgs.emptyObject, 1000, "fail share failed"
                        ),
                        callbackSig
                    )
                }
            }
        }
    }
}
