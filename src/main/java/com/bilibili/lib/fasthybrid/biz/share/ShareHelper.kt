/*
 * Sends share requests from small-app pages to a host share screen and reports the outcome back to
 * the page. A menu click goes in through emitShareClick, and subscribeShareMenuClick asks the page
 * for a share payload. shareContent then settles on an image: a remote URL or the game logo is
 * used directly, while a screenshot or local file is uploaded first. awaitShareResult opens the
 * share activity tagged with a timestamp and waits for postShareResult to report the same
 * timestamp. Both streams are PublishSubjects on this singleton, and they do not replay, so a
 * result posted before its waiter subscribes is lost.
 */
package com.bilibili.lib.fasthybrid.biz.share

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.view.View
import app.player.ErrorReporter2
import app.player.StatusBarUtils
import app.player.ToastHelper
import com.alibaba.fastjson.JSON
import com.bilibili.base.BiliContext
import com.bilibili.base.MainThread2
import com.bilibili.lib.fasthybrid.R
import com.bilibili.lib.fasthybrid.SmallAppRouter
import com.bilibili.lib.fasthybrid.ability.file.PackageFileManager
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.packages.AppInfo
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.runtime.bridge.MessageReceiver
import com.bilibili.lib.fasthybrid.utils.ImageUploader2
import com.bilibili.lib.fasthybrid.utils.buildJsonObject
import com.bilibili.lib.fasthybrid.utils.stripQuery
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import org.json.JSONObject
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import tv.danmaku.android.log.BLog
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

object ShareHelper {

    // share menu click events
    private val shareClickSubject by lazy { PublishSubject.create<HybridContext>() }

    fun getShareMenuClickObservable(): Observable<HybridContext> {
        // Exposed as a plain Observable so callers can subscribe but cannot emit clicks
        // themselves.
        return shareClickSubject.asObservable()
    }

    fun emitShareClick(hybridContext: HybridContext) {
        shareClickSubject.onNext(hybridContext)
    }

    /**
     * Carries results from postShareResult to every pending awaitShareResult, each of which picks
     * its own by timestamp.
     */
    private val resultSubject= PublishSubject.create<ShareResult>()

