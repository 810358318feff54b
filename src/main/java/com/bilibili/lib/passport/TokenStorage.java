/*
 * Persists one AccessToken in a file under the app files directory, as Base64 text of a JSON
 * document encrypted by LibBili.aesEncrypt with the signed app secret. Reads, writes and clears
 * each hold an exclusive FileChannel lock, which serializes access among processes that share the
 * file. When the file is absent, readToken migrates a token from an older SharedPreferences entry
 * into the file. Failures are logged and show up as a null token or an unchanged file rather than
 * as exceptions.
 */
package com.bilibili.lib.passport;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.util.Base64;

import app.player.ErrorLogger2;
import app.player.JsonUtils3;
import app.player.ProcessUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.bilibili.api.BiliConfig;
import com.bilibili.commons.io.IoUtils;
import com.bilibili.nativelibrary.LibBili;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.security.InvalidKeyException;

import tv.danmaku.android.log.BLog;

/**
 * {@link AccessToken}本地存储
 *
 */
public class TokenStorage {

    private String fileName;

    public TokenStorage(String fileName) {
        this.fileName = fileName;
    }

    @Nullable
    public AccessToken readToken(Context context) {
        AccessToken accessToken = null;
        File file = getTokenFile(context);
        if (file.exists()) {
            RandomAccessFile accessFile = null;
            FileLock lock = null;

            try {
                // Opened "rw" even for reading, because FileChannel.lock() takes an exclusive lock
                // and needs a writable channel.
                accessFile = new RandomAccessFile(file, "rw");
                FileChannel channel = accessFile.getChannel();
                lock = channel.lock();
                MappedByteBuffer buffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, accessFile.length());
                byte[] bytes = new byte[(int) accessFile.length()];
                buffer.get(bytes);
                String json = new String(bytes, "UTF-8");
                accessToken = decodeToken(json);
                // Returning inside try still runs the finally block, so the lock is released and
                // the file closed. A failed decode returns null here without the "can not read"
                // log.
                return accessToken;
            } catch (IOException e) {
                BLog.w("PassportStorage", "error occurred on read token", e);
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (IOException ignored) {
                    }
                }
                IoUtils.closeQuietly(accessFile);
            }
        } else {
            // 从SharedPreference中读取，读取后迁移到文件
            AccessToken legacyToken = null;
            try {
                BLog.d("PassportStorage", "try read access token from shared preference");
                SharedPreferences sp = context.getSharedPreferences("bili.passport.auth", Context.MODE_PRIVATE);
                String json = sp.getString("afb351f0", null);
                if (json != null) {
                    // The preference entry is removed before decoding, so it is consumed even when
                    // decoding fails or the token is invalid. Only a valid token is rewritten into
                    // the file.
                    sp.edit().remove("afb351f0").apply();
                    legacyToken = decodeToken(json);
                }
            } catch (Exception ignored) {
            }

            if (legacyToken != null && legacyToken.isValid()) {
                writeToken(legacyToken, context);
                return legacyToken;
            }
        }
        // Reached after an IO failure, or when the legacy path found no valid token.
        BLog.w("PassportStorage", "can not read access token");
        return accessToken;
    }

    public void clearToken(Context context) {
        // checkMainProcess only logs; the clear goes ahead in any process.
        checkMainProcess();
        RandomAccessFile file = null;
        FileLock lock = null;
        try {
            file = new RandomAccessFile(getTokenFile(context), "rw");
            FileChannel channel = file.getChannel();
            lock = channel.lock();
            // Truncating instead of deleting keeps the file present, so later reads take the file
            // branch and never fall back to SharedPreferences.
            channel.truncate(0);
        } catch (IOException e) {
            BLog.w("PassportStorage", "error occurred on clear token ", e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException exception) {
                    ErrorLogger2.logError(exception);
                }
            }
            IoUtils.closeQuietly(file);
        }
    }

    public void writeToken(AccessToken token, Context context) {
        if (token == null) {
            BLog.w("PassportStorage", "persistent a null access token");
            return;
        }

        String json = encodeToken(token);
        // If encoding fails with a key error, the write is skipped and the previous file content
        // stays.
        if (json == null) {
            return;
        }

        checkMainProcess();

        FileLock lock = null;
        RandomAccessFile file = null;

        try {
            file = new RandomAccessFile(getTokenFile(context), "rw");
            FileChannel fileChannel = file.getChannel();
            lock = fileChannel.lock();
            // Truncating first leaves no trailing bytes from a longer old token. Mapping
            // READ_WRITE over bytes.length then grows the file to exactly that size.
            fileChannel.truncate(0);
            byte[] bytes = json.getBytes("UTF-8");
            MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_WRITE, 0, bytes.length);
            buffer.put(bytes);
        } catch (IOException e) {
            BLog.w("PassportStorage", "error occurred on persist token ", e);
        } finally {
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ignored) {
                }
            }
            IoUtils.closeQuietly(file);
        }
    }

    /**
     * Computed once per process and shared by all TokenStorage instances.
     */
    private static Boolean isMainProcess = null;

    private void checkMainProcess() {
        if (isMainProcess == null) {
            isMainProcess = ProcessUtils.isMainProcess();
        }
        if (!isMainProcess) {
            BLog.e("PassportStorage", "writing token file in not main process!!!");
        }
    }

    private AccessToken decodeToken(String json) {
        AccessToken accessToken = null;
        if (json != null) {
            try {
                byte[] array = Base64.decode(json, Base64.NO_WRAP);
                array = LibBili.aesDecrypt(BiliConfig.getSignedAppSecret(), array);
                // A null result from LibBili.aesDecrypt leaves the token null.
                if (array != null) {
                    json = new String(array, "UTF-8");
                    accessToken = JsonUtils3.parseBeanWithFeatures(json, AccessToken.class, true);
                }
            } catch (Exception e) {
                BLog.w("PassportStorage", "error occurred on decrypt token", e);
            }
        }
        return accessToken;
    }

    private String encodeToken(AccessToken token) {
        String result = null;
        if (token != null) {
            SerializeConfig config = SerializeConfig.getGlobalInstance();
            config.registerIfNotExists(AccessToken.class, 1, true, false, true, false);
            byte[] bytes = JSON.toJSONBytes(token, config);
            try {
                byte[] secret = LibBili.aesEncrypt(BiliConfig.getSignedAppSecret(), bytes);
                // decodeToken reverses this: Base64 NO_WRAP decoding, then aesDecrypt with the
                // same secret, then JSON parsing.
                result = Base64.encodeToString(secret, Base64.NO_WRAP);
            } catch (InvalidKeyException ignored) {
            }
        }
        return result;
    }

    File getTokenFile(Context context) {
        return new File(context.getFilesDir(), fileName);
    }
}
