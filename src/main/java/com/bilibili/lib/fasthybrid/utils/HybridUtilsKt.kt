/*
 * Utility functions for a hybrid mini-app runtime, grouped by area: RxJava helpers that wrap an
 * ApiCall into an Observable and log errors, view and display-unit conversions, URL-like path
 * parsing and MD5 hashing, zip extraction and file reading, and task management. Most helpers are
 * stateless. The shared state is the lazily created main-thread Handler used by postDelayed and
 * the reporting sinks (BLog, ErrorReporter2, SmallAppReporter) that the error paths call. The file
 * and zip helpers block on I/O and are marked for worker threads.
 */
@file:JvmName("HybridUtilsKt")

package com.bilibili.lib.fasthybrid.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.ContentProvider
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.annotation.WorkerThread
import android.support.v4.content.ContextCompat
import android.system.Os
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import app.player.ApiCall
import app.player.ErrorReporter2
import app.player.HashUtils
import app.player.StatusBarUtils
import com.bilibili.api.BiliApiException
import com.bilibili.base.BiliContext
import com.bilibili.commons.io.FileIo
import com.bilibili.commons.io.IoUtils
import com.bilibili.lib.fasthybrid.packages.exceptions.FileOperationException
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.okretro.BaseResponse
import com.bilibili.xpref.XprefManager
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.security.DigestInputStream
import java.security.MessageDigest
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import org.json.JSONObject
import retrofit2.HttpException
import rx.Observable
import rx.Subscription
import rx.exceptions.Exceptions
import rx.functions.Action1
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription
import tv.danmaku.android.log.BLog

// rx utils

fun addSubscription(subscription: Subscription?, cs: CompositeSubscription) {
    // A null subscription is ignored, so callers can pass the result of an optional subscribe
    // without checking it.
    subscription?.apply { cs.add(this) }
}

fun CompositeSubscription.addSubscription(subscription: Subscription?) = addSubscription(subscription, this)

@JvmName("addSubscriptionTo")
fun Subscription.addSubscription(cs: CompositeSubscription) = addSubscription(this, cs)

/**
 * Returns the receiver itself so a subscribe call can be chained into a CompositeSubscription and
 * still be kept.
 */
fun Subscription.addTo(cs: CompositeSubscription): Subscription = also { cs.add(it) }

fun <T : BaseResponse> ApiCall<T>.toIoObservable(): Observable<T> {
    // Only the subscribe side is moved to the io scheduler. Results are delivered on that thread
    // unless the caller adds observeOn.
    return toObservablePlain().subscribeOn(Schedulers.io())
}

fun <T : BaseResponse> ApiCall<T>.toObservablePlain(): Observable<T> {
    return Observable.create(Observable.OnSubscribe<T> {
        // Each subscription executes its own clone, so the receiver itself is never executed and
        // subscribing twice sends two requests.
        val call = clone()
        val producer = SingleProducer(call, it)
        it.add(producer)
        it.setProducer(producer)
        try {
            val response = call.execute()
            // Failures are checked in order: HTTP status first, then a missing body, then the
            // API-level success flag. Each failure is thrown and then routed to emitError in the
            // catch below.
            if (!response.isSuccessful) {
                throw HttpException(response)
            }
            val body = response.body() ?: throw ResponseInvalidException("null response body")
            if (!body.isSuccess) {
                throw BiliApiException(body.code, body.message)
            }
            producer.emit(body)
        } catch (e: Exception) {
            // Fatal throwables are rethrown here instead of being delivered as an onError signal.
            Exceptions.throwIfFatal(e)
            producer.emitError(e)
        }
    })
}

fun <T> Observable<T>.subscribeLogged(errorTag: String? = null, onNext: (T) -> Unit): Subscription {
    // Errors are logged through logError under the given tag, so the subscription always has an
    // error handler.
    return subscribe(Action1<T>(onNext), Action1<Throwable> { logError(it, errorTag) })
}

