/*
 * Holds an in-memory list of ModResource entries and maps a name plus a relative path to a file
 * inside the matching entry's directory. Entries are matched by comparing the given name with each
 * entry's version. getModFile returns a file only if the path stays inside the entry's directory
 * and the file exists; otherwise it returns null.
 */
package com.bilibili.app.comm.hybrid

import android.text.TextUtils
import com.bilibili.lib.mod.ModResource
import java.io.File
import java.io.IOException

/**
 * Repository for getting mod resources.
 *
 * Not thread-safe.
 */
object ModResourceRegistry {
    private var modResources: List<ModResource?>? = null

    fun setModResources(modResources: List<ModResource>?) {
        this.modResources = modResources
    }

    fun hasModResources(): Boolean {
        modResources?.let {
            if (it.size > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Entries without a path are ignored. An existing entry with the same version is removed
     * first, so re-adding replaces it rather than adding a duplicate.
     */
    fun addResource(resource: ModResource) {
        if (resource.path != null) {
            if (modResources == null) {
                modResources = ArrayList()
            } else {
                removeResource(resource)
            }
            (modResources as MutableList<ModResource?>).add(resource)
        }
    }

    private fun removeResource(resource: ModResource) {
        val resList = modResources as? MutableList<ModResource?> ?: return
        resList.listIterator().apply {
            while (hasNext()) {
                val res = next()
                // Removes every entry with an equal version, not only the first.
                if (res?.version == resource.version) {
                    remove()
                }
            }
        }
    }

    fun getModFile(modName: String, path: String): File? {
        var result: File? = null
        if (hasModResources()) {
            val resource = findResource(modName)
            val baseDir = resource?.path
            if (baseDir != null) {
                val file = File(baseDir, path)
                // Blocks paths that escape the entry's directory. For example, with base /a/b and
                // path "../c", the canonical path is /a/c, which is rejected.
                if (isInside(File(baseDir), file) && fileExists(file)) {
                    result = file
                }
            }
        }
        return result
    }

    private fun fileExists(file: File?): Boolean {
        return file != null && file.exists()
    }

    private fun isInside(base: File, file: File): Boolean {
        return try {
            val basePath = base.canonicalPath
            val filePath = file.canonicalPath
            // Appending the separator keeps /a/bc from counting as inside /a/b. Any IOException
            // from canonicalisation counts as outside.
            filePath == basePath || filePath.startsWith(basePath + File.separator)
        } catch (e: IOException) {
            false
        }
    }

    private fun findResource(name: String): ModResource? {
        val resources = modResources ?: return null
        for (resource in resources) {
            // The first matching entry wins. TextUtils.equals also treats two nulls as equal.
            if (resource != null && TextUtils.equals(name, resource.version)) {
                return resource
            }
        }
        return null
    }
}
