/*
 * Maps and unmaps file regions and preallocates file space. On Lollipop and later it calls
 * android.system.Os and rethrows ErrnoException as IOException, so callers handle a single
 * exception type. Older releases go through NativeBridge.
 */
@file:JvmName("MmapHelper")

package com.bilibili.lib.blkv.internal

import android.os.Build
import android.system.ErrnoException
import android.system.Os
import android.system.OsConstants
import java.io.FileDescriptor
import java.io.IOException

@Throws(IOException::class)
fun mmap(fd: FileDescriptor, offset: Int, length: Int, readOnly: Boolean, shared: Boolean): Long {

    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
            // Address 0 lets the kernel choose where to place the mapping, and the returned start
            // address is passed back as a Long. Read-only maps use PROT_READ alone; otherwise the
            // mapping is readable and writable.
            Os.mmap(0, length.toLong(),
                    if (readOnly) OsConstants.PROT_READ else OsConstants.PROT_READ or OsConstants.PROT_WRITE,
                    if (shared) OsConstants.MAP_SHARED else OsConstants.MAP_PRIVATE,
                    fd, offset.toLong())
        } catch (e: Exception) {
            // Only ErrnoException is wrapped; any other exception is rethrown unchanged.
            if (e is ErrnoException) {
                throw IOException(e)
            }
            throw e
        }
    } else {
        NativeBridge.mmap(fd, offset, length, readOnly, shared)
    }
}

@Throws(IOException::class)
fun munmap(address: Long, length: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
            // A zero address is skipped on this path, so no munmap call is made for it.
            if (address != 0L) {
                Os.munmap(address, length.toLong())
            }
        } catch (e: Exception) {
            if (e is ErrnoException) {
                throw IOException(e)
            }
            throw e
        }
    } else {
        NativeBridge.munmap(address, length)
    }
}

@Throws(IOException::class)
fun fallocate(fd: FileDescriptor, offset: Int, length: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        try {
            // Reserves disk space for the range from offset to offset + length, so that later
            // writes through a mapping have backing storage.
            Os.posix_fallocate(fd, offset.toLong(), length.toLong())
        } catch (e: Exception) {
            if (e is ErrnoException) {
                throw IOException(e)
            }
            throw e
        }
    } else {
        NativeBridge.posix_fallocate(fd, offset, length)
    }
}
