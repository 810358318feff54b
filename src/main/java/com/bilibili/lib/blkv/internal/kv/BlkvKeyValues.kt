/*
 * Keeps a string-keyed map of lazily decoded values mirrored in a memory-mapped file, where
 * entries follow a 28-byte header and a meta record gives the used size. Construction maps the
 * file under the process lock and loads meta and entries, falling back to an empty layout when
 * either is unreadable. In multi-process mode, reads reload from the file when the meta reports
 * the buffer stale. Commits merge changes into the map, then either append only the changed
 * entries or rewrite every live entry. A ReentrantLock guards map, buffer, meta and wasted, while
 * pendingWrite and its condition serialise writes that hold the process lock across an executor
 * hop.
 */
package com.bilibili.lib.blkv.internal.kv

import app.player.BoundedByteBuffer
import app.player.ByteBufferBase
import app.player.FileLockHandle
import app.player.FileStore
import app.player.KeyValueStore as KeyValueStore2
import app.player.LockManager
import app.player.Closeables
import app.player.open as openFile
import app.player.wrap
import com.bilibili.lib.blkv.internal.Batchable
import com.bilibili.lib.blkv.internal.alignSize
import com.bilibili.lib.blkv.internal.ValueSizer.kvMapSize
import com.bilibili.lib.blkv.internal.ValueSizer.logger
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class BlkvKeyValues(
    private val file: File,
    private val multiProcess: Boolean,
    initialSize: Int
) : KeyValueStore2, Batchable {
    companion object {

        private val instances = HashMap<File, WeakReference<BlkvKeyValues>>()

        @Synchronized fun open(file: File, multiProcess: Boolean, initialSize: Int): BlkvKeyValues {
            return synchronized(instances) {
                BlkvKeyValues(file, multiProcess, initialSize)
                    .also { instances[file] = WeakReference(it) }
            }
        }
    }

    /**
     * Stays null when construction hits an IOException, so commits then only update the in-memory
     * map.
     */
    var mappedFile: FileStore? = null // null indicate memory only file
        private set
    private lateinit var processLock: LockManager
    private lateinit var buffer: ByteBufferBase
    private lateinit var meta: MetaInfo
    // Count for wasted space.
    private var wasted: Int = 0
    private val lock = ReentrantLock()
    private val lockCondition = lock.newCondition()

    /**
     * Process-lock handle taken by commitAsync on the caller's thread and released by its executor
     * task. While it is set, other commits wait on lockCondition and reads reuse it instead of
     * locking again.
     */
    @Volatile
    private var pendingWrite: FileLockHandle? = null
    private val map = HashMap<String, LazyValue>()

    init {
        try {
            val openedFile = file.openFile(false)
            val processLock = LockManager.create(multiProcess, openedFile)
            processLock.lock(false).use {
                val fileSize = openedFile.length2()
                // An empty or missing file is first extended to the aligned initialSize so there
                // is something to map.
                val mappedSize = if (fileSize <= 0) {
                    alignSize(initialSize).also {
                        openedFile.flushRange(0, it)
                    }
                } else {
                    fileSize
                }
                val buffer = openedFile.map(0, mappedSize)
                // Entries begin after a 28-byte header.
                buffer.position = 28

                this.buffer = buffer
                this.processLock = processLock

                // read meta
                this.meta = loadMeta(openedFile, false)
                    ?.takeIf { loadEntries(it) }
                    ?: run {
                        map.clear()
                        wasted = 0
                        buffer.limit = 28
                        buffer.createMetaInfo()
                    }

                // Only an existing file is compacted or shrunk; a freshly sized one is left as
                // allocated.
                if (fileSize > 0) {
                    maybeResize(openedFile)
                }
                // Set last: a read that fails above leaves the instance in memory only.
                mappedFile = openedFile
            }
        } catch (e: IOException) {
            logger.warn(e, "Init failed")
        }
    }

    /**
     * Every value is decoded into a new HashMap, so later commits do not change the returned map's
     * entries.
     */
    override fun getAll(): Map<String, *> {
        lock.withLock {
            reloadForRead()
            val copy = HashMap<String, Any?>(map.size)
            for ((key, pair) in map) {
                copy[key] = pair.getValue()
            }
            return copy
        }
    }

    override fun <T> get(key: String, defaultValue: T): T {
        lock.withLock {
            reloadForRead()
            @Suppress("UNCHECKED_CAST")
            return (map[key]?.getValue() as T?) ?: defaultValue
        }
    }

    /**
     * Returns false when there is no file, the lock fails or sizing fails; in the first two cases
     * the map still takes the changes, so they exist in memory only.
     */
    override fun commitChanges(
        isRemoveAll: Boolean,
        extra: Map<String, LazyValue>,
        changedKeys: ArrayList<String>
    ): Boolean {
        lock.withLock {
            val mappedFile = mappedFile ?: run {
                mergeInto(map, extra, isRemoveAll)
                return false
            }
            while (pendingWrite != null) {
                lockCondition.awaitUninterruptibly()
            }
            val processLock = try {
                processLock.lock(false)
            } catch (e: IOException) {
                mergeInto(map, extra, isRemoveAll)
                logger.warn(e, "Fail to lock")
                return false
            }
            processLock.use {
                // reloaded is false when the reload could not lock or read valid meta; the buffer
                // may then disagree with the map, so the write below compacts instead of
                // appending.
                val reloaded = if (multiProcess) {
                    reloadIfNeeded(mappedFile) { FileLockHandle.getNoOp() } == true
                } else {
                    true
                }
                mergeInto(map, extra, isRemoveAll, changedKeys)

                // Nothing differs from the current map, so the file is left untouched; use still
                // releases the process lock.
                if (changedKeys.isEmpty()) {
                    return true
                }

                try {
                    val needsCompact = isRemoveAll || !reloaded || isWasteful() || meta.isVersioned
                    writeFile(mappedFile, needsCompact, extra)
                } catch (e: IOException) {
                    logger.warn(e, "Fail to ensure size")
                    return false
                }
                return true
            }
        }
    }

    /**
     * The merge and the process lock happen on the caller's thread; the executor task re-enters
     * lock, writes and releases the lock. callback runs outside lock and only after a successful
     * write, so it never runs when there is no file or locking failed.
     */
    override fun commitAsync(
        isRemoveAll: Boolean,
        extra: Map<String, LazyValue>,
        executor: Executor,
        callback: (changedKeys: ArrayList<String>) -> Unit
    ) {
        lock.withLock {
            var needsCompact = isRemoveAll
            mappedFile?.also { mappedFile ->
                try {
                    while (pendingWrite != null) {
                        lockCondition.awaitUninterruptibly()
                    }
                    // If locking throws, pendingWrite stays null and the changes below reach only
                    // the map.
                    pendingWrite = processLock.lock(false)
                    if (multiProcess &&
                        reloadIfNeeded(mappedFile) { FileLockHandle.getNoOp() } != true) {
                        needsCompact = true
                    }
                } catch (e: IOException) {
                    logger.warn(e, "Lock failed, skip write file")
                }
            }

            val changedKeys = ArrayList<String>()
            mergeInto(map, extra, isRemoveAll, changedKeys)

            val mappedFile = mappedFile
            if (mappedFile != null && pendingWrite != null) {
                if (changedKeys.isNotEmpty()) {
                    executor.execute {
                        try {
                            lock.withLock {
                                try {
                                    // isWasteful is checked again here because other commits may
                                    // have run before the task.
                                    writeFile(mappedFile, needsCompact || isWasteful() || meta.isVersioned, extra)
                                } finally {
                                    closePendingWrite()
                                }
                            }
                        } catch (e: IOException) {
                            logger.warn(e, "Fail to ensure size")
                            return@execute
                        }
                        callback(changedKeys)
                    }
                } else {
                    // With no changes the held lock is released at once so waiting commits can go
                    // on.
                    closePendingWrite()
                }
            }
        }
    }

    /**
     * Must run while holding lock, since signalAll wakes commits blocked in awaitUninterruptibly.
     */
    private fun closePendingWrite() {
        pendingWrite?.let {
            Closeables.closeQuietly(it)
            pendingWrite = null
            lockCondition.signalAll()
        }
    }

    /**
     * The compact path sizes the buffer for all entries plus the header; the append path sizes it
     * for the current position plus the new entries only. meta.size then records where the data
     * ends.
     */
    private fun writeFile(mappedFile: FileStore, needsCompact: Boolean, target: Map<String, LazyValue>) {
        if (needsCompact) {
            ensureSize(mappedFile, kvMapSize(map) + 28)
            compact()
        } else {
            ensureSize(mappedFile, buffer.position + kvMapSize(target))
            for ((key, value) in target) {
                buffer.writeEntry(key, value)
            }
        }
        meta.size = buffer.position
        meta.writeTo(buffer, needsCompact)
    }

    private fun mergeInto(
        target: MutableMap<String, LazyValue>,
        source: Map<String, LazyValue>,
        removeAll: Boolean,
        changedKeys: ArrayList<String>? = null
    ) {
        if (removeAll) {
            if (changedKeys != null) {
                // Iterating the union of keys counts each key once, whether it was dropped, added
                // or changed.
                for (key in target.keys + source.keys) {
                    if (target[key] != source[key]) {
                        changedKeys.add(key)
                    }
                }
            }
            wasted = 0
            target.clear()
            target.putAll(source)
        } else {
            for ((key, lazyValue) in source) {
                val e = target.put(key, lazyValue)
                // A new key also counts as changed, since put returns null for it.
                if (changedKeys != null && e != lazyValue) {
                    changedKeys.add(key)
                }
                if (e != null) {
                    ++wasted
                }
            }
        }
    }

    /**
     * Rewrites live entries from just after the header in map iteration order, removing any whose
     * value decodes to null from both the map and the file, and trims limit to the new end.
     */
    private fun compact() {
        buffer.position = 28
        val it = map.iterator()
        while (it.hasNext()) {
            val (key, lazyValue) = it.next()
            val value = lazyValue.getValue()
            if (value == null) {
                it.remove()
            } else {
                buffer.writeEntry(key, lazyValue)
            }
        }
        buffer.limit = buffer.position

        wasted = 0
    }

    /**
     * Grow mapped file by doubling its size until it holds the requested size.
     */
    private fun ensureSize(mappedFile: FileStore, mappedSize: Int) {
        val buffer = buffer
        // Sizes at or above 0x1FFFFFFF are rejected with IllegalArgumentException.
        require(mappedSize < 0x1FFFFFFF)
        if (buffer.size >= mappedSize) {
            buffer.limit = mappedSize
        } else {
            // Example: size 4096 and 9000 needed gives 8192, then 16384; the file grows by 12288
            // before remapping.
            var newSize = buffer.size * 2
            while (newSize < mappedSize) {
                newSize *= 2
            }
            mappedFile.flushRange(buffer.size, newSize - buffer.size)
            val newBuffer = mappedFile.map(0, newSize)
            newBuffer.limit = mappedSize
            newBuffer.position = buffer.position
            this.buffer = newBuffer
        }
    }

    /**
     * 1. Truncate KeyValue pairs to last version when it's overwrites too much.
     * 2. Shrink mapped file if current size is at least four times larger than it's used.
     */
    private fun maybeResize(mappedFile: FileStore) {
        if (isWasteful()) {
            compact()
            meta.size = buffer.position
            meta.writeTo(buffer, true)
        }
        val fileSize = buffer.size
        // Files smaller than four blocks are never shrunk.
        if (fileSize < BoundedByteBuffer.blockSize() * 4) {
            return
        }
        // Shrink size.
        if (buffer.limit * 4 <= fileSize) {
            val newSize = fileSize / 2
            try {
                val remappedBuffer = mappedFile.map(0, newSize)
                mappedFile.setLength2(newSize)
                remappedBuffer.limit = buffer.limit
                remappedBuffer.position = buffer.position
                buffer = remappedBuffer
            } catch (e: IOException) {
                logger.warn(e, "IO failed, ignore here")
            }
        }
    }

    // load data from buffer to map
    private fun loadEntries(meta: MetaInfo): Boolean {
        // Copies the bytes from the current position up to meta.size and decodes them with the
        // protocol's reader until none remain; later duplicates replace earlier ones. On a
        // decoding error entries read so far stay in the map.
        return try {
            buffer.limit = meta.size
            val byteArray = ByteArray(buffer.remaining)
            buffer.getBytes(byteArray)
            val v = byteArray.wrap()

            val reader = meta.protocol.reader
            while (v.hasRemaining) {
                val pair = reader(v)
                if (map.put(pair.first, pair.second) != null) {
                    ++wasted
                }
            }
            true
        } catch (e: IllegalArgumentException) {
            logger.warn(e, "File '${file.name}' destroyed, try rebuilt")
            false
        } catch (e: IndexOutOfBoundsException) {
            logger.warn(e, "File '${file.name}' destroyed, try rebuilt")
            false
        }
    }

    // Reload before a read; a pending async write already holds the process lock.
    private fun reloadForRead() {
        if (multiProcess) {
            val mappedFile = mappedFile ?: return
            try {
                // pendingWrite may be set by another thread's commitAsync before its task runs;
                // the process lock is then already held, so a no-op handle is used.
                reloadIfNeeded(mappedFile) {
                    if (pendingWrite != null) {
                        FileLockHandle.getNoOp()
                    } else {
                        processLock.lock(true)
                    }
                }
            } catch (e: IOException) {
                logger.warn(e, "IO error")
            }
        }
    }

    /**
     * Reload if other process had updated kvs.
     * Returns null when no lock or no valid meta could be obtained.
     */
    private inline fun reloadIfNeeded(mappedFile: FileStore, acquireLock: () -> FileLockHandle?): Boolean? {
        // Returns true without locking when the meta is current. Otherwise it locks and rereads
        // meta; a changed freshness means a rewrite, so the map is cleared and read from the
        // header, while an unchanged one reads only entries after the current position.
        val meta = meta
        if (!meta.isStaleIn(buffer)) {
            return true
        }
        return acquireLock()?.use {
            val newMeta = loadMeta(mappedFile)
                ?: return null
            if (newMeta.isFreshnessChanged(meta)) {
                buffer.position = 28
                map.clear()
            }
            this.meta = newMeta
            loadEntries(newMeta)
        }
    }

    private fun loadMeta(openedFile: FileStore, extend: Boolean = true): MetaInfo? {
        val buffer = buffer
        val result = buffer.readMetaInfo()
            ?: return null
        when {
            // A meta whose size fits the mapping is accepted. Otherwise, with extend, the whole
            // file is remapped if it is long enough, keeping position and limit; else null.
            result.size <= buffer.size -> return result
            !extend -> return null
            else -> {
                val fileSize = openedFile.length2()
                if (result.size > fileSize) {
                    return null
                }
                val newBuffer = openedFile.map(0, fileSize)
                newBuffer.limit = buffer.limit
                newBuffer.position = buffer.position
                this.buffer = newBuffer
                return result
            }
        }
    }

    // Check whether too many updates are overwritten.
    private fun isWasteful(): Boolean = wasted > map.size * 2

    override fun toString(): String = "KVs(file=$file, multiProcess=$multiProcess, meta=$meta, map=$map, wasted=$wasted)"
}
