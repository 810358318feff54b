/*
 * Loads card templates into a virtual-view rendering engine and turns card type keys into views.
 * create() builds the VafContext with event processors, native view builders and an image adapter,
 * then, if asked, parses templates on a background task from a downloaded mod resource or from
 * bundled assets and runs the callback on the UI thread. Mod templates are copied into a private
 * local directory and merged with the local config.json by version, so later runs can load the
 * local copy. Each loaded template is recorded in cardInfos, which createView and the card getters
 * read. templateDir is set only by prepareTemplateDir, so that must run before mod templates are
 * copied or read locally.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.os.SystemClock
import android.text.TextUtils
import android.util.SparseArray
import android.view.View
import bolts.Continuation
import bolts.Task
import com.alibaba.fastjson.JSON
import com.bilibili.api.BiliConfig
import com.bilibili.bilifeed.card.CardInfo
import com.bilibili.bilifeed.data.FeedPackage
import com.bilibili.commons.io.FileIo
import com.bilibili.commons.io.IoUtils
import com.bilibili.lib.image.ImageLoader
import com.bilibili.lib.image.ImageLoadingListener
import com.bilibili.lib.mod.ModResource
import com.bilibili.lib.mod.ModResourceClient
import com.bilibili.lib.mod.ModIndex
import com.facebook.drawee.view.GenericDraweeView
import com.tencent.bugly.crashreport.CrashReport
import com.tmall.wireless.vaf.framework.VafContext
import com.tmall.wireless.vaf.framework.ViewManager
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader.IImageLoaderAdapter
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader.Listener
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import tv.danmaku.android.log.BLog

/**
 * The activity is held only through a weak reference; if it has been collected by the time
 * create() runs, initEngine builds nothing and engine stays null.
 */
