/*
 * A base for JSON-backed emoticon files: subclasses supply save and load, built on the protected
 * helpers that write text with FileIo and parse it with fastjson. The read-write lock is shared
 * with subclasses, and delete takes its write lock itself.
 */
package app.player

import android.support.annotation.WorkerThread
import android.text.TextUtils
import com.alibaba.fastjson.JSON
import com.bilibili.commons.io.FileIo
import tv.danmaku.android.log.BLog
import java.io.File
import java.io.IOException
import java.util.concurrent.locks.ReentrantReadWriteLock

abstract class EmoticonFileStorage(val file: File?) {
	/** Writes the file's JSON text. */
	abstract fun save(data: String)

	/** Reads the file back, or null when there is none. */
	abstract fun load(): Any?

	protected val lock = ReentrantReadWriteLock()

	@WorkerThread
	fun delete() {
		lock.writeLock().lock()
		try {
			// Failures are logged and swallowed, and the write lock is still released in finally.
			file?.delete()
		} catch (e: Exception) {
			BLog.e(TAG, e.message, e)
		} finally {
			lock.writeLock().unlock()
		}
	}

	@WorkerThread
	@Throws(IOException::class)
	protected fun saveToFile(file: File?, data: String) {
		if (file == null) {
			BLog.d(TAG, "save failed cause invalid file")
		} else {
			// Empty text deletes the file instead of writing a zero-length one.
			if (TextUtils.isEmpty(data)) {
				file.delete()
			} else {
				FileIo.write(file, data)
				BLog.dfmt(TAG, "data saved to file(%s)", file.absolutePath)
			}
		}
	}

	@WorkerThread
	protected fun <T> loadObject(file: File?, cls: Class<T>?): T? {
		// Only IOException is caught and logged, giving null; fastjson parse errors are not caught
		// here.
		try {
			return if (file != null && cls != null) JSON.parseObject(FileIo.readText(file), cls) else null
		} catch (e: IOException) {
			ErrorLogger2.log(e)
		}
		return null
	}

	@WorkerThread
	protected fun <T> loadList(file: File?, cls: Class<T>?): List<T>? {
		try {
			return if (file != null && cls != null) JSON.parseArray(FileIo.readText(file), cls) else null
		} catch (e: IOException) {
			ErrorLogger2.log(e)
		}
		return null
	}

	companion object {
		private const val TAG = "emoticon.storage"
	}
}
