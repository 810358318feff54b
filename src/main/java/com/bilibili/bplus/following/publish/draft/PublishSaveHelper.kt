/*
 * Persists and restores publish-editor drafts keyed by a numeric id. saveText, saveImages and
 * saveVideo each build a PublishSave with a publishType and hand it to savePublish. savePublish
 * cleans the content on an IO thread, serializes it to JSON with fastjson, writes it to a
 * preference store and reports true to the caller's subscriber on the main thread. loadPublish,
 * hasBackup and clearBackup read or drop that entry, and image drafts copy their files to backup
 * locations first. The class is a process-wide singleton that holds the application context, and
 * it also builds the save prompt and the loading dialog.
 */
package com.bilibili.bplus.following.publish.draft

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import app.AppResources8.LayoutRes
import app.AppResources8.StringRes
import app.AppResources8.StyleRes
import app.AppResources8.ViewIds
import app.player.ImageFiles
import android.support.v7.app.AlertDialog
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.fastjson.JSON
import com.bilibili.base.PreferenceStore
import com.bilibili.boxing.model.entity.BaseMedia
import com.bilibili.boxing.model.entity.impl.ImageMedia
import com.bilibili.bplus.clipvideo.ui.draft.ClipEditorManager.ExportController
import com.bilibili.bplus.clipvideo.ui.draft.ClipEditorManager.MuxReadyCallback
import com.bilibili.bplus.following.publish.model.FollowingImageMedia
import com.bilibili.bplus.following.publish.model.PublishSave
import com.bilibili.bplus.following.publish.model.PublishSaveImage
import com.bilibili.bplus.followingcard.api.entity.FollowingContent
import com.bilibili.bplus.followingcard.api.entity.PoiInfo
import com.bilibili.lib.account.BiliAccount
import java.io.File
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The constructor is private, so instances come only from getInstance, which passes in the
 * application context.
 */
class PublishSaveHelper private constructor(private val context: Context) {

    val contextIn: Context
        get() = context

    /**
     * The store is created on first use under the name "key_publish_editor". Drafts for every id
     * live in this one store, one entry per backupKey.
     */
    private val sharePreHelper: PreferenceStore by lazy { PreferenceStore(contextIn, "key_publish_editor") }

    /**
     * Builds the preference key for a draft id; for example, id 42 gives "key_publish_back_up_42".
     * Save, load, hasBackup and clearBackup all go through this method so that they hit the same
     * entry.
     */
    private fun backupKey(id: Long): String {
        return "key_publish_back_up_$id"
    }

    /**
     * Runs ImageFiles.deleteIfMerged on an IO thread for the given file against the per-account
     * directory externalCacheDir/image_backup/<mid>. The caller gets no result back.
     */
    fun backupImages(path: String) {
        Observable.fromCallable {
            val file = File(context.externalCacheDir, "image_backup/" + BiliAccount.get(context).getMid())
            val backImageDir = file
            val useFile = File(path)
            ImageFiles.deleteIfMerged(backImageDir, useFile)
        }.subscribeOn(Schedulers.io())
                .subscribe()
    }

    /**
     * This is the shared save path. The callable runs on an IO thread and the subscriber receives
     * true on the main thread. The context parameter shadows the field and is used only for
     * copying images.
     */
    fun savePublish(context: Context, id: Long, publishSave: PublishSave, videoAction: ExportController?,
                    subscriber: Subscriber<Boolean>) {
        Observable.fromCallable {
            // A draft whose text is null or empty keeps no content at all. Otherwise its control
            // indexes are adjusted below before serialization.
            publishSave.content?.let {
                if (it.text.isNullOrEmpty()) {
                    publishSave.content = null
                } else {
                    // retype control indexes of type 1 whose user id is listed in uIds
                    publishSave.content?.controlIndexs?.forEach {
                        if (it.mType == 1) {
                            // A null mData gives null, which never matches. A non-numeric mData
                            // makes toLong throw, and the error reaches the subscriber instead of
                            // true.
                            if (publishSave.content?.uIds?.contains(it.mData?.toLong()) == true) {
                                it.mType = 999
                            }
                        }
                    }
                }
            }
            // publishType selects the storage path. Any value other than 0, 1 or 2 writes nothing,
            // yet the callable still emits true.
            when (publishSave.publishType) {
                //文字
                0 -> sharePreHelper.putString2(backupKey(id), JSON.toJSONString(publishSave))
                //图片
                1 -> {
                    // This must run before serializing, because copyImages rewrites the path and
                    // id of each copied image in place, so the stored JSON points at the backup
                    // copies.
                    copyImages(context, id, publishSave.images)

                    sharePreHelper.putString2(backupKey(id), JSON.toJSONString(publishSave))
                }
                //短视频
                2 -> {
                    // The entry is written inside the callback, so when it is written depends on
                    // when saveDraft calls onReady. With a null controller nothing is written.
                    videoAction?.saveDraft(object : MuxReadyCallback {
                        override fun onReady() {
                            sharePreHelper.putString2(backupKey(id), JSON.toJSONString(publishSave))
                        }
                    })

                }
            }

            true
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber)
    }


