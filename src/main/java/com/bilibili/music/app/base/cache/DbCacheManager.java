/*
 * Stores Cacheable objects as JSON rows (CacheBean key and json) in a SimpleDatabase and reads
 * them back with fastjson. save blanks transient and @NoCache fields, serializes the object under
 * generateKey's MD5 hash of class name and cache id, restores the fields, and replaces any row
 * with that key. load, delete and exists take the same generated key, with single quotes escaped
 * into the SQL condition. One shared instance holds the database and a digest guarded by its own
 * lock.
 */
package com.bilibili.music.app.base.cache;

import android.util.Log;

import app.player.SimpleDatabase;
import app.player.ErrorReporter2;

import com.alibaba.fastjson.JSON;
import com.bilibili.music.app.base.rx.RxErrorAction;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Single;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import tv.danmaku.android.log.BLog;

/**
 * MusicDbCacheManager
 */

public class DbCacheManager implements CacheManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile DbCacheManager dbCacheManager;

    private final SimpleDatabase dao;
    private MessageDigest digest = null;

    private DbCacheManager(SimpleDatabase dao) {
        this.dao = dao;
        try {
            // Stays null if MD5 is unavailable; generateKey then falls back to the unhashed name.
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            ErrorReporter2.report(e);
        }
    }

    /**
     * The dao is used only by the first call; later calls return the existing instance and ignore
     * their argument.
     */
    public static CacheManager getInstance(SimpleDatabase dao) {
        if (dbCacheManager == null) {
            synchronized (DbCacheManager.class) {
                if (dbCacheManager == null) {
                    dbCacheManager = new DbCacheManager(dao);
                }
            }
        }
        return dbCacheManager;
    }

    // Escapes single quotes so the key cannot break out of the SQL literal.
    private static String escapeKey(String key) {
        // A null key becomes "null"; "it's" becomes "it''s".
        return String.valueOf(key).replace("'", "''");
    }

    @Override
    public <T extends Cacheable> T load(final String key, final Class<T> tClass) {
        List<CacheBean> beans = dao.selectWhere(CacheBean.class, "key='" + escapeKey(key) + "'");
        T data = null;
        if (beans == null || beans.size() == 0) {
            BLog.d("DBCacheManager", tClass.getName() + " cache not find by key: " + key);
        } else {
            // Only the first matching row is used.
            CacheBean bean = beans.get(0);
            try {
                data = JSON.parseObject(bean.getJson(), tClass);
                // Marks the object as coming from the cache. A parse failure, including a null
                // result making this call throw, is reported, and load returns null.
                data.setIsCache(true);
            } catch (Exception e) {
                BLog.d("DBCacheManager", "parse " + tClass.getName() + " cache fail!, key = " + key);
                ErrorReporter2.report(e);
            }
        }
        return data;
    }

    @Override
    public boolean delete(String key) {
        BLog.d("DBCacheManager", "delete cache where key = " + key);
        return dao.deleteWhere(CacheBean.class, "key='" + escapeKey(key) + "'");
    }

    @Override
    public boolean save(Cacheable data) {
        if (data == null) {
            BLog.d("DBCacheManager", "save cachable is null!");
            return false;
        }
        // 将Transient的字段排除掉
        final Map<Field, Object> backup = new HashMap<>();
        try {
            // Only fields declared by the concrete class are blanked, not inherited ones.
            Field[] fields = data.getClass().getDeclaredFields();
            Object field;
            for (Field i : fields) {
                i.setAccessible(true);
                if ((i.getModifiers() & Modifier.TRANSIENT) != 0
                        || i.getAnnotation(NoCache.class) != null) {
                    field = i.get(data);
                    backup.put(i, field);
                    if (field instanceof List) {
                        i.set(data, Collections.emptyList());
                    } else if (field instanceof Map) {
                        i.set(data, Collections.EMPTY_MAP);
                    } else if (i.getType().isArray()) {
                        i.set(data,
                                Array.newInstance(i.getType().getComponentType(), 0));
                    } else if (i.getType().isPrimitive()) {
                        // The type's default value (false, 0, '\0'), read from a new one-element array.
                        i.set(data, Array.get(Array.newInstance(i.getType(), 1), 0));
                    } else {
                        i.set(data, null);
                    }
                }
            }
        } catch (final Exception e) {
            Log.d("DBCacheManager", "do not cache fail");
        }
        // The key uses the runtime class, so a subclass instance is stored under a different key
        // than its base class.
        final String key = generateKey(data.getClass(), data.getCacheId());
        CacheBean bean = new CacheBean();
        bean.setKey(key);
        bean.setJson(JSON.toJSONString(data));
        // Delete then insert replaces any earlier row; the delete result is ignored and the
        // insert's decides the return value.
        delete(key);
        if (backup != null) {
            // 将Transient的字段还原
            try {
                for (Field i : backup.keySet()) {
                    i.set(data, backup.get(i));
                }
            } catch (final Exception e) {
                /* does not being here */
            }
        }
        boolean success = dao.insert(bean);
        return success;
    }

    @Override
    public void saveAsync(final Cacheable data) {
        // The boolean result is discarded; errors go to RxErrorAction.
        Single.fromCallable(() -> save(data))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ere -> { /* do nothing */ }, RxErrorAction.create());
    }

    @Override
    public <T extends Cacheable> String generateKey(Class<T> tClass, String key) {
        if (digest == null) {
            return tClass.getName() + '_' + key;
        }
        String name = tClass.getName() + '_' + key;
        byte[] bytes;
        // The digest instance is shared across threads, so update and digest run under its lock;
        // digest() also resets it for the next key.
        synchronized (digest) {
            digest.update(name.getBytes(Charset.forName("utf8")));
            bytes = digest.digest();
        }
        StringBuilder hash = new StringBuilder(bytes.length * 2);
        // Each byte is masked to 0–255 and written as two hex digits: -1 gives "ff", 10 gives
        // "0a", so MD5's 16 bytes give 32 characters.
        for (byte b : bytes) {
            hash.append(String.format("%02x", b & 255));
        }
        return hash.toString();
    }

    @Override
    public boolean exists(String key) {
        try {
            // Database errors are reported and treated as absent.
            return dao.existsWhere(CacheBean.class, "key='" + escapeKey(key) + "'");
        } catch (Exception e) {
            ErrorReporter2.report(e);
            return false;
        }
    }
}
