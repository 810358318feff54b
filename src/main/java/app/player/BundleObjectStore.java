/*
 * Keeps chosen public field values of an object across a saved-state cycle. save copies them into
 * an in-memory array keyed by an int stored in the Bundle, and writes the same data to a file in
 * the app cache directory on a background thread. restore finds the array by the Bundle's key,
 * sets the fields back by name and drops the entry, so a snapshot restores from memory once. When
 * memory lacks it, loadFromDisk reads the file back into both the memory cache and the Bundle, and
 * restore can run again. Most cache access and all disk reads and writes are synchronized on the
 * store.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;

import tv.danmaku.android.log.BLog;

/**
 * 利用内存和磁盘缓存保存对象字段,并通过Bundle中记录的key恢复
 */
public class BundleObjectStore {

    private static BundleObjectStore instance;

    /**
     * Lazily created without locking; every caller shares one cache.
     */
    public static BundleObjectStore getInstance() {
        if (instance == null) {
            instance = new BundleObjectStore();
        }
        return instance;
    }

    /**
     * Keyed by the identity hash of a fields array, with the value an Object[] of field values in
     * the same order; save clears it first, while loadFromDisk adds without clearing.
     */
    private SparseArray<Object> cachedObjects = new SparseArray<>();

    public void save(Context context, Bundle bundle, Object object, String[] fields) {
        // 0 means no snapshot is recorded in this bundle.
        int key = bundle.getInt("bundle_key_bundle_manager_fileds_array_hashcode", 0);
        // If the bundle already names a snapshot still in memory, that one is kept and the
        // object's current values are not copied again.
        if (key == 0 || !hasKey(key)) {
            clearCached();
            collectFields(context, object, fields);
            bundle.putInt("bundle_key_bundle_manager_fileds_array_hashcode", System.identityHashCode(fields));
            // The fields are stored under a name ending in the key, so restore can find them from
            // the key alone.
            bundle.putStringArray("bundle_key_bundle_manager_fileds_" + System.identityHashCode(fields), fields);
        }
    }