fun <T, TC> Observable<T>.bufferUntil(initialCapacity: Int, other: Observable<TC>): Observable<List<T>> {
    return lift(OperatorBufferUntil(other, initialCapacity))
}

fun logError(t: Throwable, s: String?) {
    // A null tag falls back to "fastHybrid". The same tag text is also included in the reported
    // event message.
    BLog.w(s ?: "fastHybrid", t.message)
    ErrorReporter2.report(t)
    SmallAppReporter.reportEvent("other", "doOnError", null, "$s : ${t.message}", false, false, false)
}

// view utils
inline fun View.onAttached(crossinline listener: (View?) -> Unit) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(v: View?) {
        }

        override fun onViewAttachedToWindow(v: View?) {
            listener(v)
        }
    })
}

inline fun View.onDetached(crossinline listener: (View?) -> Unit) {
    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
        override fun onViewDetachedFromWindow(v: View?) {
            listener(v)
        }

        override fun onViewAttachedToWindow(v: View?) {
        }
    })
}

inline fun View.runOnMainThread(crossinline action: () -> Unit) {
    // If the calling thread's looper is the main looper, the action runs synchronously. Otherwise
    // it is queued with View.post.
    when (Looper.getMainLooper()) {
        Looper.myLooper() -> action()
        else -> post { action() }
    }
}

inline fun ViewGroup.forEachChild(action: (child: View, index: Int) -> Unit) {
    if (childCount > 0) {
        (0 until childCount).forEach { action(getChildAt(it), it) }
    }
}

inline fun dpToPx(dp: Float, context: Context): Int {
    // The result is truncated, not rounded. For example, 10 dp at density 2.75 gives 27.5, which
    // becomes 27 px.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics).toInt()
}

inline fun dpToPx(dp: Int, context: Context): Int {
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics).toInt()
}

@JvmName("intDpToPx")
inline fun Int.dpToPx(context: Context): Int = dpToPx(this, context)

@JvmName("floatDpToPx")
inline fun Float.dpToPx(context: Context): Int = dpToPx(this, context)

inline fun dpToPx(dp: Int): Int {
    // Uses the application context's display metrics and fails with a NullPointerException if
    // BiliContext has no application.
    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), BiliContext.application()!!.resources.displayMetrics).toInt()
}

inline fun pxToDp(px: Int): Float {
    return px.toFloat() / BiliContext.application()!!.resources.displayMetrics.density
}

inline fun pxToDp(px: Int, context: Context): Int {
    // Integer result is truncated. For example, 27 px at density 2.75 gives 9.8, which becomes 9
    // dp.
    return (px / context.resources.displayMetrics.density).toInt()
}

@JvmName("intPxToDp")
inline fun Int.pxToDp(context: Context): Int = pxToDp(this, context)

inline fun pxToDp(px: Float): Float {
    return px / BiliContext.application()!!.resources.displayMetrics.density
}

inline fun Context.getScreenHeight(): Int {
    return StatusBarUtils.getRealScreenSize(this).y
}

inline fun Context.getScreenWidth(): Int {
    return StatusBarUtils.getRealScreenSize(this).x
}

inline fun Context.getStatusBarHeight(): Int {
    return StatusBarUtils.getStatusBarHeight(this)
}

inline fun Context.getNavigationBarHeight(): Int {
    return StatusBarUtils.getNavigationBarHeight(this)
}

inline fun Context.parseColorOr(c: String?, defaultColor: Int): Int {
    try {
        // Any parse failure, including a null or malformed string, falls back to the default.
        // defaultColor is a color resource id resolved through ContextCompat.
        return Color.parseColor(c)
    } catch (e: Exception) {
    }
    return ContextCompat.getColor(this, defaultColor)
}

inline fun Context.getSmallAppPrefs(appId: String? = null) = when (appId) {
    // A null appId selects the shared preferences file. Otherwise each app gets its own file named
    // "small_app_sp_" followed by the appId.
    null -> XprefManager.getSharedPreferences(this, "small_app_sp")
    else -> XprefManager.getSharedPreferences(this, "small_app_sp_$appId")
}

