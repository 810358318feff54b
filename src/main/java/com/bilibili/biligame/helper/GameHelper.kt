/*
 * Adds a home-screen shortcut that opens GameCenterHomeActivity. createShortcut picks the icon
 * source from shortcutName: a bundled drawable when it is empty, otherwise a 200x200 WebP image
 * fetched through the Fresco pipeline, whose subscriber hands a bitmap to a callback or falls back
 * to the drawable on failure. Both paths end in addShortcut, which checks its inputs and branches
 * on API level between a pinned ShortcutManager request and the legacy install broadcast. The
 * toast is shown as soon as the request starts, not after the shortcut exists.
 */
package com.bilibili.biligame.helper

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Icon
import android.os.Build
import android.support.annotation.RequiresApi
import android.text.TextUtils

import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import app.player.AppResources6.DrawableRes2
import app.player.AppResources6.StringIds
import app.player.BoundedExecutor
import com.facebook.imagepipeline.image.CloseableStaticBitmap
import app.player.HandlerFactory
import app.player.ImageRequestBuilder2
import com.facebook.imagepipeline.image.CloseableImage
import app.player.ImageUrlProcessor
import app.player.ToastHelper
import app.player.UrlBuilder

import com.bilibili.base.BiliContext
import com.bilibili.biligame.ui.GameCenterHomeActivity
import com.bilibili.lib.image.ImageLoader
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.imagepipeline.request.ImageRequest

import tv.danmaku.android.log.BLog

object GameHelper {

    /**
     * Shared state read on each createShortcut call; null or empty selects the bundled icon, any
     * other value is used as the image name for the URL.
     */
    var shortcutName: String? = ""

    /**
     * Receives the decoded image; success goes to callback, while failure or an exception while
     * reading the image adds the shortcut with the bundled drawable instead.
     */
    private class ShortcutImageCallback(private val context: Context, private val intent: Intent,
                                        private val callback: (Bitmap) -> Unit) : BaseDataSubscriber<CloseableReference<CloseableImage>>() {

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
            dataSource?.close()
            addShortcut(context, "示例应用", null, DrawableRes2.biligame_shortcut, intent)
        }

