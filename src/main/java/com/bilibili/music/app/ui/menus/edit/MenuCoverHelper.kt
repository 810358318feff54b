/*
 * Resolves fixed cover and thumbnail locations in the shared Pictures directory and decodes images
 * into memory-bounded bitmaps. getCoverPath gives both the file the camera capture writes and the
 * one loadCoverBitmap reads back. loadBitmapFromUri first turns a uri into a filesystem path with
 * getRealPath. Both loaders decode twice: first for bounds only, then with a power-of-two sample
 * size from calculateSampleOptions, so that neither side much exceeds MAX_DECODE_SIZE.
 */
package com.bilibili.music.app.ui.menus.edit

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import app.player.ErrorLogger2
import com.bilibili.commons.io.IoUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException

object MenuCoverHelper {

    private var DIR_NAME = "bili"
    private var IMAGE_EXTENSION = ".jpg"
    private var COVER_FILE_NAME = "music_menu_cover"
    private var THUMB_FILE_NAME = "music_menu_cover_thumb"
    /**
     * The cover file name comes from this field, not directly from COVER_FILE_NAME.
     */
    private var fileName = COVER_FILE_NAME
    private var MAX_DECODE_SIZE = 1024

    /**
     * Builds <public Pictures>/bili/music_menu_cover.jpg and creates the bili directory if it is
     * missing; returns null when external storage is not mounted.
     */
    fun getCoverPath(context: Context): String? {
        var fixDir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            fixDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIR_NAME)
        }
        if (fixDir != null) {
            if (!fixDir.exists()) {
                fixDir.mkdirs()
            }
            return fixDir.absolutePath + File.separator + fileName + IMAGE_EXTENSION
        }
        return null
    }

    /**
     * Uses the same directory as getCoverPath with the thumbnail name; both paths are fixed, so
     * any writer overwrites the earlier file.
     */
    fun getThumbPath(context: Context): String? {
        var fixDir: File? = null
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            fixDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), DIR_NAME)
        }
        if (fixDir != null) {
            if (!fixDir.exists()) {
                fixDir.mkdirs()
            }
            return fixDir.absolutePath + File.separator + THUMB_FILE_NAME + IMAGE_EXTENSION
        }
        return null
    }

    // Resolves a file:// uri directly, anything else through the content resolver's data column
    private fun getRealPath(context: Context, uri: Uri?): String? {
        var data: String? = null
        if (uri != null) {
            val prefix = "file://"
            val urlPath = uri.toString()
            if (urlPath.startsWith(prefix)) {
                return prefix.toRegex().replaceFirst(urlPath, "")
            }

            val proj = arrayOf(MediaStore.Images.Media.DATA)
            val cursor = context.contentResolver.query(uri, proj, null, null, null)

            if (cursor != null) {
                data = null
                // A null cursor or an empty result gives null.
                if (cursor.moveToFirst()) {
                    data = cursor.getString(0)
                }
                cursor.close()
            }
            return data
        }
        return data
    }

    /**
     * Returns null when there is no cover path, the file does not exist, or the stream cannot be
     * opened.
     */
    fun loadCoverBitmap(context: Context): Bitmap? {
        var coverFile: File? = null
        var bitmap: Bitmap? = null
        var path: String? = null
        var `is`: FileInputStream? = null
        path = getCoverPath(context)
        if (path != null) {
            coverFile = File(path)
            if (coverFile.exists()) {
                val opts = BitmapFactory.Options()
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(coverFile.path, opts)
                val sampleOpts = calculateSampleOptions(opts.outHeight, opts.outWidth, MAX_DECODE_SIZE)
                try {
                    `is` = FileInputStream(path)
                    bitmap = BitmapFactory.decodeStream(`is`, null, sampleOpts)
                } catch (e: FileNotFoundException) {

                } finally {
                    IoUtils.closeQuietly(`is`)
                }

            }

        }
        return bitmap
    }

    fun loadBitmapFromUri(context: Context, uri: Uri?): Bitmap? {
        if (null == uri) {
            IoUtils.closeQuietly(null)
            return null
        }
        var `is`: FileInputStream? = null
        var bitmap: Bitmap? = null
        try {

            val path = getRealPath(context, uri)!!
            // Only paths ending in jpg, jpeg, png, heif or heic are decoded; any other path gives
            // null.
            if (isSupportedImageFile(path)) {
                val opts = BitmapFactory.Options()
                opts.inJustDecodeBounds = true
                BitmapFactory.decodeFile(path, opts)
                val sampleOpts = calculateSampleOptions(opts.outHeight, opts.outWidth, MAX_DECODE_SIZE)
                `is` = FileInputStream(path)
                bitmap = BitmapFactory.decodeStream(`is`, null, sampleOpts)
            }
        } catch (e: FileNotFoundException) {
            // A missing file is reported and null is returned.
            ErrorLogger2.report(e)
        } finally {
            IoUtils.closeQuietly(`is`)
        }
        return bitmap
    }

    // Doubles the sample size until both halved dimensions fit within maxValue
    private fun calculateSampleOptions(height: Int, width: Int, maxValue: Int): BitmapFactory.Options {
        val options = BitmapFactory.Options()
        var sampleSize = 1
        var productHeight = height
        var productWidth = width
        while (productHeight > maxValue || productWidth > maxValue) {
            productWidth /= 2
            productHeight /= 2
            sampleSize *= 2
        }
        options.inSampleSize = sampleSize
        return options
    }

    private fun isSupportedImageFile(path: String?): Boolean {
        if (TextUtils.isEmpty(path)) {
            return false
        }
        // Matching ignores case and leading or trailing whitespace and control characters, so "
        // Photo.JPG " passes.
        val lowCase = path!!.toLowerCase().trim { it <= ' ' }
        return lowCase.endsWith(".jpg") || lowCase.endsWith(".jpeg")
                || lowCase.endsWith(".png") || lowCase.endsWith(".heif")
                || lowCase.endsWith(".heic")
    }

    internal enum class ImageSource {
        TAKE,
        CHOOSE
    }
}
