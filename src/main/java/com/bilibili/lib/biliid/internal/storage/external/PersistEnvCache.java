/*
 * Keeps one process-wide PersistEnv in memory, loads it once from PersistEnvFile and saves copies
 * back. init starts the load: in a process whose name ends in ":stats" the load runs on the
 * calling thread, and otherwise it runs on the thread of HandlerFactory handler 3. Every getter
 * and setter uses one read-write lock on the shared env, and loading swaps the whole object under
 * the write lock. Saving clones env under the read lock and writes the clone on handler 3, and
 * only the main process saves.
 */
package com.bilibili.lib.biliid.internal.storage.external;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import app.player.HandlerFactory;

import com.bilibili.base.BiliContext;
import com.bilibili.commons.StringUtils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class PersistEnvCache {

    /**
     * Getters take the read lock, as does the clone in saveEnv; setters and the env swap in
     * loadEnv take the write lock.
     */
    private static ReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * Set once loadEnv has run, whether or not a stored env was found, so a failed read is not
     * tried again.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean(false);

    @NonNull
    private static PersistEnv env = new PersistEnv();
    /**
     * True only when readEnv returned a stored env.
     */
    private static boolean envLoaded = false;

    /**
     * Only starts loading. When the load is posted to handler 3 this returns before the file is
     * read, so getters called right after can still see the empty default.
     */
    public static void init() {
        ensureLoaded();
    }

    public static long getFts() {
        lock.readLock().lock();
        try {
            return env.fts;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setFts(long fts) {
        lock.writeLock().lock();
        try {
            env.fts = fts;
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Null until set or loaded from a stored env.
     */
    @Nullable
    public static String getBuvid() {
        lock.readLock().lock();
        try {
            return env.buvid;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setBuvid(String buvid) {
        lock.writeLock().lock();
        try {
            env.buvid = buvid;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Nullable
    public static String getBuvid2() {
        lock.readLock().lock();
        try {
            return env.buvid2;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setBuvid2(String buvid2) {
        lock.writeLock().lock();
        try {
            env.buvid2 = buvid2;
        } finally {
            lock.writeLock().unlock();
        }
    }

    @Nullable
    public static String getDid() {
        lock.readLock().lock();
        try {
            return env.did;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setDid(String did) {
        lock.writeLock().lock();
        try {
            env.did = did;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getGuid() {
        lock.readLock().lock();
        try {
            return env.guid;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setGuid(String guid) {
        lock.writeLock().lock();
        try {
            env.guid = guid;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getAndroidid() {
        lock.readLock().lock();
        try {
            return env.androidid;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setAndroidid(String androidid) {
        lock.writeLock().lock();
        try {
            env.androidid = androidid;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getImei() {
        lock.readLock().lock();
        try {
            return env.imei;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setImei(String imei) {
        lock.writeLock().lock();
        try {
            env.imei = imei;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static void setBuvidLocal(String buvidLocal) {
        lock.writeLock().lock();
        try {
            env.buvidLocal = buvidLocal;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getBuvidLocal() {
        lock.readLock().lock();
        try {
            return env.buvidLocal;
        } finally {
            lock.readLock().unlock();
        }
    }

    public static void setBuvidServer(String buvidServer) {
        lock.writeLock().lock();
        try {
            env.buvidServer = buvidServer;
        } finally {
            lock.writeLock().unlock();
        }
    }

    public static String getBuvidServer() {
        lock.readLock().lock();
        try {
            return env.buvidServer;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Any key is stored, not only those in PersistEnv.mapKeys; a later put with the same key
     * replaces the value.
     */
    public static void putMapValue(String key, String value) {
        lock.writeLock().lock();
        try {
            env.mapPersistEnv.put(key, value);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns null for a key that was never put.
     */
    public static String getMapValue(String key) {
        lock.readLock().lock();
        try {
            return env.mapPersistEnv.get(key);
        } finally {
            lock.readLock().unlock();
        }
    }
    
    private static void ensureLoaded() {

        // This check only skips work. loadEnv checks again because a posted load can run after
        // another load has already finished.
        if (!initialized.get()) {
            String processNameJvm = BiliContext.getProcessNameJvm();

            // In a ":stats" process the file is read on the caller's thread, whatever thread that
            // is.
            if (StringUtils.endsWith(processNameJvm, ":stats")) {
                loadEnv();
            } else {
                // Elsewhere the read is posted to handler 3's thread, or done inline when the
                // caller is already on it.
                if (!HandlerFactory.isCurrentThread(3)) {
                    HandlerFactory.getHandler(3).post(() -> loadEnv());
                } else {
                    loadEnv();
                }
            }

        }
    }

    private static void loadEnv() {
        if (!initialized.get()) {
            // The file is read before the write lock is taken, so getters are not blocked during
            // the read.
            PersistEnv loaded = PersistEnvFile.readEnv();
            lock.writeLock().lock();
            try {
                if (loaded != null) {
                    env = loaded;
                    envLoaded = true;
                } else {
                    envLoaded = false;
                }
                // Set even when loaded is null, so the empty default env stays in use and no later
                // call reads the file again.
                initialized.set(true);
            } finally {
                lock.writeLock().unlock();
            }
        }
    }

    /**
     * Outside the main process this does nothing, so values set there stay in memory only.
     */
    public static void saveEnvAsync() {
        if (BiliContext.isMainProcess2()) {
            HandlerFactory.getHandler(3).post(() -> saveEnv());
        }
    }

    private static void saveEnv() {
        PersistEnv copy;
        lock.readLock().lock();
        try {
            // The copy is taken under the read lock, so no setter runs during it. It still shares
            // mapPersistEnv with env, because clone is shallow.
            copy = env.clone();
        } finally {
            lock.readLock().unlock();
        }
        // Written after the lock is released, so the file write does not hold up getters or
        // setters.
        PersistEnvFile.writeEnv(copy);
    }

}