class FeedEngine @JvmOverloads constructor(activity: Activity, private var customerName: String, private var modPoolName: String, private var modResourceName: String,
                 private var localTemplateRootDir: String, private var localTemplateDir: String, private var assertTemplateDir: String, private var supportVersion: Int) {

    companion object Holder {
        val tag: String = FeedEngine::class.java.simpleName
    }

    /**
     * Readable from outside but assigned only in initEngine; null until an engine has been built
     * for a live activity.
     */
    var engine: VafContext? = null
        private set
    private var templateManager: ViewManager? = null
    /**
     * Null until prepareTemplateDir runs; the existence checks below only return early when the
     * directory is set and missing.
     */
    private var templateDir: File? = null
    private var modResource: ModResource? = null
    private var engineName: String? = null
    private val activityRef = WeakReference(activity)
    /**
     * Keyed by the hash of "dynamic_" plus the template type; a later template with the same type
     * replaces the earlier entry.
     */
    private val cardInfos = SparseArray<CardInfo>()
    /**
     * Diagnostic strings written on the caller's thread and inside background tasks; keys such as
     * "copyTemplate" and "loadTemplate" only mark that a step was reached.
     */
    private var extraInfo = mutableMapOf<String, String>()

    /**
     * Returns the live map typed as read-only, so later writes show through to holders of this
     * reference.
     */
    val extraInfoMap: Map<String, String>
        get() = extraInfo

    /**
     * engineName must be set first: loading picks the page item whose name equals it. With
     * checkValidModTemp false the callback runs at once and no templates are loaded.
     */
    fun create(name: String, checkValidModTemp: Boolean, successCallback: (() -> Unit)?) {
        engineName = name
        putBaseParams()
        initEngine()
        extraInfo["entry"] = "create"
        if (checkValidModTemp) {
            // A collected activity gives a null context; the asset branch then has no AssetManager
            // and loads nothing, though the callback still runs.
            loadModOrAssets(activityRef.get()?.applicationContext, successCallback)
        } else {
            successCallback?.invoke()
        }
    }

    private fun putBaseParams() {
        extraInfo["customerName"] = customerName
        extraInfo["modPoolName"] = modPoolName
        extraInfo["modResourceName"] = modResourceName
        extraInfo["localTemplateDir"] = localTemplateDir
        extraInfo["assertTemplateDir"] = assertTemplateDir
        extraInfo["supportVersion"] = supportVersion.toString()
    }

    /**
     * Processors and view builders are registered before create() starts any template loading, so
     * they are in place when templates are parsed.
     */
    private fun initEngine() {
        if (activityRef.get() != null) {
            engine = VafContext(activityRef.get())
            templateManager = engine?.viewManager
            templateManager?.init(activityRef.get()?.applicationContext)
            setupImageCallbacks()
            engine?.eventManager?.register(0, JumpClickProcessor())
            engine?.eventManager?.register(6, ReportProcessor())
            engine?.eventManager?.register(4, VirtualViewClickProcessor(true))
            engine?.eventManager?.register(0, VirtualViewClickProcessor())
            templateManager?.viewFactory?.registerBuilder(2005, Card2005View.Card2005Factory())
            templateManager?.viewFactory?.registerBuilder(2006, Card2006View.Card2006Factory())
            templateManager?.viewFactory?.registerBuilder(2007, Card2007View.Card2007Factory())
            templateManager?.viewFactory?.registerBuilder(2001, Card2001View.Card2001Factory())
            templateManager?.viewFactory?.registerBuilder(2002, Card2002View.Card2002Factory())
            templateManager?.viewFactory?.registerBuilder(2003, Card2003View.Card2003Factory())
            templateManager?.viewFactory?.registerBuilder(2009, Card2009View.Card2009Factory())
            templateManager?.viewFactory?.registerBuilder(2004, HeaderCardView.HeaderCardFactory())
            templateManager?.viewFactory?.registerBuilder(2008, Card2008View.Card2008Factory())
            templateManager?.viewFactory?.registerBuilder(2010, Card2010View.Card2010Factory())
            templateManager?.viewFactory?.registerBuilder(2011, Card2011View.Card2011Factory())
            templateManager?.viewFactory?.registerBuilder(2012, Card2012View.Card2012Factory())
        }
    }

    /**
     * Creates localTemplateDir under the app-private localTemplateRootDir and returns true once it
     * exists; an IOException from creating it is logged and gives false.
     */
    fun prepareTemplateDir(): Boolean {
        val rootDir = activityRef.get()?.getDir(localTemplateRootDir, Context.MODE_PRIVATE)
        try {
            templateDir = File(rootDir, localTemplateDir)
            if (templateDir == null) {
                return false
            }
            if (templateDir != null && !templateDir!!.exists()) {
                FileIo.forceMkdir(templateDir)
            }
            return true
        } catch (e: IOException) {
            BLog.e(tag, e.message)
        }
        return false
    }

    /**
     * modListener is subscribed before the availability check, so a resource that becomes ready
     * later still triggers a reparse. Either branch parses off the UI thread and continueWith
     * posts the callback to the UI thread whether or not the parse task faulted. An exception
     * thrown while setting up is reported to the crash reporter and the callback is not run.
     */
    private fun loadModOrAssets(context: Context?, successCallback: (() -> Unit)?) {
        try {
            modResource = ModResourceClient.getInstance().getResource(context, modPoolName, modResourceName)
            modResource?.subscribe(modListener)
            if (modResource != null && modResource!!.isAvailable) {
                BLog.i(FeedEngine.tag, "$customerName engine $engineName, mod template is available")
                extraInfo["templateFrom"] = "modManager"
                Task.callInBackground(object : Callable<Unit> {
                    override fun call() {
                        val parseStart = SystemClock.elapsedRealtime()
                        parseModConfig(modResource, modResourceName)
                        BLog.i(FeedEngine.tag, "$customerName engine $engineName, use mod parseTemplate end, cost time: ${SystemClock.elapsedRealtime() - parseStart}")
                        // parseTime covers the parse only, measured from parseStart.
                        extraInfo["parseTime"] = (SystemClock.elapsedRealtime() - parseStart).toString()
                    }
                }).continueWith(TemplateContinuation(successCallback), Task.UI_THREAD_EXECUTOR)  // 结束后处理回调函数。
            } else {
                Task.callInBackground(object : Callable<Unit> {
                    override fun call() {
                        val parseStart = SystemClock.elapsedRealtime()
                        BLog.i(FeedEngine.tag, "$customerName engine $engineName, using asset is available")
                        parseAssetConfig(context?.assets)
                        // Unlike the mod branch, templateFrom is written after parsing has
                        // finished.
                        extraInfo["templateFrom"] = "assert"
                        extraInfo["parseTime"] = (SystemClock.elapsedRealtime() - parseStart).toString()
                    }
                }).continueWith(AssetContinuation(successCallback), Task.UI_THREAD_EXECUTOR)  // 结束后处理回调函数。
            }
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }

    }

    /**
     * type is the hashed card key from cardInfos; the result is null when no template of that type
     * was loaded or the engine was never built.
     */
    @JvmOverloads
    fun createView(type: Int): View? {
        var view: View? = null
        val typeName = getCardTypeName(type)
        if (typeName != null) {
            val createStart = SystemClock.elapsedRealtime()
            view = engine?.containerService?.getContainer(typeName, true)
            BLog.i(FeedEngine.tag, "$customerName createView $typeName, cost time: ${SystemClock.elapsedRealtime() - createStart}")
        }
        return view
    }

    /**
     * On a missing mod config.json, or one with no templates, falls back to the local copy.
     * Otherwise the local config is either loaded as is or merged with the mod one, loaded, and
     * saved back.
     */
    private fun parseModConfig(modRes: ModResource?, modName: String) {
        if (modRes == null) {
            return
        }
        if (templateDir != null && !templateDir!!.exists()) {
            return
        }
        val modConfigFile = modRes.findFile("config.json")
        if (modConfigFile == null || !modConfigFile.exists()) {
            BLog.i(tag, "$customerName engine $engineName, 模板包：${modName}不存在")
            loadLocalTemplate()
            return
        }

        //复制模板文件夹
        val localConfigFile = File(templateDir, "config.json")
        // The whole folder holding the mod config.json is the source; copyTemplateDir copies it
        // only when no local config.json exists yet.
        val srcDir = modConfigFile.parentFile
        if (!copyTemplateDir(srcDir, localConfigFile)) {
            BLog.e(tag, "$customerName engine $engineName, 本地模板文件夹拷贝失败!")
            return
        }

        val modConfig = parseFeedPackage(modConfigFile)
        val modTemplates = modConfig?.template
        if (modConfig == null || modTemplates == null || modTemplates.size < 1) {
            BLog.e(tag, "$customerName engine $engineName, 线上模板配置文件为空")
            loadLocalTemplate()
            return
        }

        val localConfig = parseFeedPackage(localConfigFile) ?: FeedPackage()
        extraInfo["oldConfig"] = localConfig.toString()
        extraInfo["newConfig"] = modConfig.toString()
        // the local copy is already current or newer, load it unchanged
        if ((BiliConfig.getBuildNumber() == localConfig.clientVersion && localConfig.version == modConfig.version)
                || localConfig.version > modConfig.version) {
            // Worked cases: local version 5 against mod 4 loads the local copy; both at version 4
            // with the local clientVersion equal to the build number also loads it; both at 4 with
            // a different build number falls through to the merge.
            loadTemplatePackage(localConfig, modName)
            return
        }

        // Indexes local templates by name so each mod template can find its local counterpart;
        // local entries without a name are not indexed.
        val cardTypes = hashMapOf<String, FeedPackage.CardTemplate?>()
        for (card in localConfig.template!!) {
            val name = card.name
            if (name != null) {
                cardTypes[name] = card
            }
        }
        // The merged list follows the mod template order, so local templates absent from the mod
        // config are dropped from the saved config.
        val newCards = mutableListOf<FeedPackage.CardTemplate>()
        modTemplates.forEach {
            val name = it.name
            if (name == null || name.isBlank()) {
                return@forEach
            }
            val outFilename = "$name.out"
            val templateFile = File(templateDir, outFilename)
            var localCard = cardTypes[name]
            // Example: supportVersion 3, mod template range 1 to 5 at version 7: a local entry at
            // version 6 is replaced, one at 8 is kept without copying, and an equal version is
            // copied again. A missing local .out file always forces a copy while in range.
            if (supportVersion >= it.minClientVersion && supportVersion <= it.maxClientVersion
                    && (localCard == null || !templateFile.exists() || localCard!!.version <= it.version)) {
                BLog.i(tag, "$customerName engine $engineName, 更新Feed动态模板：${it.type!!}")
                copyFile(modRes.findFile(outFilename), templateFile)
                // A template new to this device is also appended to the page item for engineName,
                // otherwise loadTemplatePackage would never pick it.
                if (localCard == null) {
                    localCard = FeedPackage.CardTemplate()
                    localCard.name = it.name
                    localCard.type = it.type
                    val pageItem = localConfig.pageItems?.firstOrNull { engineName == it.name }
                    pageItem?.templates?.add(name)
                }
                localCard.version = it.version
                localCard.minClientVersion = it.minClientVersion
                localCard.maxClientVersion = it.maxClientVersion
            }
            // A local entry is kept even when the mod template falls outside the supported range.
            if (localCard != null) {
                newCards.add(localCard)
            }
        }
        extraInfo["copyTemplate"] = ""
        localConfig.template = newCards
        // Stamping the mod version and current build number makes the check above load this copy
        // unchanged on the next run.
        localConfig.version = modConfig.version
        localConfig.clientVersion = BiliConfig.getBuildNumber()
        loadTemplatePackage(localConfig, modName)
        // The merged config is loaded before it is written, so a failed write only logs and the
        // next run merges again.
        val confContent = JSON.toJSONString(localConfig, true)
        try {
            FileIo.writeString(localConfigFile, confContent)
        } catch (e: IOException) {
            BLog.e(tag, e.message)
        }


    }

    /**
     * Returns false when the local config.json is absent; otherwise the result of loading it under
     * the "FeedLocal" source tag.
     */
    private fun loadLocalTemplate(): Boolean {
        if (templateDir != null && !templateDir!!.exists()) {
            return false
        }
        val localConfigFile = File(templateDir, "config.json")
        if (!localConfigFile.exists()) {
            BLog.i(tag, "$customerName engine $engineName, 本地模板文件夹不存在!")
            return false
        }
        BLog.i(tag, "$customerName engine $engineName, mod local is available")
        val pkg = parseFeedPackage(localConfigFile)
        return loadTemplatePackage(pkg, "FeedLocal")
    }

    /**
     * Copies only when localConf does not exist yet, then stamps the copied config with the
     * current build number. Returns whether localConf exists afterwards, and true without copying
     * when it already existed.
     */
    private fun copyTemplateDir(src: File, localConf: File?): Boolean {
        if (localConf != null && !localConf.exists()) {
            if (templateDir != null && !templateDir!!.exists()) {
                return false
            }
            try {
                FileIo.copyDirectory(src, templateDir)
                val config = parseFeedPackage(localConf)
                if (config != null) {
                    config.clientVersion = BiliConfig.getBuildNumber()
                    FileIo.writeString(localConf, JSON.toJSONString(config))
                }
            } catch (e: IOException) {
                BLog.e(tag, e.message)
            }

            return localConf.exists()
        }
        return true
    }

    @JvmOverloads
    private fun loadTemplatePackage(pkg: FeedPackage?, tagSource: String, useAssert: Boolean = false, assertManager: AssetManager? = null): Boolean {
        if (pkg == null || pkg.template != null && pkg.template!!.size < 1 || pkg.pageItems != null && pkg.pageItems!!.size < 1) {
            BLog.e(tag, "$customerName engine $engineName, 模板配置文件为空")
            return false
        }
        val pageItem = pkg.pageItems?.firstOrNull { engineName == it.name }
        val templateNames = pageItem?.templates
        if (templateNames == null || templateNames.isEmpty()) {
            return false
        }
        BLog.i(tag, "$customerName ngine $engineName, 开始加载模板包：$tagSource，version:${pkg.version}")
        reportEvent(tagSource, pkg.version)
        // associateBy keeps the last template for a repeated name.
        val templateMap = pkg.template?.associateBy { it.name }
        templateNames.forEach {
            val templateItem = templateMap?.get(it) ?: return@forEach
            // A template is skipped when its version is not above the one already recorded for its
            // type; getCardVersion gives 0 for unknown types, so a version of 0 or below never
            // loads. Example: a card loaded at version 3 is skipped for a version 3 entry and
            // reloaded for version 4.
            val cardType = templateItem.type
            if (cardType == null || cardType.isBlank() || supportVersion < templateItem.minClientVersion ||
                    supportVersion > templateItem.maxClientVersion || getCardVersion("dynamic_${templateItem.type}".hashCode()) >= templateItem.version) {
                return@forEach
            }

            // Both sources use "<name>.out": assets under assertTemplateDir, files under
            // templateDir.
            val templateBytes: ByteArray? = if (useAssert) {
                readAssetBytes("$assertTemplateDir/$it.out", assertManager)
            } else {
                // Returning here abandons the rest of the template list.
                if (templateDir == null) {
                    return false
                }
                val templateFile = File(templateDir, "$it.out")
                if (templateFile.exists()) FileIo.readBytes(templateFile) else null
            }
            if (templateBytes != null) {
                addCardTemplate(templateBytes, templateItem)
                BLog.i(tag, "$customerName engine $engineName, Feed动态模板加载成功：${templateItem.type}")
            }
        }

        extraInfo["loadTemplate"] = ""
        return true
    }

    /**
     * Gives null for a blank name, a missing AssetManager or a read error; the stream is closed in
     * every case.
     */
    private fun readAssetBytes(templateName: String, assertManager: AssetManager?): ByteArray? {
        if (templateName.isBlank() || assertManager == null) {
            return null
        }
        var input: InputStream? = null
        try {
            input = assertManager.open(templateName)
            return IoUtils.toByteArray(input!!)
        } catch (e: IOException) {
            BLog.e(tag, e.message)
        } finally {
            IoUtils.closeQuietly(input)
        }
        return null
    }

    /**
     * Any exception, including a malformed config, is only logged; templates load only when the
     * asset config lists at least one.
     */
    private fun parseAssetConfig(assert: AssetManager?) {
        if (assert == null) {
            return
        }
        var input: InputStream? = null
        try {
            input = assert.open("$assertTemplateDir/config.json")
            val content = IoUtils.readString(input!!)
            val pkg = JSON.parseObject(content, FeedPackage::class.java)
            if (pkg?.template != null && pkg.template!!.size > 0) {
                loadTemplatePackage(pkg, "FeedAssets", true, assert)
            }
        } catch (e: Exception) {
            BLog.e(tag, e.message)
        } finally {
            IoUtils.closeQuietly(input)
        }
    }

    /**
     * A missing source is skipped without a log, leaving the destination absent so loading later
     * skips that template.
     */
    private fun copyFile(src: File?, dest: File?) {
        if (src != null && src.exists() && dest != null) {
            try {
                FileIo.copyFile(src, dest)
            } catch (e: IOException) {
                BLog.e(tag, e.message)
            }
        }
    }

    /**
     * An IOException is logged and gives null, as does empty file content.
     */
    private fun parseFeedPackage(configFile: File?): FeedPackage? {
        var pkg: FeedPackage? = null
        try {
            val configContent = FileIo.readString(configFile!!)
            if (configContent != null) {
                pkg = JSON.parseObject(configContent, FeedPackage::class.java)
            }
        } catch (e: IOException) {
            BLog.e(tag, e.message)
        }
        return pkg
    }

    /**
     * The binary template is handed to the view manager before the card info is recorded. Example:
     * a type "banner" is stored under "dynamic_banner".hashCode(), the same key
     * loadTemplatePackage checks via getCardVersion.
     */
    fun addCardTemplate(templateBytes: ByteArray?, templateItem: FeedPackage.CardTemplate?) {
        if (templateBytes == null || templateItem == null) {
            return
        }
        val cardType = templateItem.type
        if (cardType == null || cardType.isBlank()) {
            return
        }
        templateManager?.loadBinBufferSync(templateBytes)
        val cardInfo = CardInfo()
        cardInfo.typeName = templateItem.type
        cardInfo.type = "dynamic_$cardType".hashCode()
        cardInfo.version = templateItem.version
        val flag = templateItem.flag
        if (flag != null && flag.isNotBlank()) {
            // Flags are split on "|" and trailing empty pieces are dropped. For example,
            // "full_span|" gives ["full_span"]. Each flag sets its own bit, so
            // "full_span|v1_style" gives a card that is both.
            val cardFlags = flag.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            cardFlags.forEach {
                when (it) {
                    "full_span" -> cardInfo.setCardFlag(CardInfo.FLAG_FULL_SPAN)
                    "v1_style" -> cardInfo.setCardFlag(CardInfo.FLAG_V1_STYLE)
                }
            }
        }
        // Replaces any earlier info for the same type, so its version becomes the new baseline for
        // skipping.
        cardInfos.put(cardInfo.type, cardInfo)
    }

    fun getCardInfo(type: Int): CardInfo? {
        return cardInfos.get(type)
    }

    fun getCardTypeName(type: Int): String? {
        return getCardInfo(type)?.typeName
    }

    /**
     * 0 for unknown types, which lets any template with a positive version load first time.
     */
    fun getCardVersion(type: Int): Int {
        return getCardInfo(type)?.version ?: 0
    }

    fun isCardFullSpan(type: Int): Boolean {
        return getCardInfo(type)?.useFullSpan() ?: false
    }

    /**
     * Unknown types count as V1 style, whereas isCardFullSpan treats them as not full span.
     */
    fun isCardV1Style(type: Int): Boolean {
        return getCardInfo(type)?.isV1Style() ?: true
    }

    fun hasCardInfo(type: Int): Boolean {
        return getCardInfo(type) != null
    }

    fun reportEvent(name: String?, version: Int) {
        InfoEyesReporter2.reportEvent(1, name, version)
    }

    /**
     * Only resource-ready events act: an available resource is reparsed off the UI thread and
     * entry is marked "modUpdate". No callback runs after this reparse.
     */
    private val modListener = object : ModResourceClient.ModResourceListener {
        override fun onResourceReady(resource: ModResource) {
            Task.callInBackground(object : Callable<Void?> {
                override fun call(): Void? {
                    if (resource.isAvailable) {
                        extraInfo["entry"] = "modUpdate"
                        parseModConfig(resource, modResourceName)
                        BLog.i(tag, "$customerName engine $engineName, mod androidFeedTemplate update")
                    }
                    return null
                }
            })
        }

        override fun onFail(task: ModUpdateInfo?, info: ModIndex?) {}

        override fun onStatus(key: String, name: String) {}

        override fun onProgress(key: String, name: String) {}
    }

    /**
     * A loaded bitmap is copied with its own config and mutability before it reaches the image
     * base, so the view does not hold the loader's instance; null or recycled bitmaps and load
     * failures leave the view unchanged.
     */
    private class ImageBaseCallback(private val imageBase: ImageBase) : ImageLoadingListener {
        override fun onLoadStarted(imageUri: String, view: View) {}

        override fun onLoadFailed(imageUri: String, view: View, failReason: String) {

        }

        override fun onLoadCompleted(imageUri: String, view: View, loadedImage: Bitmap?) {
            if (loadedImage != null && !loadedImage.isRecycled) {
                val bitmap = loadedImage.copy(loadedImage.config, loadedImage.isMutable)
                if (bitmap != null) {
                    imageBase.setBitmap(bitmap)
                }
            }
        }
    }

    /**
     * Same copying rule as ImageBaseCallback, but the copy goes to the engine's listener instead
     * of an image view.
     */
    private class ImageCallback(private val listener: Listener) : ImageLoadingListener {
        override fun onLoadStarted(imageUri: String, view: View) {}

        override fun onLoadFailed(imageUri: String, view: View, failReason: String) {

        }

        override fun onLoadCompleted(imageUri: String, view: View, loadedImage: Bitmap?) {
            if (loadedImage != null && !loadedImage.isRecycled) {
                val bitmap = loadedImage.copy(loadedImage.config, loadedImage.isMutable)
                if (bitmap != null) {
                    listener.onImageLoadSuccess(bitmap)
                }
            }
        }
    }

    /**
     * An empty URL clears the image and URLs starting with "@" are not loaded here. Drawee views
     * load through the image loader directly; other views use the legacy loader with a copying
     * callback.
     */
    private fun setupImageCallbacks() {
        engine?.setImageLoaderAdapter(object : IImageLoaderAdapter {
            override fun bindImage(url: String?, imageBase: ImageBase, width: Int, height: Int) {
                //ImageLoader 回调
                if (TextUtils.isEmpty(url)) {
                    imageBase.setBitmap(null as Bitmap?)
                } else if (url == null || !url.startsWith("@")) {
                    val viewCache = imageBase.viewCache
                    val holderView = viewCache.holderView
                    val nativeView = imageBase.nativeView
                    if (nativeView is GenericDraweeView) {
                        ImageLoader.getInstance().loadImage(url, nativeView)
                    } else {
                        ImageLoader.getInstance().loadImageLegacy(holderView.context, url!!, ImageBaseCallback(imageBase))
                    }
                }
            }

            // Same URL rules as bindImage; nothing is delivered for empty or "@" URLs.
            override fun getBitmap(url: String?, width: Int, height: Int, listener: Listener) {
                if (!TextUtils.isEmpty(url) && (url == null || !url.startsWith("@"))) {
                    ImageLoader.getInstance().loadImageLegacy(engine?.context, url!!, ImageCallback(listener))
                }
            }
        })
    }

    /**
     * then() runs the callback without checking whether the task faulted, so the caller is
     * notified even when parsing failed.
     */
    private class TemplateContinuation(private val successCallback: (() -> Unit)?) : Continuation<Unit, Unit> {
        override fun then(task: Task<Unit>) {
            runCallback(task)
        }

        fun runCallback(task: Task<Unit>) {
            successCallback?.invoke()
        }
    }

    /**
     * Same behaviour as TemplateContinuation for the asset branch.
     */
    private class AssetContinuation(private val successCallback: (() -> Unit)?) : Continuation<Unit, Unit> {
        override fun then(task: Task<Unit>) {
            runCallback(task)
        }

        fun runCallback(task: Task<Unit>) {
            successCallback?.invoke()
        }
    }

    /**
     * Unsubscribing first stops a later resource-ready event from starting a reparse; cardInfos is
     * left as it is.
     */
    fun release() {
        modResource?.unsubscribe(modListener)
        engine?.onDestroy()
    }
}
