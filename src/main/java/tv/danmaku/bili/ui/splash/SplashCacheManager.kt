/*
 * Keeps in-memory splash flags and storage helpers: it grades free external storage into levels 1
 * to 3, deletes cache folders, and rate-limits a storage prompt with a timestamp saved in
 * preferences. The two flags reset when the process restarts; only the prompt time persists.
 */
package tv.danmaku.bili.ui.splash

import android.content.Context
import android.os.Environment
import app.player.DownloadStorage
import com.bilibili.base.BiliPreferences
import com.bilibili.commons.io.FileIo
import java.io.File

object SplashCacheManager {
    var splashEnabled = true
    private var storagePrompted = false

    fun setStoragePrompted(prompted: Boolean) {
        storagePrompted = prompted
    }

    fun getStoragePrompted(): Boolean = storagePrompted

    fun getStorageLevel(ctx: Context): Int {
        val info = DownloadStorage.getExternalStorageInfo(ctx)
        // Unknown storage info returns level 1, the same as ample space.
        val free = info?.availableSize ?: return 1
        return when {
            free > 100L * 1024 * 1024 -> 1   // more than 100MB
            // Example: 90MB free fails the first test and passes this one, giving level 2.
            free > 80L * 1024 * 1024 -> 2    // 80-100MB
            else -> 3                           // 80MB or less
        }
    }

    private const val PROMPT_INTERVAL_MS = 6 * 60 * 60 * 1000L // 6 小时

    /**
     * 清理外部缓存目录及 DCIM/bili/.compress 目录。
     */
    fun clearCache(ctx: Context) {
        // External cache directory
        ctx.externalCacheDir?.apply { FileIo.delete(this) }

        // Compressed images under DCIM/bili/.compress
        @Suppress("DEPRECATION")
        val compressDir = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
            "bili${File.separator}.compress"
        )
        // Deletes only an existing directory, so a missing path or a plain file is left alone.
        if (compressDir.exists() && compressDir.isDirectory) {
            FileIo.delete(compressDir)
        }
    }

    /**
     * 距离上次提示是否已超过 6 小时。
     * 是则更新时间戳并返回 true。
     */
    fun shouldShowStoragePrompt(ctx: Context): Boolean {
        val prefs = BiliPreferences.getInstance(ctx)
        val last = prefs.getLong("persist.splash.storage.prompt", 0L)
        val now = System.currentTimeMillis()
        // A stored time at or after now, as after a clock change, also re-prompts, so the prompt
        // never stays blocked.
        if (last == 0L || now - last >= PROMPT_INTERVAL_MS || last >= now) {
            prefs.edit().putLong("persist.splash.storage.prompt", now).apply()
            return true
        }
        return false
    }
}
