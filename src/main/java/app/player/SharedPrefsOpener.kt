/*
 * Opens key-value files either as SharedPreferences through the registry or as a KeyValueStore.
 * The name-based overload puts files under the app's private blkv directory as name.blkv. It then
 * defers to the File overload, so both paths end in the same registry call.
 */
package app.player

import android.content.Context
import com.bilibili.lib.blkv.internal.kv.BlkvKeyValues
import com.bilibili.lib.blkv.internal.sp.SharedPreferencesRegistry
import java.io.File

internal object SharedPrefsOpener {
    fun open(
        context: Context,
        file: File,
        expires: Boolean = false,
        expiryMs: Int = 0
    ): BlkvSharedPreferences {
        return SharedPreferencesRegistry.open(context, file, expires)
    }

    fun open(
        context: Context,
        name: String,
        expires: Boolean = false,
        expiryMs: Int = 0
    ): BlkvSharedPreferences {
        // checkName throws IllegalArgumentException for a name like "a/b", which keeps the file
        // directly inside the blkv directory.
        val file = File(context.getDir("blkv", Context.MODE_PRIVATE), "${name.checkName()}.blkv")
        return open(context, file, expires)
    }

    /**
     * initSize defaults to one page, as reported by the native page size.
     */
    fun openKv(file: File, expires: Boolean = false, initSize: Int = BoundedByteBuffer.pageSize): KeyValueStore {
        return BlkvKeyValues.open(file, expires, initSize)
    }

    private fun String.checkName(): String {
        require(indexOf(File.separatorChar) < 0) {
            "File $this contains a path separator"
        }
        return this
    }
}
