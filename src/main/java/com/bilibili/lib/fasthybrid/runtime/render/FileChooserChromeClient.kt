/*
 * Serves a page's file inputs by launching a picker from hybridContext's host activity and passing
 * the activity result back into the WebView's callback. Both the legacy openFileChooser and
 * onShowFileChooser go through intentToFileChooser, which keeps only one result subscription at a
 * time. hybridContext must be set before a chooser opens. destroy drops both the context and the
 * subscription.
 */
package com.bilibili.lib.fasthybrid.runtime.render

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.support.annotation.Keep
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

@Keep
class FileChooserChromeClient : WebChromeClient() {
    /**
     * While this is null, intentToFileChooser returns false and no picker opens.
     */
    var hybridContext: HybridContext? = null
    /**
     * Holds only the newest chooser's result listener; starting another unsubscribes the previous
     * one.
     */
    private var subscription: Subscription? = null
    /**
     * Used both to start the picker and to pick this chooser's result out of observeResult.
     */
    private val REQUEST_CODE = 9845

    @Keep
    override fun openFileChooser(
        uploadMsg: ValueCallback<Uri>,
        acceptType: String?,
        capture: String
    ) {
        // Only accept types containing "image" open a picker; any other type, including null, is
        // answered with null at once.
        if (acceptType != null && acceptType.contains("image")) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.type = "image/*"
            val intent1 = Intent.createChooser(intent, "选择文件")
            // If no picker could start, the callback is still answered, with null.
            if (!intentToFileChooser(intent1) {
                uploadMsg.onReceiveValue(it?.data)
            }) {
                uploadMsg.onReceiveValue(null)
            }
        } else {
            uploadMsg.onReceiveValue(null)
        }
    }

    override fun onShowFileChooser(
        webView: WebView,
        filePathCallback: ValueCallback<Array<Uri>>,
        fileChooserParams: FileChooserParams
    ): Boolean {
        val intent = fileChooserParams.createIntent()
        // Multiple selection is requested only in MODE_OPEN_MULTIPLE.
        val isAllowMultiple = fileChooserParams.mode == FileChooserParams.MODE_OPEN_MULTIPLE
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, isAllowMultiple)
        // The returned flag tells the WebView whether this client will answer the callback; it is
        // false when, for example, hybridContext is null.
        return intentToFileChooser(intent) {
            if (it != null) {
                val dataString = it.dataString
                val clipData = it.clipData
                // Clip data takes precedence over the single data URI: picking three files yields
                // an array of three built from clipData.
                val uris: Array<Uri>? = when {
                    clipData != null -> Array(clipData.itemCount) { i -> clipData.getItemAt(i).uri }
                    dataString != null -> arrayOf(Uri.parse(dataString))
                    else -> null
                }
                filePathCallback.onReceiveValue(uris)
            } else {
                filePathCallback.onReceiveValue(null)
            }
        }
    }

    /**
     * Queries the MediaStore DATA column for the URI and parses the first row's value. A null
     * cursor or any exception returns the URI unchanged, and the cursor is closed in every case.
     */
    private fun getRealPathFromUri(context: Context, contentUri: Uri): Uri {
        var cursor: Cursor? = null
        return try {
            val proj = arrayOf<String?>(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            if (cursor == null) {
                return contentUri
            }
            val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            Uri.parse(cursor.getString(column_index))
        } catch (e: Exception) {
            contentUri
        } finally {
            cursor?.close()
        }
    }

    private fun intentToFileChooser(intent: Intent, uploadMsg: (Intent?) -> Unit): Boolean {
        var ret = false
        try {
            // Drops any pending listener before a new picker starts.
            subscription?.unsubscribe()
            hybridContext?.let {
                it.hostActivity
                    .startActivityForResult(intent, REQUEST_CODE)
                // take(1) ends the stream after the first result carrying this request code.
                val observable = it.observeResult(REQUEST_CODE)
                    .take(1)
                    .observeOn(AndroidSchedulers.mainThread())
                subscription = observable.subscribeLogged("fileChooser") {
                    val resultCode = it.resultCode
                    val data = it.data
                    // A cancelled pick and a missing result intent both reach the callback as
                    // null.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        uploadMsg(data)
                    } else {
                        uploadMsg(null)
                    }
                }
                // Set only after launching and subscribing both succeed; a throw skips it, so
                // callers answer with null.
                ret = true
            }
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            SmallAppReporter.reportEvent(
                "callNative",
                "fileChooser",
                msg = e.message
            )
        }
        return ret
    }

    fun destroy() {
        // Stops any pending result listener and detaches the context, so later choosers return
        // false until a context is set again.
        subscription?.unsubscribe()
        hybridContext = null
    }
}