    /**
     * The callback receives a code, a message and a target. Code 0 is success, 1000 is a generic
     * failure, 1002 to 1004 come from ShareException and 401 means no host activity.
     */
    fun shareContent(hybridContext: HybridContext, imgPath:String?, title:String, content:String?, contentUrl:String, biliContent:String?, actionType:String, biliMessageTitle:String?, callback: ((Int, String, String) -> Unit)? = null) {
        // Remote images need no upload and go straight to the share screen.
        if(imgPath != null && imgPath.startsWith("http")) {
            awaitShareResult(hybridContext, title, content, contentUrl, imgPath,biliContent, actionType, biliMessageTitle, callback)
        } else if(imgPath == null && hybridContext.getAppInfo().isGame){
            awaitShareResult(hybridContext, title, content, contentUrl, hybridContext.getAppInfo().logo ?: "",biliContent, actionType, biliMessageTitle, callback)
        } else {
            // A loading mask covers the page while the capture or upload runs; both the success
            // and error paths hide it again.
            MainThread2.runOnMainThreadOrPost {
                hybridContext.getModal()?.setMask(BiliContext.application()!!.getString(R.string.small_app_loading), false)
            }
            // The async chain holds the context only weakly, so a pending upload does not keep the
            // page alive.
            val weakHybridContext = WeakReference(hybridContext)
            Single.fromCallable {
                if (imgPath == null) {
                    try {
                        // With no image given, the activity root view is captured through its
                        // drawing cache.
                        weakHybridContext.get()?.getHostActivity()?.findViewById<View>(R.id.activity_root)?.let {
                            it.isDrawingCacheEnabled = true
                            val bitmap = it.drawingCache
                            // The status bar height is 0 below KitKat, so nothing is cropped
                            // there.
                            val statusBarHeight = if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
                                StatusBarUtils.getStatusBarHeight(it.context)
                            } else 0
                            // Crops the status bar off the top. For a 1080x1920 cache and a 72 px
                            // bar, the result is 1080x1848 starting at y=72.
                            val bitmap2 = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.width, bitmap.height-statusBarHeight)
                            it.isDrawingCacheEnabled = false
                            // A single fixed cache file is reused, and any previous capture is
                            // deleted first.
                            val file = File(it.context!!.cacheDir, "smallapp_temp_share_capture.jpg")
                            if(file.exists()){
                                file.delete()
                            }
                            FileOutputStream(file).use {
                                bitmap2.compress(Bitmap.CompressFormat.JPEG, 70, it)
                            }
                            file
                        } ?: throw {
                            BLog.w("fastHybrid", "can not capture the app screen")
                            RuntimeException()
                        }()
                    } catch (e: Exception) {
                        throw ShareException(1002, "capture share img fail", e)
                    }
                } else {
                    File(imgPath).also {
                        // The limit is 12 * 1024 * 1024 = 12,582,912 bytes; larger files fail with
                        // 1004 before any upload.
                        if (it.length() > 12 * 1024 * 1024) {
                            throw ShareException(1004, "upload img too large")
                        }
                    }
                }
            }.subscribeOn(AndroidSchedulers.mainThread()).flatMap {
                Single.fromCallable {
                    try {
                        // Upload failures are wrapped as 1003. The emitted path becomes the image
                        // URL passed to the share screen.
                        ImageUploader2.uploadImage(it, hybridContext.getClientID())
                    } catch (e: Exception) {
                        throw ShareException(1003, "upload share img fail", e)
                    }
                }.subscribeOn(Schedulers.io())
            }.observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ path ->
                        BLog.d("fastHybrid", "share image path : $path")
                        // The mask is hidden before the share activity opens.
                        weakHybridContext.get()?.getModal()?.hide()
                        awaitShareResult(weakHybridContext.get()!!, title, content, contentUrl, path, biliContent, actionType, biliMessageTitle, callback)
                    }, { e ->
                        val appId = weakHybridContext.get()?.getClientID() ?: ""
                        weakHybridContext.get()?.getModal()?.hide()
                        ErrorReporter2.report(e)
                        // A ShareException passes its own code and message to the callback and
                        // adds the code to the report; any other error becomes 1000.
                        if (e is ShareException) {
                            SmallAppReporter.reportEvent("callNative", "shareHelper", appId, "share fail msg: ${e.message}", false, true, false, "title", title, "content", content
                                    ?: "", "contentUrl", contentUrl, "biliContent", biliContent
                                    ?: "", "actionType", actionType, "code", e.code.toString())
                            callback?.invoke(e.code, e.msg, "")
                        } else {
                            SmallAppReporter.reportEvent("callNative", "shareHelper", appId, "share fail msg: ${e.message}", false, true, false, "title", title, "content", content
                                    ?: "", "contentUrl", contentUrl, "biliContent", biliContent
                                    ?: "", "actionType", actionType)
                            callback?.invoke(1000, "share fail", "")
                        }
                    })
        }
    }

    /**
     * The callback fires once: either with the matching posted result, or with 1000 if the result
     * stream errors.
     */
    private fun awaitShareResult(hybridContext: HybridContext, title:String, content:String?, contentUrl:String, contentImgUrl:String?, biliContent:String?, actionType:String, biliMessageTitle:String?, callback: ((Int, String, String) -> Unit)?) {
        // let returns the Subscription, so the fallback block below runs only when there is no
        // host activity.
        hybridContext.getHostActivity()?.let {
            // the timestamp pairs the posted share result with this request
            val timestamp = SystemClock.currentThreadTimeMillis()
            SmallAppRouter.startShareActivity(timestamp, it, hybridContext, title, content, contentUrl, contentImgUrl, biliContent, actionType, biliMessageTitle)
            // filter runs before take(1), so results posted for other requests are skipped,
            // and a match is delivered one second after it arrives.
            resultSubject.asObservable().filter {
                it.timestamp == timestamp
            }.take(1).delay(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                callback?.invoke(it.code, it.message, it.target)
            }, {
                ErrorReporter2.report(it)
                callback?.invoke(1000, "share fail", "")
            })
        }?:{
            callback?.invoke(401, "can not get view attached host", "")
        }.invoke()
    }


    /**
     * Maps share-target names to the keys used in _biliFrom and in onUserShare. Unknown names pass
     * through unchanged, and an empty string stays empty.
     */
    fun mapMediaName(media:String):String{
        return when(media){
            "WEIXIN"->"wechat"
            "WEIXIN_MONMENT"->"wechat_moment"
            "SINA"->"weibo"
            "QQ"->"qq"
            "QZONE"->"qzone"
            "COPY"->"copy_link"
            "GENERIC"->"generic"
            "biliIm"->"bili_message"
            "biliDynamic"->"bili_dynamic"
            else->media
        }
    }

    fun appendShareParams(contentUrl:String, target:String?, actionType:String):String{
        return try{
            val sourceUri = Uri.parse(contentUrl)
            val entries = linkedMapOf<String,String>()
            // The linked map keeps the original parameter order. getQueryParameter keeps only the
            // first value of a repeated key.
            sourceUri.queryParameterNames.forEach {
                entries[it] = sourceUri.getQueryParameter(it)
            }
            val uriBuilder = sourceUri.buildUpon().clearQuery()
            entries.forEach {
                // Old values of the two tracking parameters are dropped so they are not duplicated
                // when re-appended.
                if(it.key != "___timestamp" && it.key != "_biliFrom") {
                    uriBuilder.appendQueryParameter(it.key, it.value)
                }
            }
            // A null target maps to an empty name, giving "menu_" for actionType "menu".
            val finalUri = uriBuilder.appendQueryParameter("___timestamp", System.currentTimeMillis().toString())
                .appendQueryParameter("_biliFrom","$actionType" + "_" + mapMediaName(target?:"")).build()
            finalUri.toString()
        }catch (e:Exception){
            // Any parse or build failure returns the input URL unchanged.
            contentUrl
        }
    }

    /**
     * Called with the timestamp the share activity was started with; a result whose timestamp
     * matches no waiter is ignored.
     */
    fun postShareResult(timestamp:Long, code:Int, message: String, target:String){
        resultSubject.onNext(ShareResult(timestamp, code, message, target))
    }

    fun subscribeShareMenuClick(appInfo: AppInfo, jsCoreCallHandler: MessageReceiver?, fs: PackageFileManager): Subscription {
        // Each app handles only clicks whose context carries its own client ID.
        return getShareMenuClickObservable().filter {
            it.getClientID() == appInfo.clientID
        }.observeOn(AndroidSchedulers.mainThread()).subscribeLogged("sub_ShareMenuClick") { hybridContext ->
            jsCoreCallHandler?.dispatchToPageWithCallback(buildJsonObject {
                put("type", "system")
                put("event", "onShareAppMessage")
                put("data", JSONObject())
            }, "") {
                try {
                    if(hybridContext != null){
                        // The defaults are the app name as title and a link built from the current
                        // page path without its query.
                        var title = hybridContext.getAppInfo().name
                        var content: String? = null
                        var biliContent: String? = null
                        var imageUrl: String? = null
                        var biliMessageTitle: String? = null
                        var linkUrl = SmallAppRouter.buildMallUri(hybridContext.getPagePath().stripQuery() ?: "", hybridContext.getClientID(), hybridContext.getAppInfo().isGame)
                        // A missing reply or the literal "null" keeps the defaults. Empty title or
                        // linkUrl values in the payload also keep them.
                        if(it != null && it != "null") {
                            val jsonObject = JSON.parseObject(it)
                            val newTitle = jsonObject["title"] as String?
                            if(!newTitle.isNullOrEmpty()) title = newTitle!!
                            content = jsonObject["content"] as String?
                            biliContent = jsonObject["biliContent"] as String?
                            imageUrl = jsonObject["imageUrl"] as String?
                            biliMessageTitle = jsonObject["biliMessageTitle"] as String?
                            val newLinkUrl = jsonObject["linkUrl"] as String?
                            if(!newLinkUrl.isNullOrEmpty()){
                                linkUrl = newLinkUrl!!
                            }
                        }
                        // Sharing is started on the main thread because shareContent touches the
                        // modal and launches activities.
                        MainThread2.runOnMainThreadOrPost {
                            // actionType "menu" ends up as the prefix of _biliFrom when
                            // appendShareParams is used.
                            shareContent(hybridContext, fs.resolveExistingFile(imageUrl), title, content, linkUrl, biliContent, "menu", biliMessageTitle) { code, msg, media ->
                                SmallAppReporter.logDebug("more_btn_share", "code : $code msg : $msg", hybridContext.getAppInfo().clientID)
                                // The page always gets onUserShare with the mapped target and
                                // code, whether the share succeeded or failed.
                                jsCoreCallHandler.deliverToPage(buildJsonObject {
                                    put("type", "system")
                                    put("event", "onUserShare")
                                    put("data", buildJsonObject {
                                        put("target", mapMediaName(media))
                                        put("code", code)
                                    })
                                }, "")
                                // Any nonzero code, including 401 and 1000, shows the failure
                                // toast.
                                if (code != 0) {
                                    MainThread2.runOnMainThreadOrPost {
                                        ToastHelper.showShort(BiliContext.topActivity() as Context, R.string.small_app_share_fail)
                                    }
                                } else {
                                    MainThread2.runOnMainThreadOrPost {
                                        ToastHelper.showShort(BiliContext.topActivity() as Context, R.string.small_app_share_success)
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // JSON parsing or cast errors in the payload land here. They are reported and
                    // shown as a failed share, with no onUserShare sent.
                    ErrorReporter2.report(e)
                    SmallAppReporter.reportEvent("callNative", "onShareAppMessage", appInfo.clientID, e.message)
                    MainThread2.runOnMainThreadOrPost {
                        ToastHelper.showShort(BiliContext.topActivity() as Context, R.string.small_app_share_fail)
                    }
                }
            }
        }
    }
}