fun Activity.setLightStatusBar(light: Boolean) {
    if (light) {
        // On API 23 and above, the status bar is made transparent and only the LIGHT_STATUS_BAR
        // visibility bit is set or cleared. Older versions delegate to StatusBarUtils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = 0x00000000
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            StatusBarUtils.setStatusBarDarkMode(this)
        }
    } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = 0x00000000
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        } else {
            StatusBarUtils.clearStatusBarDarkMode(this)
        }
    }
}

val Activity.isActivityAlive: Boolean @JvmName("activityAlive") get() = isActivityAlive(this)

inline fun isActivityAlive(activity: Activity?): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        // isDestroyed exists only from API 17. Below that, a finishing check is all that is
        // available.
        return activity != null && !activity.isFinishing && !activity.isDestroyed
    } else {
        return activity != null && !activity.isFinishing
    }
}


// path utils
fun String.getQuery(): String? {
    // Only the first "?" and the first "#" are considered. "a?x=1#h" gives "x=1". "a?#h" and
    // "a#h?x" both give null, because the query must be non-empty and must come before the hash.
    val query = indexOf("?")
    val hash = indexOf("#")
    if (query == -1) {
        return null
    }
    if (hash == -1) {
        return substring(query + 1)
    } else if (query + 1 < hash) {
        return substring(query + 1, hash)
    }
    return null
}

fun String.stripQuery(): String? {
    val query = indexOf("?")
    val hash = indexOf("#")
    // Cuts at whichever of "?" or "#" comes first. "p?x#h" gives "p". A string starting with
    // either character returns null rather than an empty string.
    if (query == -1 && hash == -1) {
        return this
    } else if (query == 0 || hash == 0) {
        return null
    } else if (query != -1 && hash == -1) {
        return substring(0, query)
    } else if (query == -1 && hash != -1) {
        return substring(0, hash)
    }
    return substring(0, Math.min(query, hash))
}

fun md5(text: String): String = text.md5()

@JvmName("md5Of")
fun String.md5(): String {
    try {
        val digest = MessageDigest.getInstance("MD5")
        digest.reset()
        // The digest covers the UTF-8 bytes. Each byte is masked to an unsigned value and written
        // as two lowercase hex digits, giving 32 characters.
        digest.update(toByteArray(Charset.forName("UTF-8")))
        val messageDigest = digest.digest()
        val hexString = StringBuilder(messageDigest.size * 2)
        for (aMessageDigest in messageDigest) {
            hexString.append(String.format("%02x", 0xff and aMessageDigest.toInt()))
        }
        return hexString.toString()
    } catch (e: Exception) {
    }
    // If hashing throws, the input string is returned unchanged, so callers cannot tell a hash
    // from a fallback by type alone.
    return this
}

/**
 * This is a plain string prefix check against the absolute files directory. The path is not
 * canonicalized first.
 */
fun String.isInFilesDir(context: Context) = this.startsWith(context.filesDir.absolutePath)

inline fun buildJsonObject(creator: JSONObject.() -> Unit) = JSONObject().apply {
    creator()
}

fun String.pathMatches(path: String): Boolean {
    // Compares the given path with the receiver minus its query. "pages/a?x=1" matches "pages/a".
    // An empty receiver, or a "?" immediately followed by "#" (as in "a?#h"), yields false.
    if (isNotEmpty()) {
        val query = indexOf("?")
        val hash = indexOf("#")
        if (query == -1) {
            return path == this
        } else if (hash == -1) {
            return path == this.substring(0, query)
        } else if (query + 1 < hash) {
            return path == this.substring(0, query)
        }
    }
    return false

}

