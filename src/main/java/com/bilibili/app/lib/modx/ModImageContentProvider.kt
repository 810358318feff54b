package com.bilibili.app.lib.modx

import android.content.ContentProvider
import android.content.ContentValues
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.support.annotation.VisibleForTesting
import android.util.Log
import android.webkit.MimeTypeMap
import bolts.Task
import com.bilibili.lib.mod.ModIndex
import com.bilibili.lib.mod.ModRatio
import com.bilibili.lib.mod.ModResource
import com.bilibili.lib.mod.ModResourceClient
import app.player.ModUpdateInfo
import java.io.Closeable
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.concurrent.ConcurrentHashMap

class ModImageContentProvider : ContentProvider() {
    /**
     * Miss counts keyed by encoded path; concurrent because provider calls run on binder threads
     * while callbacks write from a background executor.
     */
    private val failCounts: MutableMap<String, Int> = ConcurrentHashMap()

    override fun insert(uri: Uri?, values: ContentValues?): Uri? {
        return null
    }

    override fun query(uri: Uri?, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun update(uri: Uri?, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1
    }

    override fun delete(uri: Uri?, selection: String?, selectionArgs: Array<out String>?): Int {
        return -1
    }

    override fun getType(uri: Uri): String? {
        val path: String? = uri.encodedPath
        // Takes the text after the last dot, so "/p/m/img/a.png" gives "png"; with no dot the
        // whole path is used, and an unknown extension makes the lookup return null.
        val extName = path!!.substringAfterLast('.')
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extName)
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        if ("r" != mode) {
            throw FileNotFoundException("Reject write mode!")
        }
        if ("content" != uri.scheme && !uri.authority.endsWith(".provider.modimage")) {
            return null
        }
        val encodedPath = uri.encodedPath
        return openPathDescriptor(encodedPath).first
    }

    /**
     * Returns the descriptor with its byte size, or -1 as the size when the data will arrive
     * through a pipe of unknown length.
     */
    private fun openPathDescriptor(encodedPath: String): Pair<ParcelFileDescriptor, Long> {
        val (poolName, modName, path) = splitEncodedPath(encodedPath)
        // splitEncodedPath leaves a part empty when the URI has fewer than three non-empty
        // segments.
        if (poolName.isEmpty() || modName.isEmpty() || path.isEmpty()) {
            Log.w("modx.provider", "invalid pool '$poolName', mod '$modName', path '$path'")
            throw FileNotFoundException("Not found file for $encodedPath")
        }
        // Rejects any ".." segment in pool, mod or path so the lookup cannot climb out of the mod
        // directory.
        if (hasParentSegment(poolName) || hasParentSegment(modName) || hasParentSegment(path)) {
            Log.w("modx.provider", "invalid pool '$poolName', mod '$modName', path '$path'")
            throw FileNotFoundException("Not found file for $encodedPath")
        }

        val modResource = ModResourceClient.getInstance().getResource(context, poolName, modName)
        if (modResource.isAvailable) {
            val file = modResource.getFile(path)
            if (file != null) {
                val fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
                // A successful open clears earlier misses, so the retry budget below starts over
                // for this path.
                failCounts.remove(encodedPath)
                return Pair(fd, fd.statSize)
            }
            Log.w("modx.provider", "retrieveFileByPath($path) returns null from $poolName, $modName .")
            // The first two misses store 1 and 2 and fall through to an update; the third computes
            // 3, throws and stores nothing, so every later miss also throws until a success
            // removes the entry.
            val count = (failCounts[encodedPath] ?: 0) + 1
            if (count <= 2) {
                failCounts[encodedPath] = count
            } else {
                throw FileNotFoundException("Not found file for $encodedPath")
            }
        }

        // Serve the file through a pipe once the mod update has delivered it
        val pipe = createPipePair()
        val readfd = pipe[0]
        val writefd = pipe[1]
        ModResourceClient.getInstance()
                .requestUpdate(
                        context,
                        ModUpdateInfo.Builder(modResource.name, modResource.version).setForce(true).build(),
                        PipeFileCallback(writefd, path, failCounts))
        // The pipe's size is unknown, so -1 is returned, which AssetFileDescriptor treats as
        // unknown length.
        return Pair(readfd, -1L)
    }

    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor? {
        if ("r" != mode) {
            throw FileNotFoundException("Reject write mode!")
        }
        if ("content" != uri.scheme && !uri.authority.endsWith(".provider.modimage")) {
            return null
        }
        val encodedPath = uri.encodedPath
        val (fd, length) = openPathDescriptor(encodedPath)
        // The descriptor always starts at offset 0 and spans the length found above.
        return AssetFileDescriptor(fd, 0, length)
    }

