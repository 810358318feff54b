/*
 * Renders a poster view into a cropped bitmap, saves it as a JPEG in the external Pictures folder,
 * registers it with the media store and then offers it through a share menu. show() stores the
 * view, item, source link and callback, builds the file name and asks for storage permission. Once
 * permission is granted, the view is drawn and cropped on the UI thread, compressed in a
 * background task, and the result reaches the ShareCallback on the UI thread. share() opens the
 * menu, and shareListener builds each channel's content from imagePath, which is set only after a
 * successful save.
 */
package app.player

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Environment
import android.support.annotation.WorkerThread
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import bolts.Continuation
import bolts.Task
import com.bilibili.bangumi.data.page.entrance.RecommendDetailItem
import com.bilibili.bangumi.ui.page.hotrecommend.BangumiHotRecommendShareView
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.lib.sharewrapper.ShareCallbacks
import com.bilibili.lib.sharewrapper.ShareResult
import com.bilibili.lib.sharewrapper.ShareSupportChecker
import com.bilibili.lib.sharewrapper.basic.ShareContentBuilder
import com.bilibili.lib.sharewrapper.basic.ShareExtraBuilder
import com.bilibili.lib.ui.PermissionHelper
import java.io.File
import java.io.FileOutputStream
import java.util.Locale
import java.util.concurrent.Callable
import java.util.regex.Pattern

/**
 * 热门推荐海报生成、保存与分享
 */
class HotRecommendShare(val activity:FragmentActivity) {

    /**
     * Item from the latest show(); it supplies the file-name prefix and the title, link and cover
     * for share content.
     */
    private var detailItem: RecommendDetailItem? = null

    private var shareBitmap: Bitmap? = null
    /**
     * Assigned in show() before saving starts; reading it earlier throws because it is lateinit.
     */
    private lateinit var fileName: String
    /**
     * Absolute path of the saved JPEG; it stays null until a save succeeds.
     */
    private var imagePath: String? = null
    private var sourceLink: String? = null
    private var callback: ShareCallback? = null
    private var shareView: BangumiHotRecommendShareView? = null

    /**
     * Captures the text between "bili/" and ".jpg" in a path, used as the media-store entry name.
     */
    private val imagePattern = Pattern.compile("bili/(.*).jpg")

    /**
     * Save outcome, invoked on the UI thread: onSuccess after the file is written and registered,
     * onFailure when saveBitmap returns anything but 1.
     */
    interface ShareCallback {
        fun onSuccess()
        fun onFailure()
    }

    fun show(shareView: BangumiHotRecommendShareView?, detailItem: RecommendDetailItem, sourceLink: String?, callback: ShareCallback) {
        this.shareView = shareView
        this.callback = callback
        this.detailItem = detailItem
        this.sourceLink = sourceLink
        // For example, linkValue 42 gives "42_<current millis>.jpg", so repeated calls for the
        // same item produce distinct files.
        fileName = String.format(Locale.US, "%d_%d.jpg", detailItem.linkValue, System.currentTimeMillis())
        saveWithPermission()
    }

    /**
     * Lists the dynamic item first, then the default channels; content for whichever channel is
     * chosen comes from shareListener.
     */
    fun share() {
        val shareMenuBuilder = ShareMenuBuilder
                .create(activity)
                .setPrimaryTitle(BangumiRouter.getSuperMenuTitle("hot_recommend"))
                .addMenus(com.bilibili.app.comm.supermenu.core.ShareMenuBuilder(activity)
                .addItem("biliDynamic")
                .addItems(*com.bilibili.app.comm.supermenu.core.ShareMenuBuilder.getDefaultChannels())
                .setSingleGroup(false)
                .groups)
        shareMenuBuilder.setMenuItemClickListenerDeprecated(shareListener).setScene("hot_recommend").show()
    }

    private fun saveWithPermission() {
        // The continuation runs on the UI thread and captures only when the permission task is
        // neither cancelled nor faulted; otherwise nothing is saved and no callback fires.
        PermissionHelper.requestPermissions(activity,
                PermissionHelper.STORAGE_PERMISSIONS,
                16,
                R.string.dialog_msg_request_storage_permissions_for_download).continueWith(Continuation<Void, Any> { task ->
            if (!task.isCancelled && !task.isFaulted) {
                captureShareImage(detailItem)
            }
            null
        }, TaskExecutors2.uiThread())
    }