// file utils
@WorkerThread
inline fun File.fileMd5(): String {
    var content: DigestInputStream? = null
    try {
        content = DigestInputStream(
                FileInputStream(this),
                MessageDigest.getInstance("MD5")
        )
        val buffer = ByteArray(4096)
        // The loop only drains the stream, because DigestInputStream updates the digest as bytes
        // are read.
        while (content.read(buffer) != -1) {}
        return HashUtils.toHex(content.messageDigest.digest())
    } catch (e: Exception) {
        // Errors are reported and then rethrown, and the stream is closed in all cases.
        ErrorReporter2.report(e)
        throw e
    } finally {
        IoUtils.close(content)
    }
}

@WorkerThread
@Throws(IOException::class)
fun File.unzip(destDir: File) {
    if (!destDir.exists()) {
        // mkdir creates only the last directory level, so the parent of destDir must already
        // exist.
        destDir.mkdir()
    }
    ZipInputStream(FileInputStream(this)).use { input ->
        var zipEntry: ZipEntry? = input.getNextEntry()
        while (zipEntry != null) {
            // Each entry name is checked before anything is written. An entry that resolves
            // outside destDir aborts the whole extraction with an IOException.
            val filePath = resolveZipEntryPath(destDir, zipEntry.name)
            if (!zipEntry.isDirectory) {
                writeZipEntry(input, filePath)
            } else {
                File(filePath).mkdir()
            }
            // Entries are closed one by one so getNextEntry starts at the next header.
            input.closeEntry()
            zipEntry = input.getNextEntry()
        }
    }
}

@WorkerThread
@Throws(IOException::class)
fun File.unzipAndDelete(destDir: File) {
    unzip(destDir)
    // Deletion runs only if unzip returns normally. An IOException leaves the archive in place.
    FileIo.delete(this)
}

@Throws(IOException::class)
private fun resolveZipEntryPath(destDir: File, entryName: String): String {
    val destPath = destDir.canonicalPath
    val entryPath = File(destDir, entryName).canonicalPath
    // Comparing canonical paths resolves ".." and symlinks. For example, "../x" under "/d" becomes
    // "/x", which fails the "/d/" prefix test. Appending the separator stops "/dx" from passing as
    // inside "/d".
    if (entryPath != destPath && !entryPath.startsWith(destPath + File.separator)) {
        throw IOException("zip entry is outside of the target dir: $entryName")
    }
    // The returned path uses the raw entry name appended to the absolute path, not the canonical
    // form used in the check.
    return destDir.absolutePath + File.separator + entryName
}

@Throws(IOException::class)
private inline fun writeZipEntry(input: ZipInputStream, dest: String) {
    // Copies only the current entry, because ZipInputStream.read returns -1 at the end of that
    // entry.
    BufferedOutputStream(FileOutputStream(dest)).use { bos ->
        val bytesIn = ByteArray(4096)
        var read = input.read(bytesIn)
        while (read != -1) {
            bos.write(bytesIn, 0, read)
            read = input.read(bytesIn)
        }
    }
}

@Throws(FileOperationException::class)
fun createSymlink(oldPath: String, newPath: String) {
    try {
        BLog.d("fastHybrid", "start link oldPath: $oldPath, newPath: $newPath")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Os.symlink is available from API 21. Older versions shell out to ln.
            Os.symlink(oldPath, newPath)
        } else {
            Runtime.getRuntime().exec("ln -s $oldPath $newPath")
        }
    } catch (e: Exception) {
        // Failures are reported with both paths and rethrown as a FileOperationException of type
        // SYMLINK_ERROR, keeping the original cause.
        SmallAppReporter.reportEvent("launchApp", "readPackage", "", "createSymlink fail ${e.message}", false, false, false,
                "oldPath", oldPath, "newPath", newPath)
        throw FileOperationException(FileOperationException.SYMLINK_ERROR, e.message, e)
    }
}

