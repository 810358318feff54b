/*
 * Routes web page file pickers to an Android picker activity and sends the picked result back to
 * the page's callback. Both chooser entry points build an Intent and pass it to
 * intentToFileChooser. That method starts the Intent on the host activity of hybridContext with a
 * fixed request code, then subscribes once to that context's result stream for the same code. Only
 * one pending pick is tracked: opening a new one cancels the previous subscription, and destroy
 * cancels it too. hybridContext must be set before any picker opens, or both entry points fail at
 * once.
 */
package com.bilibili.lib.fasthybrid.runtime.render.x5

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.provider.MediaStore
import android.support.annotation.Keep
import app.player.ErrorReporter2
import com.bilibili.lib.fasthybrid.container.HybridContext
import com.bilibili.lib.fasthybrid.report.SmallAppReporter
import com.bilibili.lib.fasthybrid.utils.subscribeLogged
import com.tencent.smtt.sdk.ValueCallback
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebView
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

@Keep
class FileChooserChromeClient : WebChromeClient() {
    /**
     * This code both starts the activity and filters hybridContext.observeResult, so only one pick
     * at a time can be told apart.
     */
    private val REQUEST_CODE = 9845
    /**
     * This is the subscription for the pick still waiting on a result, and it is replaced on each
     * new pick.
     */
    private var subscription: Subscription? = null
    /**
     * This is set from outside and cleared by destroy. While it is null, every picker request
     * fails.
     */
    var hybridContext: HybridContext? = null


    @Keep
    override fun openFileChooser(uploadMsg: ValueCallback<Uri>, acceptType: String?, capture: String) {
        if (acceptType?.contains("image") == true) {
            val i = Intent(Intent.ACTION_GET_CONTENT)
            i.addCategory(Intent.CATEGORY_OPENABLE)
            i.type = "image/*"
            val intent = Intent.createChooser(i, "选择文件")
            // If the picker cannot be started, the callback gets null so the page is not left
            // waiting.
            if (!intentToFileChooser(intent) {
                uploadMsg.onReceiveValue(it?.data)
            }) {
                uploadMsg.onReceiveValue(null)
            }
        } else {
            uploadMsg.onReceiveValue(null)
        }
    }

    /**
     * The return value is that of intentToFileChooser, so true is returned only when a picker was
     * started and will answer filePathCallback later.
     */
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
        val intent = fileChooserParams.createIntent()
        // Multiple selection is requested only in MODE_OPEN_MULTIPLE.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.mode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE)
        return intentToFileChooser(intent) {
            var uris: Array<Uri>? = null
            if (it != null) {
                val dataString = it.dataString
                val clipData = it.clipData
                // clipData takes priority over the data string. Three picked files give an array
                // of three Uris, a single data string gives one Uri, and a cancelled pick gives
                // null.
                uris = if (clipData != null) {
                    Array(clipData.itemCount) { clipData.getItemAt(it).uri }
                } else if (dataString != null) {
                    arrayOf(Uri.parse(dataString))
                } else {
                    null
                }
            }
            filePathCallback.onReceiveValue(uris)
        }
    }

    private fun getRealPathFromUri(context: Context, contentUri: Uri): Uri {
        var cursor: Cursor? = null
        try {
            val proj = arrayOf(MediaStore.Images.Media.DATA)
            cursor = context.contentResolver.query(contentUri, proj, null, null, null)
            if (cursor == null) {
                return contentUri
            }
            val column_index: Int = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
            cursor.moveToFirst()
            return Uri.parse(cursor.getString(column_index))
        } catch (e: Exception) {
            return contentUri
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
    }

    /**
     * This cancels a pending pick so a late result reaches no callback, and it drops the context
     * so later pickers fail.
     */
    fun destroy() {
        subscription?.unsubscribe()
        hybridContext = null
    }

    private fun intentToFileChooser(intent: Intent, uploadMsg: (Intent?) -> Unit): Boolean {
        try {
            // Any earlier pending pick is dropped, so its callback is never invoked.
            subscription?.unsubscribe()
            hybridContext?.let { hybridContext ->
                val activity = hybridContext.hostActivity ?: return false
                activity.startActivityForResult(intent, REQUEST_CODE)
                // take(1) ends the stream after the first result for this request code, and the
                // callback runs on the main thread.
                val observable = hybridContext.observeResult(REQUEST_CODE).take(1).observeOn(AndroidSchedulers.mainThread())
                subscription = observable.subscribeLogged("fileChooser") { e ->
                    val resultCode = e.resultCode
                    val data = e.data
                    // Only RESULT_OK with a non-null intent counts as a pick; anything else passes
                    // null.
                    if (data != null && resultCode == Activity.RESULT_OK) {
                        uploadMsg(data)
                    } else {
                        uploadMsg(null)
                    }
                }
                return true
            }
        } catch (e: Exception) {
            // A failure to start the picker is reported twice, once as an error and once as a
            // failed fileChooser event.
            ErrorReporter2.report(e)
            SmallAppReporter.reportEvent("callNative", "fileChooser", msg = e.message, success = false)
        }
        // Returns false when there is no hybridContext or host activity, or starting the activity
        // threw. In any case no callback is ever invoked here.
        return false
    }
}
