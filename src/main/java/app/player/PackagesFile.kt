/*
 * Reads and writes the per-business package index, parsing loads as a list of EmoticonPackage
 * under the inherited read lock and writing saves under its write lock.
 */
package app.player

import com.bilibili.app.comm.emoticon.model.EmoticonPackage
import tv.danmaku.android.log.BLog
import java.io.File
import java.io.IOException

/**
 * packages cache file
 */
internal class PackagesFile(file: File?) : EmoticonFileStorage(file) {

    override fun save(data: String) {
        lock.writeLock().lock()
        try {
            saveToFile(file, data)
        } catch (e: IOException) {
            // Failures are logged at error level and then swallowed; a failed load falls through
            // to return null.
            BLog.e("emoticon.storage", e.message, e)
        } finally {
            lock.writeLock().unlock()
        }
    }

    override fun load(): List<EmoticonPackage>? {
        lock.readLock().lock()
        try {
            return loadList(file, EmoticonPackage::class.java)
        } catch (e: IOException) {
            BLog.e("emoticon.storage", e.message, e)
        } finally {
            lock.readLock().unlock()
        }
        return null
    }
}