        override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>?) {
            if (dataSource == null) {
                return
            }
            // No result means no shortcut and no fallback.
            val ref = dataSource.result ?: return
            try {
                val imgRes = ref.get()
                val drawable: Any? = ImageLoader.getDrawable(BiliContext.application(), imgRes)
                // Drawable types other than the two below, or null, fall through without adding a
                // shortcut.
                when (drawable) {
                    is BitmapDrawable -> deliverBitmap(drawable.bitmap)
                    is AnimatedDrawable2 -> {
                        // Animated images are read through their static bitmap
                        val closeableRef = ImageLoader.getCloseableReference(imgRes)
                        closeableRef?.run {
                            // If the reference holds another image type, the cast throws and the
                            // catch below adds the fallback shortcut.
                            val cs = closeableRef.get() as CloseableStaticBitmap
                            deliverBitmap(cs.underlyingBitmap)
                        }
                    }
                }

            } catch (e: Exception) {
                BLog.e("loadImg ico parsing failure err:$e.message")
                addShortcut(context, "示例应用", null, DrawableRes2.biligame_shortcut, intent)
            } finally {
                // The pipeline reference is released here, after deliverBitmap has already passed
                // on a bitmap made with createBitmap.
                ref.close()
            }
        }

        private fun deliverBitmap(resource: Bitmap) {
            // A recycled source is dropped silently, with no fallback shortcut.
            if (resource.isRecycled) {
                return
            }
            val copy = Bitmap.createBitmap(resource)
            callback(copy)
        }

    }

    fun createShortcut(context: Context, bottomTip: Boolean) {
        val shortcutIntent = Intent(Intent.ACTION_VIEW).apply {
            setClass(context, GameCenterHomeActivity::class.java)
            putExtra("shortcut", true)
        }
        when {
            TextUtils.isEmpty(shortcutName) -> {
                addShortcut(context, "示例应用",
                        null,
                        DrawableRes2.biligame_shortcut,
                        shortcutIntent)
            }
            else -> {
                // Passing -1 as iconRes makes addShortcut depend on the loaded bitmap alone.
                loadIconAsync(context, shortcutIntent, shortcutName, 200, 200, {
                    addShortcut(context, "示例应用",
                            it,
                            -1,
                            shortcutIntent)
                })
            }
        }
        // bottomTip only chooses which tip string the toast shows.
        val message = if (bottomTip) {
            context.getString(StringIds.biligame_shortcut_bottom_tip)
        } else {
            context.getString(StringIds.biligame_shortcut_tip)
        }
        ToastHelper.showLong(context, message)
    }

    private fun loadIconAsync(context: Context, intent: Intent, name: String?, width: Int, height: Int,
                               callback: (Bitmap) -> Unit) {
        // The URL is built from the image name and requested size with a WebP flag; subscribe runs
        // the callbacks on the given executor.
        val imageRequest = ImageRequest
                .fromUri(ImageUrlProcessor.getInstance().buildUrl(UrlBuilder
                        .UrlParams.createWebp(name, width, height, true)))
        ImageRequestBuilder2.getImagePipeline()
                .fetchDecodedImage(imageRequest, null)
                .subscribe(ShortcutImageCallback(context, intent, callback),
                        BoundedExecutor(HandlerFactory.create(3)))
    }

    private fun addShortcut(context: Context, name: String?, bitmap: Bitmap?, iconRes: Int, intent: Intent) {
        // Drops the request when there is no name or no icon at all: a null bitmap is accepted
        // only with a real resource id, so the loaded path (iconRes -1) needs its bitmap.
        if (name == null || (bitmap == null && iconRes == -1)) {
            return
        }
        // A recycled bitmap is logged and dropped rather than handed to the launcher.
        if (null != bitmap && bitmap.isRecycled) {
            BLog.i("GameLauncherShortcut", "add to Launcher icon isRecycled error")
            return
        }
        // Android O and later pin shortcuts instead of the install broadcast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addPinnedShortcut(context, name, bitmap, iconRes, intent)
        } else {
            addShortcutLegacy(context, name, bitmap, iconRes, intent)
        }
    }

    private fun addShortcutLegacy(context: Context, name: String, bitmap: Bitmap?, iconRes: Int, intent: Intent) {
        try {
            // A bitmap is used when present, otherwise the resource id; duplicate=false is sent
            // with the broadcast.
            val addShortcutIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT").apply {
                putExtra(Intent.EXTRA_SHORTCUT_NAME, name)
                putExtra("duplicate", false)
                if (bitmap == null) {
                    putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconRes))
                } else {
                    putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap)
                }
                putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
            }
            context.sendBroadcast(addShortcutIntent)
        } catch (e: Exception) {
            // Failures are only logged, so callers get no error.
            BLog.i("GameLauncherShortcut", e.message)
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun addPinnedShortcut(context: Context, name: String, bitmap: Bitmap?, iconRes: Int, intent: Intent) {
        try {
            // When the manager is missing or pinning is unsupported, the method returns without a
            // shortcut, though createShortcut still shows its toast.
            val shortcutManager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager?
            if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported) {
                // The shortcut id is the label itself, so every shortcut made here shares the same
                // id.
                val pinShortcutInfo = ShortcutInfo.Builder(context, name)
                        .setIcon(if (bitmap == null)
                            Icon.createWithResource(context, iconRes)
                        else
                            Icon.createWithBitmap(bitmap))
                        .setShortLabel(name)
                        .setIntent(intent)
                        .build()
                // FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent; its sender is
                // what the system invokes once the user pins the shortcut.
                val pinnedShortcutCallbackIntent = PendingIntent.getBroadcast(context, 0,
                        Intent(context, GameCenterHomeActivity::class.java), PendingIntent.FLAG_CANCEL_CURRENT)
                shortcutManager.requestPinShortcut(pinShortcutInfo, pinnedShortcutCallbackIntent.intentSender)
            }
        } catch (e: Exception) {
            BLog.i("GameLauncherShortcut", e.message)
        }
    }
}
