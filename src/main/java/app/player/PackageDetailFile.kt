/*
 * Reads and writes one package detail JSON file, taking the inherited lock's write side for saves
 * and read side for loads, so loads may overlap each other but never a save.
 */
package app.player

import com.bilibili.app.comm.emoticon.model.EmoticonPackageDetail
import tv.danmaku.android.log.BLog
import java.io.File
import java.io.IOException

internal class PackageDetailFile(file: File?) : EmoticonFileStorage(file) {

    override fun save(data: String) {
        lock.writeLock().lock()
        try {
            saveToFile(file, data)
        } catch (e: IOException) {
            // I/O failures are only logged at debug level, so the caller cannot tell that the save
            // failed.
            BLog.d("emoticon.storage", e.message, e)
        } finally {
            lock.writeLock().unlock()
        }
    }

    override fun load(): EmoticonPackageDetail? {
        lock.readLock().lock()
        try {
            return loadObject(file, EmoticonPackageDetail::class.java)
        } catch (e: IOException) {
            BLog.d("emoticon.storage", e.message, e)
        } finally {
            lock.readLock().unlock()
        }
        // Reached only when loading threw an IOException, which turns the failure into a null
        // result.
        return null
    }
}