    public boolean restore(Bundle saved, Object object) {
        boolean result = false;
        if (saved != null && object != null && saved.containsKey(
                "bundle_key_bundle_manager_fileds_array_hashcode")) {
            int key = saved.getInt("bundle_key_bundle_manager_fileds_array_hashcode");
            if (key != 0) {
                String[] fields = saved.getStringArray("bundle_key_bundle_manager_fileds_" + key);

                Object[] objects = (Object[]) getCachedArray(key);
                // The memory entry and the bundle's fields entry are dropped before any check, so
                // even a failed restore uses them up; a retry needs loadFromDisk to put them back.
                removeCached(key, saved);

                if (objects != null && fields != null && (objects.length == fields.length)) {
                    if (fields.length > 0) {
                        Class<?> cls = object.getClass();
                        int validFields = 0;
                        for (int i = 0; i < fields.length; i++) {
                            String field = fields[i];
                            Object o = objects[i];

                            // A null value is skipped and counts as a failure: with 2 fields and
                            // one null value, validFields ends at 1 and the result is false.
                            if (o != null) {
                                try {
                                    // getField finds only public fields, inherited ones included.
                                    Field f = cls.getField(field);
                                    f.setAccessible(true);
                                    f.set(object, o);
                                    ++validFields;
                                } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException igrone) {
                                }
                            }
                        }
                        // True only when every field was set; an empty field list gives false.
                        result = validFields == fields.length;
                    }
                }
            }
        }
        return result;
    }

    private boolean hasKey(int key) {
        return cachedObjects.indexOfKey(key) > -1;
    }

    private synchronized Object getCachedArray(int key) {
        return cachedObjects.get(key);
    }

    private synchronized void removeCached(int key, Bundle saved) {
        cachedObjects.remove(key);
        saved.remove("bundle_key_bundle_manager_fileds_" + key);
    }

    public synchronized void clearCached() {
        cachedObjects.clear();
    }

    private synchronized void putCached(int key, Object o) {
        cachedObjects.put(key, o);
    }

    /**
     * A field that cannot be read is logged and left null at its index, which later makes restore
     * return false.
     */
    private void collectFields(Context context, Object object, String[] fields) {
        Object[] objects = new Object[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String field = fields[i];
            Class<?> cls = object.getClass();
            try {
                Field f = cls.getField(field);
                objects[i] = f.get(object);
            } catch (NoSuchFieldException e) {
                BLog.e("BundleManager", e);
            } catch (IllegalAccessException e) {
                BLog.e("BundleManager", e);
            } catch (IllegalArgumentException e) {
                BLog.e("BundleManager", e);
            }
        }
        // The memory copy and the disk copy use the same identity-hash key that save writes into
        // the bundle.
        putCached(System.identityHashCode(fields), objects);
        serializeAsync(context, System.identityHashCode(fields), fields, objects);
    }

    private void serializeAsync(final Context context, int key, final String[] fields, final Object[] oo) {
        // Each save starts a new thread; serialize is synchronized, so overlapping writes run one
        // after another.
        new Thread("serializeAsync") {

            @Override
            public void run() {
                serialize(context, key, fields, oo);
            }
        }.start();
    }

    private synchronized boolean serialize(Context context, int key, String[] fields, Object[] oo) {
        boolean result = true;
        // Data is written to a uniquely named temp file and only renamed over the cache file after
        // a complete write.
        File swapFile = newTempFile(context);
        if (swapFile.exists()) {
            swapFile.delete();
        }

        if (oo == null || oo.length == 0) {
            // With nothing to write this returns true and leaves any older cache file in place.
            return result;
        }

        ObjectOutputStream objectOutputStream = null;
        FileOutputStream fout = null;
        try {
            fout = new FileOutputStream(swapFile);
            objectOutputStream = new ObjectOutputStream(fout);
            // File layout is an int key, then the String[] fields, then the Object[] values;
            // loadFromDisk reads them in this order, and any value that is not Serializable makes
            // the write fail.
            objectOutputStream.writeInt(key);
            objectOutputStream.writeObject(fields);
            objectOutputStream.writeObject(oo);
        } catch (IOException e) {
            result = false;
        } catch (NullPointerException e) {
            result = false;
        } finally {
            closeQuietly(objectOutputStream);
            closeQuietly(fout);
        }

        if (result) {
            File destFile = getCacheFile(context);
            if (destFile.exists()) {
                destFile.delete();
            }
            // A failed rename counts as failure and the temp file is deleted below.
            result = swapFile.renameTo(destFile);
        } else {
            result = false;
        }
        if (!result) {
            swapFile.delete();
        }

        return result;
    }

    public synchronized boolean loadFromDisk(Context context, Bundle out) {
        boolean ret = false;
        File cacheFile = getCacheFile(context);
        if (!cacheFile.exists()) {
            return ret;
        }

        long lastTime = cacheFile.lastModified();
        // 缓存超过20小时视为过期
        if (System.currentTimeMillis() - lastTime > 72000000L) {
            cacheFile.delete();
            return ret;
        }

        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        boolean available = true;
        Object[] ret2 = null;
        int hash = 0;
        String[] fields = null;
        try {
            fileInputStream = new FileInputStream(cacheFile);
            objectInputStream = new ObjectInputStream(fileInputStream);
            hash = objectInputStream.readInt();
            fields = (String[]) objectInputStream.readObject();
            ret2 = (Object[]) objectInputStream.readObject();
        } catch (Exception e) {
            ErrorLogger2.log(e);
            available = false;
        } finally {
            closeQuietly(fileInputStream);
            closeQuietly(objectInputStream);
        }

        if (available && ret2 != null) {
            // The key and fields go into the bundle in the same form save writes, so a following
            // restore finds them.
            putCached(hash, ret2);
            out.putInt("bundle_key_bundle_manager_fileds_array_hashcode", hash);
            out.putStringArray("bundle_key_bundle_manager_fileds_" + hash, fields);
            ret = true;
        }

        return ret;
    }

    private File newTempFile(Context context) {
        File dir = context.getCacheDir();
        return new File(dir, ".objects." + System.nanoTime() + ".tmp");
    }

    private File getCacheFile(Context context) {
        File dir = context.getCacheDir();
        // One fixed file name, so only the latest written snapshot is on disk.
        return new File(dir, ".objects.cache");
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }
}