    /**
     * Draws the view, so it runs on the UI thread. A null shareView means nothing is saved and no
     * callback fires, and a zero width or height makes Bitmap.createBitmap throw.
     */
    private fun captureShareImage(item: RecommendDetailItem?) {
        shareView?.let {
            val v = it
            val padding: Int
            // Keeps a centered strip of posterHeight rows. For example, height 1000 and
            // posterHeight 800 give padding 100, so rows 100 to 899 are kept; a height not above
            // posterHeight keeps the whole view.
            if (v.height > v.posterHeight) {
                padding = (v.height - v.posterHeight) / 2
            } else {
                padding = 0
            }
            val bitmap = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            v.draw(canvas)
            shareBitmap = Bitmap.createBitmap(bitmap, 0, padding, v.width,
                    v.height - padding * 2)

            // saveBitmap creates this folder if it is missing.
            val shareDir = File(Environment.getExternalStorageDirectory().path
                    + File.separator + Environment.DIRECTORY_PICTURES)
            val imageFile = File(shareDir, fileName)
            saveImageToFile(imageFile)
        }
    }

    private fun saveImageToFile(file: File) {
        if (shareBitmap != null) {
            // Compression runs off the UI thread. The continuation returns to the UI thread for
            // media-store registration and callbacks. Nothing runs when shareBitmap is null.
            Task.callInBackground(Callable { saveBitmap(shareBitmap, file) }).continueWith(Continuation<Int, Void> { task ->
                if (task.isCompleted && task.result == 1) {// 保存成功
                    var imageMedia = ImageMedia(parseImageName(file.absolutePath), file.absolutePath)
                    imageMedia.imageType = ImageMedia.ImageType.JPG
                    imageMedia.saveMediaStore(activity.contentResolver)
                    // Set before onSuccess, so a share() started from that callback finds the
                    // path.
                    imagePath = file.absolutePath
                    callback?.onSuccess()
                } else {
                    callback?.onFailure()
                }
                null
            }, TaskExecutors2.uiThread())
        }
    }

    /**
     * Returns group 1 of the first match, e.g. ".../bili/abc.jpg" gives "abc"; with no match it
     * returns the current time in milliseconds as text.
     */
    private fun parseImageName(src: String): String {
        val name: String
        val matcher = imagePattern.matcher(src)
        if (matcher.find()) {
            name = matcher.group(1)
        } else {
            name = System.currentTimeMillis().toString()
        }
        return name
    }

    /**
     * Writes the bitmap as JPEG at quality 100, creating missing parent folders first. It returns
     * 2 after reporting an exception and 1 otherwise. It is synchronized on this instance, so
     * overlapping saves run one at a time.
     */
    @WorkerThread
    @Synchronized
    private fun saveBitmap(bitmap: Bitmap?, file: File?): Int {
        if (file != null) {
            val parentFile = file.parentFile
            if (parentFile != null && !parentFile.exists()) {
                file.parentFile.mkdirs()
            }
        }
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        } catch (e: Exception) {
            ErrorReporter2.report(e)
            return 2
        } finally {
            fos?.close()
        }
        return 1
    }

    /**
     * Supplies content for each target channel and shows a toast on success or failure; cancel
     * only defers to the base class.
     */
    private val shareListener = object : ShareCallbacks.ShareCallbackAdapter() {
        // Returns null until a save has set imagePath and show() has set detailItem, so nothing
        // can be shared before that.
        override fun getShareContent(target: String): Bundle? {
            val imgPath = imagePath
            val detailItem = detailItem
            if (imgPath != null && detailItem != null) {
                val title = detailItem.title ?: "图片分享"
                val images = arrayOf(imgPath!!)
                // Channels the checker supports get an editable image post carrying the source
                // link and the saved path. Other channels get an image share titled from the item
                // (or "图片分享") and targeting its link.
                if (ShareSupportChecker.isSupported(target)) {
                    return ShareExtraBuilder().setSourceLink(sourceLink).setEditable(true).setContentType(10).images(images).build()
                } else {
                    val builder = ShareContentBuilder().setContentType("type_image").setTitle(title)
                            .setTargetUrl(detailItem.link)
                    // QZONE shares the remote cover with the link as text instead of the local
                    // file; every other channel uses the saved path.
                    if (TextUtils.equals(target, "QZONE")) {
                        builder.setImageUrl(detailItem.cover).setContent(detailItem.link)
                    } else {
                        builder.setImagePath(imagePath)
                    }
                    return builder.build()
                }
            }
            return null
        }

        override fun onSuccess(s: String?, shareResult: ShareResult?) {
            super.onSuccess(s, shareResult)
            ToastHelper.showLong(activity, R.string.bangumi_review_share_success)
        }

        override fun onFailure(s: String?, shareResult: ShareResult?) {
            super.onFailure(s, shareResult)
            ToastHelper.showLong(activity, R.string.bangumi_review_share_fail)
        }

        override fun onCancel(s: String?, shareResult: ShareResult?) {
            super.onCancel(s, shareResult)
        }
    }

    companion object

}