@WorkerThread
@Throws(IOException::class)
fun readTextFromPath(context: Context, path: String?): String =
        when {
            // A null or empty path yields an empty string rather than an error.
            TextUtils.isEmpty(path) -> ""
            path!!.startsWith("/android_asset/") -> {
                // "/android_asset/" is 15 characters long. For example, "/android_asset/js/a.js"
                // opens the asset "js/a.js".
                InputStreamReader(context.assets.open(path.substring(15)), Charsets.UTF_8).use { it.readText() }
            }
            else -> File(path).readText()
        }

@Throws(IOException::class)
fun unzipStream(inputStream: InputStream, destDir: File) {
    if (!destDir.exists()) {
        destDir.mkdir()
    }
    // Runs after the directory is ensured, so destDir is reset before any entry is written.
    FileIo.resetDir(destDir)
    ZipInputStream(inputStream).use {
        var zipEntry: ZipEntry? = it.nextEntry
        while (zipEntry != null) {
            val filePath = resolveZipEntryPath(destDir, zipEntry.name)
            if (!zipEntry.isDirectory) {
                BufferedOutputStream(FileOutputStream(filePath)).use { output ->
                    it.copyTo(output)
                }
            } else {
                File(filePath).mkdir()
            }
            it.closeEntry()
            zipEntry = it.nextEntry
        }
    }
}

@Throws(IOException::class)
fun readZipEntryText(inputStream: InputStream, entryName: String): String? {
    ZipInputStream(inputStream).use {
        var zipEntry: ZipEntry? = it.nextEntry
        while (zipEntry != null) {
            if (!zipEntry.isDirectory && zipEntry.name == entryName) {
                // Returns the first non-directory entry whose name matches exactly. The use block
                // closes the stream, including the caller's inputStream. Null means no entry
                // matched.
                return InputStreamReader(it, Charsets.UTF_8).readText()
            }
            it.closeEntry()
            zipEntry = it.nextEntry
        }
    }
    return null
}

// Resolves "." and ".." segments; returns null when ".." goes above the root.
fun normalizePath(absolutePath: String): String? {
    // Empty and "." segments are dropped, so "//a/./b/../c" normalizes to "/a/c". A ".." with
    // nothing left to pop, as in "/..", returns null from the whole function.
    val splits = absolutePath.split("/")
    val versionName = splits.fold(arrayListOf<String>()) { acc, s ->
        when (s) {
            "." -> acc
            "" -> acc
            ".." -> {
                if (acc.isEmpty()) {
                    return null
                } else {
                    acc.removeAt(acc.size - 1)
                }
                acc
            }
            else -> {
                acc.add(s)
                acc
            }
        }
    }.joinToString("/")
    // The result always starts with a single "/". A path made only of "." or empty segments gives
    // "/".
    return "/$versionName"
}


// common

val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

inline fun postDelayed(millis: Long, crossinline action: () -> Unit) {
    // Always runs the action on the main thread, even when called from the main thread itself.
    mainHandler.postDelayed({ action() }, millis)
}

fun getProviderAuthority(context: Context, clazz: Class<out ContentProvider>): String {
    // The authority is the package name joined to the provider's simple class name, for example
    // "pkg.MyProvider".
    return "${context.packageName}.${clazz.simpleName}"
}

fun finishTask(context: Context, taskId: Int) {
    // Zero and negative ids are ignored.
    if (taskId > 0) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val tasks = am.appTasks ?: emptyList<ActivityManager.AppTask>()
            for (task in tasks) {
                // Only the first app task with a matching id is finished and removed.
                if (task.taskInfo.id == taskId) {
                    task.finishAndRemoveTask()
                    break
                }
            }
        } else {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            try {
                // Below API 21, the hidden removeTask(int, int) method is called by reflection.
                // Any failure is reported and swallowed, so the caller gets no error.
                val m = ActivityManager::class.java.getMethod("removeTask", Int::class.java, Int::class.java)
                m.isAccessible = true
                m.invoke(am, taskId, 0)
            } catch (e: Exception) {
                ErrorReporter2.report(e)
                SmallAppReporter.reportEvent("other", "api19_removeTask", null, e.message, false, false, false)
            }
        }
    }
}
