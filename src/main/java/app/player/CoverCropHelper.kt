/*
 * Opens the cover crop screen for an image, from an activity or a fragment. Both entry points
 * first pass prepareCrop, which blocks reentry through inProgress, validates the image and stores
 * a new outputImagePath. If CoverEditorState already holds material items, the crop opens at once;
 * otherwise material is fetched first and a callback opens the crop. During the fetch a delayed
 * progress dialog may appear, and the callbacks clear inProgress and dismiss it.
 */
package app.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.support.v4.app.Fragment
import android.text.TextUtils
import com.bilibili.lib.account.BiliAccount
import com.bilibili.studio.videoeditor.widgets.EditorProgressDialog
import com.bilibili.upper.cover.editor.CoverEditorState
import com.bilibili.upper.cover.ui.CoverCropActivity
import java.io.File
import java.util.Locale
import tv.danmaku.android.log.BLog

/**
 * 视频裁剪封面 工具
 */
object CoverCropHelper {

    /**
     * Set true by a successful prepareCrop and read by DialogShowRunnable; while it is true, every
     * new crop request is refused.
     */
    internal var inProgress: Boolean = false
    internal var progressDialog: EditorProgressDialog? = null
    /**
     * Output file of the latest prepareCrop, which the material callbacks read later, so it must
     * stay unchanged while inProgress is true.
     */
    internal var outputImagePath: String? = null


    /**
     * 裁剪封面
     */
    fun startCoverCrop(activity: Activity, imgPath: String?) {
        if (!CoverEditorState.state.hasMaterialItems()) {
            if (prepareCrop(activity, imgPath)) {
                showDialogDelayed(activity)
                val biliAccount = BiliAccount.get(activity)
                val accessKey = biliAccount.getAccessKey()
                MaterialRequests.fetchEditorMaterialData(accessKey, ActivityMaterialCallback(activity, imgPath))
            }
        } else if (prepareCrop(activity, imgPath)) {
            // Material is already loaded, so no request or dialog is needed, and the flag is
            // cleared right after launching.
            launchCrop(activity, imgPath!!, outputImagePath)
            inProgress = false
        }
    }

    fun startCoverCropFromFragment(fragment: Fragment, imgPath: String) {
        val context = fragment.context
        // A fragment without a context does nothing.
        if (context != null) {
            if (!CoverEditorState.state.hasMaterialItems()) {
                if (prepareCrop(context, imgPath)) {
                    showDialogDelayed(fragment.activity)
                    val biliAccount = BiliAccount.get(context)
                    val accessKey = biliAccount.getAccessKey()
                    MaterialRequests.fetchEditorMaterialData(accessKey, FragmentMaterialCallback(imgPath, fragment))
                }
            } else if (prepareCrop(context, imgPath)) {
                launchCropForFragment(fragment, imgPath, outputImagePath)
                inProgress = false
            }
        }
    }

    private fun prepareCrop(context: Context?, imgPath: String?): Boolean {
        return when {
            // The reentry check comes first so that a pending request is never disturbed, and
            // inProgress is set only once an output path exists.
            inProgress -> false
            context == null -> {
                BLog.e("CoverUtil", "context is null")
                false
            }
            // A bad image also discards the applied draft and the whole cover editor state.
            isImagePathInvalid(imgPath) -> {
                ToastHelper.showShort(context, R.string.upper_iamge_path_invaild)
                CoverEditorState.state.clearApplyDraft(context)
                CoverEditorState.state.clear()
                false
            }
            else -> {
                outputImagePath = createOutputPath(context)
                if (TextUtils.isEmpty(outputImagePath)) {
                    BLog.e("CoverUtil", "outputImagePath is null")
                    false
                } else {
                    inProgress = true
                    true
                }
            }
        }
    }

    /**
     * Returns null when external cache storage is unavailable; otherwise the file is named from
     * the current millis, so 12345 gives 12345.png.
     */
    private fun createOutputPath(context: Context): String? {
        val cacheDir = context.externalCacheDir
        var path: String? = null
        cacheDir?.let {
            val fileName = String.format(Locale.US, "%s.png", System.currentTimeMillis())
            val outputPath = Uri.Builder().scheme("file").appendPath(it.absolutePath).appendPath(fileName).build()
            path = outputPath.getPath()
        }
        return path
    }

    /**
     * Invalid unless the path is non-empty, the file exists and both reported dimensions are
     * positive; a 0 by 0 size is invalid.
     */
    private fun isImagePathInvalid(imgPath: String?): Boolean {
        var invalid = true
        if (TextUtils.isEmpty(imgPath)) {
            BLog.e("CoverUtil", "isImgPathInvalid imgPath = $imgPath")
        } else {
            val imgFile = File(imgPath!!)
            if (!imgFile.exists()) {
                BLog.e("CoverUtil", "isImgPathInvalid imgFile not exists")
            } else {
                val wh = BitmapUtils3.getImageSize(imgPath)
                BLog.e("CoverUtil", "isImgPathInvalid imageWidth = ${wh[0]} , imageHeight = ${wh[1]}")
                invalid = wh[0] <= 0 || wh[1] <= 0
            }
        }

        return invalid
    }

    private fun showDialogDelayed(activity: Activity?) {
        activity?.let {
            // DialogShowRunnable runs after one second and shows the dialog only if the request is
            // still pending.
            Handler().postDelayed(DialogShowRunnable(it), 1000L)
        }
    }

    /**
     * Requests a fixed 16:10 crop, and the result returns to the fragment with request code 2233.
     */
    internal fun launchCropForFragment(fragment: Fragment, imgPath: String?, outputImagePath: String?) {
        val intent = Intent(fragment.context, CoverCropActivity::class.java)
        intent.putExtra("aspectRatioX", 16)
        intent.putExtra("aspectRatioY", 10)
        intent.putExtra("input_image_path", imgPath)
        intent.putExtra("output_image_path", outputImagePath)
        fragment.startActivityForResult(intent, 2233)
    }

    internal fun launchCrop(activity: Activity, imgPath: String, outputImagePath: String?) {
        val intent = Intent(activity, CoverCropActivity::class.java)
        intent.putExtra("aspectRatioX", 16)
        intent.putExtra("aspectRatioY", 10)
        intent.putExtra("input_image_path", imgPath)
        intent.putExtra("output_image_path", outputImagePath)
        activity.startActivityForResult(intent, 2233)
    }

    /**
     * The reference is cleared even when the dialog was not showing, and a failing dismiss is only
     * logged.
     */
    internal fun dismissProgressDialog() {
        progressDialog?.let {
            if (it.isShowing) {
                try {
                    it.dismiss()
                } catch (e: Exception) {
                    BLog.e("CoverUtil", "dismissDialog exception = " + e.message)
                }
            }
            progressDialog = null
        }
    }
}
