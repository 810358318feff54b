package com.bilibili.lib.blkv.internal;

import android.system.ErrnoException;
import android.system.Os;
import android.system.OsConstants;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Stand-in for the native bridge of the key-value store (its JNI library can't be loaded here).
 * It reads and writes the mapped memory at the given addresses in the host's byte order, frees
 * native blocks, and maps, unmaps and allocates file space through android.system.Os, the calls
 * the library makes below API 21.
 */
public final class NativeBridge {
    private static final sun.misc.Unsafe UNSAFE;

    static {
        try {
            Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
            f.setAccessible(true);
            UNSAFE = (sun.misc.Unsafe) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private NativeBridge() {
    }

    public static int pageSize() {
        return UNSAFE.pageSize();
    }

    public static long mmap(FileDescriptor fd, int offset, int length, boolean readOnly, boolean shared) throws IOException {
        try {
            return Os.mmap(0, length, readOnly ? OsConstants.PROT_READ : OsConstants.PROT_READ | OsConstants.PROT_WRITE,
                    shared ? OsConstants.MAP_SHARED : OsConstants.MAP_PRIVATE, fd, offset);
        } catch (ErrnoException e) {
            throw new IOException(e);
        }
    }

    public static void munmap(long address, int length) throws IOException {
        try {
            if (address != 0L) Os.munmap(address, length);
        } catch (ErrnoException e) {
            throw new IOException(e);
        }
    }

    public static void posix_fallocate(FileDescriptor fd, int offset, int length) throws IOException {
        try {
            Os.posix_fallocate(fd, offset, length);
        } catch (ErrnoException e) {
            throw new IOException(e);
        }
    }

    public static void free(long address) {
        UNSAFE.freeMemory(address);
    }

    public static void pokeByte(long address, int index, byte value) {
        UNSAFE.putByte(address + index, value);
    }

    public static void pokeShort(long address, int index, short value) {
        UNSAFE.putShort(address + index, value);
    }

    public static void pokeInt(long address, int index, int value) {
        UNSAFE.putInt(address + index, value);
    }

    public static void pokeLong(long address, int index, long value) {
        UNSAFE.putLong(address + index, value);
    }

    public static void pokeBytes(long address, int index, byte[] bytes, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > bytes.length) throw new IndexOutOfBoundsException();
        UNSAFE.copyMemory(bytes, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, null, address + index, length);
    }

    public static byte peekByte(long address, int index) {
        return UNSAFE.getByte(address + index);
    }

    public static short peekShort(long address, int index) {
        return UNSAFE.getShort(address + index);
    }

    public static int peekInt(long address, int index) {
        return UNSAFE.getInt(address + index);
    }

    public static long peekLong(long address, int index) {
        return UNSAFE.getLong(address + index);
    }

    public static void peekBytes(long address, int index, byte[] bytes, int offset, int length) {
        if (offset < 0 || length < 0 || offset + length > bytes.length) throw new IndexOutOfBoundsException();
        UNSAFE.copyMemory(null, address + index, bytes, sun.misc.Unsafe.ARRAY_BYTE_BASE_OFFSET + offset, length);
    }
}