    /**
     * Receives the update for one pipe; it owns the write end and must close it on every outcome,
     * or the reader would wait forever.
     */
    private class PipeFileCallback(val pipe: ParcelFileDescriptor,
                                   val path: String,
                                   val fails: MutableMap<String, Int>)
        : ModResourceClient.ModResourceUpdateListener {
        override fun onFail(info: ModUpdateInfo?, result: ModIndex?) {
            Log.w("modx.provider", "onFail ${info?.poolName}/${info?.modName} Errno ${result?.index}")
            // On KitKat and later the reliable pipe lets the reader see the error text; older
            // pipes can only be closed, which the reader sees as end of data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                pipe.closeWithError("Errno: ${result?.index ?: -1}")
            } else {
                pipe.closeQuietly()
            }
        }

        // the update's other events change nothing here: the pipe ends on the file or the failure
        override fun onStart(task: ModUpdateInfo) {}

        override fun onResult(task: ModUpdateInfo, info: ModRatio) {}

        /**
         * A single attempt only; a failure closes the pipe rather than retrying.
         */
        override fun shouldRetry(): Boolean = false

        override fun onFinish(task: ModUpdateInfo) {}

        override fun onStatus(key: String, name: String) {}

        override fun onProgress(key: String, name: String) {}

        override fun onResourceReady(mod: ModResource) {
            // Copying runs off the callback's thread because a large file could block it until the
            // reader drains the pipe.
            Task.BACKGROUND_EXECUTOR.execute {
                val src = mod.getFile(path)
                if (src == null) {
                    Log.w("modx.provider", "File $path not found in ${mod.name}/${mod.version}")
                    val key = "${mod.name}/${mod.version}/$path"
                    fails[key] = (fails[key] ?: 0) + 1
                    // A ready mod without the file is reported like a failed update, so the
                    // reader's pipe still gets closed.
                    onFail(null, ModIndex(245)) // file missing from the ready mod
                } else {
                    var fos: OutputStream? = null
                    var fis: InputStream? = null
                    try {
                        // AutoCloseOutputStream closes the pipe's write end when the stream is
                        // closed in finally, which gives the reader end of data.
                        fos = ParcelFileDescriptor.AutoCloseOutputStream(pipe).buffered()
                        fis = src.inputStream().buffered()
                        copyStream(fis, fos)
                    } catch (e: Exception) {
                        Log.w("modx.provider", "Write data to pipe failed, maybe client dead", e)
                    } finally {
                        fis?.closeQuietly()
                        fos?.closeQuietly()
                    }
                }
            }
        }

        private fun Closeable.closeQuietly() {
            try {
                close()
            } catch (e: IOException) {
            }
        }

        /**
         * Copies in 8 KiB chunks until read returns 0 or -1 and returns the bytes copied; the
         * streams are left open for the caller.
         */
        fun copyStream(source: InputStream, sink: OutputStream): Long {
            var total = 0L
            val buffer = ByteArray(8192)
            var read: Int
            do {
                read = source.read(buffer)
                if (read > 0) {
                    sink.write(buffer, 0, read)
                    total += read
                }
            } while (read > 0)
            return total
        }
    }

    private fun hasParentSegment(value: String): Boolean {
        // Splits on both slash kinds, so "a\..\b" is caught as well as "a/../b".
        return value.split('/', '\\').any { it == ".." }
    }

    private fun createPipePair(): Array<ParcelFileDescriptor> {
        // A reliable pipe supports closeWithError, which onFail uses on KitKat and later.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ParcelFileDescriptor.createReliablePipe()
        } else {
            ParcelFileDescriptor.createPipe()
        }
    }

    companion object ProviderUris {
        @VisibleForTesting
        fun splitEncodedPath(encodedPath: String): Array<String> {
            // Result holds pool, mod and the remaining path; parts not found stay empty.
            val result = Array(3) { "" }
            var segIdx = 0
            var pathIdx = 0
            var nextPathIdx: Int
            // Takes at most two leading segments and skips empty ones from repeated slashes: for
            // "/pool/mod/a/b.png" the leading slash is skipped, then "pool" and "mod" are stored
            // and the loop stops with pathIdx at "a/b.png".
            do {
                nextPathIdx = encodedPath.indexOf('/', pathIdx)
                if (pathIdx < nextPathIdx) {
                    result[segIdx++] = Uri.decode(encodedPath.substring(pathIdx, nextPathIdx)) ?: ""
                }
                pathIdx = nextPathIdx + 1
            } while (nextPathIdx > -1 && segIdx < 2)

            // The rest of the path, slashes included, is decoded as one part, giving "a/b.png" in
            // the example above.
            if (pathIdx < encodedPath.length) {
                result[segIdx] = Uri.decode(encodedPath.substring(pathIdx)) ?: ""
            }
            return result
        }

        fun buildUri(packageName: String, poolName: String, modName: String, path: String?): Uri {
            // A null path yields a URI ending in a slash, which openPathDescriptor rejects as an
            // empty path.
            return Uri.parse("content://$packageName.provider.modimage/$poolName/$modName/${path ?: ""}")
        }
    }
}
