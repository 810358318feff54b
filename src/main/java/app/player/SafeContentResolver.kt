package app.player

import android.content.ContentProviderClient
import android.content.Context
import android.database.Cursor
import android.net.Uri
import tv.danmaku.android.log.BLog

/**
 * Content provider calls that a failing or absent provider can't break: a failed query gives null,
 * a failed delete does nothing. acquire holds the provider until commit releases it.
 */
class SafeContentResolver private constructor(private val client: ContentProviderClient?) {

    fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): SafeContentResolver {
        try {
            client?.delete(uri, selection, selectionArgs)
        } catch (e: Exception) {
            BLog.w("SafeContentResolver", e.message)
        }
        return this
    }

    fun commit() {
        client?.release()
    }

    companion object {
        @JvmStatic
        fun query(context: Context, uri: Uri, projection: Array<String>?, selection: String?,
                  selectionArgs: Array<String>?, sortOrder: String?): Cursor? {
            return try {
                context.contentResolver.query(uri, projection, selection, selectionArgs, sortOrder)
            } catch (e: Exception) {
                BLog.w("SafeContentResolver", e.message)
                null
            }
        }

        @JvmStatic
        fun acquire(context: Context, authority: String): SafeContentResolver {
            return SafeContentResolver(context.contentResolver.acquireContentProviderClient(authority))
        }
    }
}