    fun saveText(id: Long, content: FollowingContent, poiInfo: PoiInfo?, subscriber: Subscriber<Boolean>) {
        val publish = PublishSave().apply {
            this.content = content
            this.poiInfo = poiInfo
            publishType = 0
        }
        savePublish(context, id, publish, null, subscriber)
    }


    /**
     * The picked medias are converted to PublishSaveImage records here, and savePublish then backs
     * up their files because publishType is 1.
     */
    fun saveImages(id: Long, content: FollowingContent, poiInfo: PoiInfo?, medias: ArrayList<BaseMedia>, subscriber: Subscriber<Boolean>) {
        val publish = PublishSave().apply {
            this.content = content
            this.poiInfo = poiInfo
            this.images = toPublishSaveImages(medias)
            publishType = 1
        }
        savePublish(context, id, publish, null, subscriber)
    }


    /**
     * Only videoKey goes into the JSON; the video itself is saved through videoAction.saveDraft.
     */
    fun saveVideo(id: Long, content: FollowingContent, poiInfo: PoiInfo?, videoKey: String, videoAction: ExportController, subscriber: Subscriber<Boolean>) {
        val publish = PublishSave().apply {
            this.content = content
            this.videoKey = videoKey
            this.poiInfo = poiInfo
            publishType = 2
        }
        savePublish(context, id, publish, videoAction, subscriber)

    }


