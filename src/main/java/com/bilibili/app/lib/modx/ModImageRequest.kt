/*
 * Describes an image load whose source is a file inside a mod resource, given either as a full
 * path or as directory plus filename. The path is joined lazily from the parts, and reading uri
 * resolves it once: a local file URI when the mod already holds the file, otherwise a
 * ModImageContentProvider URI that makes the provider fetch it. uri cannot be set directly;
 * setResource and the path setters must be called before uri is first read.
 */
package com.bilibili.app.lib.modx

import android.arch.lifecycle.Lifecycle
import android.content.Context
import android.net.Uri
import android.util.Log
import com.bilibili.app.lib.imageloaderx.ImageLoadRequest
import com.bilibili.lib.mod.ModResource
import com.facebook.common.util.UriUtil
import java.io.File

class ModImageRequest(context: Context, lifecycle: Lifecycle?) : ImageLoadRequest(context, lifecycle) {
    private var resource: ModResource? = null
    private var directory: String? = null
    private var filename: String? = null
    /**
     * Lazily joined and kept until a setter clears it: directory " /img/ " trimmed to "img" plus
     * filename "a.png" gives "img/a.png".
     */
    private var path: String? = null
        get() {
            if (field == null) {
                if (filename == null) {
                    Log.w("modx.image", "Either path or filename is null")
                    return null
                }
                field = if (directory == null) filename else "$directory${File.separatorChar}$filename"
            }
            return field
        }

    /**
     * Never cleared, so the first resolved URI stands for the rest of the request's life, whatever
     * setters run afterwards.
     */
    private var cachedUri: Uri? = null

    override var uri: Uri?
        get() = resolveUri()
        set(value) {
            throw UnsupportedOperationException("ModImageRequest unsupported set uri directly")
        }

    private fun resolveUri(): Uri? {
        if (cachedUri == null) {
            // A missing path gives a null URI without caching, so a later read tries again.
            val path = path ?: return null
            val file = resource?.getFile(path)
            cachedUri = if (file != null) {
                UriUtil.getUriForFile(file)
            } else {
                ModImageContentProvider.buildUri(context.packageName, resource!!.name, resource!!.version, path)
            }
        }
        return cachedUri
    }

    fun setResource(resource: ModResource) = apply { this.resource = resource }

    /**
     * Clearing directory and filename keeps the getter from rebuilding the path from stale parts.
     */
    fun setPath(path: String) = apply {
        this.path = path
        this.directory = null
        this.filename = null
    }

    fun setDirectory(directory: String?) = apply {
        this.directory = directory?.trim(File.separatorChar)
        this.path = null
    }

    fun setFilename(filename: String) = apply {
        this.filename = filename.trim(File.separatorChar)
        this.path = null
    }
}