    /**
     * Any exception thrown while reading or parsing is swallowed and yields null.
     */
    fun loadPublish(id: Long): PublishSave? {
        return try {
            val publishString = sharePreHelper.getString2(backupKey(id), "")
            return JSON.parseObject(publishString, PublishSave::class.java)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * This checks only that the key is present, so an entry holding unparseable JSON still counts
     * as a backup.
     */
    fun hasBackup(id: Long): Boolean {
        return sharePreHelper.getPreferences().contains(backupKey(id))
    }

    /**
     * Uses the signed-in account's mid as the draft id and drops that preference entry and its
     * backup image files. Drafts stored under other ids are untouched.
     */
    fun clearBackup() {
        val currentId = BiliAccount.get(context).getMid()
        if (hasBackup(currentId)) {
            sharePreHelper.remove(backupKey(currentId))
        }
        ImageFiles.deleteBackupImages(context, currentId)
    }


    /**
     * The prompt is shown only while the activity is alive. Activity.isDestroyed exists from API
     * 17 (JELLY_BEAN_MR1), so older devices check isFinishing alone. If the activity is gone,
     * neither callback runs.
     */
    fun showSaveDialog(activity: Activity, callSave: () -> Unit, callCancel: () -> Unit) {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isFinishing && !activity.isDestroyed) ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && !activity.isFinishing)) {
            val confirmDialogBuilder = AlertDialog.Builder(activity)
            confirmDialogBuilder.setMessage(StringRes.save_current_content)
            confirmDialogBuilder
                    .setNegativeButton(StringRes.publish_not_save, NoSaveClickListener(callCancel))
                    .setPositiveButton(StringRes.publish_save, SaveClickListener(callSave))
            val confirmDialog = confirmDialogBuilder.create()
            confirmDialog.show()
        }
    }

    /**
     * Returns null for a finishing or destroyed activity, using the same API 17 split as
     * showSaveDialog. Otherwise it returns the shown dialog, which the caller must dismiss.
     */
    fun showLoadingDialog(activity: Activity): Dialog? {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (activity.isFinishing || activity.isDestroyed)) ||
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isFinishing)) {
            return null
        } else {
            val waitForSaveDialog = Dialog(activity, StyleRes.Theme_Agreement_Dialog)
            waitForSaveDialog.show()
            val view = activity.layoutInflater.inflate(LayoutRes.layout_following_publish_save, null)
            val animationView = view.findViewById<LottieAnimationView>(ViewIds.publish_video_lav)
            waitForSaveDialog.setContentView(view)
            // Back press and outside touches cannot close the dialog, so only code can cancel or
            // dismiss it.
            waitForSaveDialog.setCanceledOnTouchOutside(false)
            waitForSaveDialog.setCancelable(false)
            animationView.playAnimation()
            // A repeat count of -1 makes Lottie loop forever, so the animation runs until the
            // cancel or dismiss listener stops it.
            animationView.setRepeatCount(-1)
            waitForSaveDialog.setOnCancelListener(CancelLoadingListener(animationView))
            waitForSaveDialog.setOnDismissListener(DismissLoadingListener(animationView))
            return waitForSaveDialog
        }
    }


    /**
     * Copies each image not yet backed up for id into its backup file. An image keeps its original
     * path when no backup Uri is produced or when either file is missing after the create step. A
     * copied image gets the backup path and a fresh timestamp id.
     */
    private fun copyImages(context: Context, id: Long, list: List<PublishSaveImage>?) {
        list?.forEach { image ->
            if (!ImageFiles.hasBackupImage(context, id, image.path)) {
                val backupUri = ImageFiles.createBackupImageUri(context, id, image.path)
                backupUri?.let {
                    val backFile = File(backupUri.path)
                    val useFile = File(image.path)
                    if (!backFile.exists()) {
                        backFile.createNewFile()
                    }
                    if (!useFile.exists() || !backFile.exists()) {
                        return@let
                    }
                    ImageFiles.copyFile(useFile, backFile)
                    image.path = backFile.path
                    image.id = System.currentTimeMillis().toString()
                }
            }
        }
    }


    /**
     * Maps the list element by element, so the output has the same size as the input. For example,
     * three items where one is not an ImageMedia yield three records, one of them with all default
     * fields. The extra fields are filled only for FollowingImageMedia.
     */
    fun <T> toPublishSaveImages(list: List<T>?): ArrayList<PublishSaveImage>? {
        return list?.let {
            val imageList = ArrayList<PublishSaveImage>()
            it.forEach {
                val image = PublishSaveImage()
                when (it) {
                    is ImageMedia -> {
                        image.id = it.id
                        image.path = it.path
                        image.size = it.size
                        if (it is FollowingImageMedia) {
                            image.cachePath = it.cachePath
                            image.editUri = it.editUri?.toString()
                            image.pictureItem = it.pictureItem
                            image.mimeType = it.mimeType
                        }
                    }
                }
                imageList.add(image)
            }

            imageList
        }
    }

    /**
     * Rebuilds editor medias from stored records. Each one gets a new timestamp id rather than the
     * stored id, and editUri is parsed only when it is non-empty.
     */
    fun toFollowingImageMedias(list: List<PublishSaveImage>?): ArrayList<FollowingImageMedia>? {
        return list?.let {
            val followingImagMedias = ArrayList<FollowingImageMedia>()
            it.forEach {
                val builder = ImageMedia.Builder(System.currentTimeMillis().toString(),
                        it.path)
                builder.withMimeType(it.mimeType)
                val imageMedia = FollowingImageMedia(builder, it.pictureItem)
                imageMedia.cachePath = it.cachePath
                if (!TextUtils.isEmpty(it.editUri)) {
                    imageMedia.editUri = Uri.parse(it.editUri)
                }
                followingImagMedias.add(imageMedia)
            }

            followingImagMedias

        }
    }

    companion object {
        /**
         * Synchronized, so concurrent first calls create a single instance. The instance keeps
         * only the application context, so an Activity passed here is not retained.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): PublishSaveHelper {
            if (sInstance == null) {
                val publishSaveHelper = PublishSaveHelper(context.applicationContext)
                sInstance = publishSaveHelper

            }
            return sInstance as PublishSaveHelper

        }

        private var sInstance: PublishSaveHelper? = null
    }
}
