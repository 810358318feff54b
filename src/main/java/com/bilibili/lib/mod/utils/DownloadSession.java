/*
 * Tracks one mod download's identity, retry tally, outcome and timing in public fields that
 * callers fill in. saveSession keeps a session id and a retry count in a small JSON file, so a
 * later session using the same file reuses the id. It restores from the file when the file parses,
 * and otherwise derives a fresh id. It then writes the file back with the count raised by one.
 */
package com.bilibili.lib.mod.utils;

import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import app.player.HashUtils;

import com.bilibili.api.ClientIdStore;
import com.bilibili.commons.io.FileIo;
import com.bilibili.lib.mod.ModResourceInfo;
import com.bilibili.lib.mod.ModUtils;

import java.io.File;
import java.security.MessageDigest;

import org.json.JSONObject;

public class DownloadSession {

    public String pool;
    public String mod;

    /**
     * "-1" is both the starting value and what generateSessionId returns when hashing fails.
     */
    public String sessionId = "-1";
    public int retryCount;
    public int attempt = 0;

    public boolean finished;
    public ModResourceInfo.Version sourceState;
    public ModResourceInfo.Version targetState;

    public boolean isRetry;
    public boolean isNetworkChanged;
    public int state;

    public boolean isSuccess;
    public boolean isFromCache;
    public boolean isCacheHit;
    public boolean isAborted;
    public int errorCode;
    public @Nullable Exception lastError;
    public int statusCode;

    public long startTimeMs;
    public long endTimeMs;
    public long elapsedMs;
    public long sizeBytes;
    public long downloadedBytes;

    public long connectTimeMs;
    public long readTimeMs;

    /**
     * A null pool becomes "" and the mod name is always "", so id derivation for such a session
     * sees only the pool.
     */
    public DownloadSession(@Nullable String pool) {
        this(pool == null ? "" : pool, "");
    }

    public DownloadSession(String pool, String mod) {
        this.pool = pool;
        this.mod = mod;
    }

    /**
     * Does file I/O and is meant for a worker thread. Every exception is swallowed, leaving
     * sessionId and retryCount at whatever the steps before the failure set.
     */
    @WorkerThread
    public void saveSession(@NonNull File saver) {
        try {
            ModUtils.forceMkdir(saver.getParentFile());
            if (saver.isFile()) {
                String savedJson = FileIo.readFileToString(saver);
                // An unparsable file, or one with an empty id, gets a fresh id, while any retry
                // value already read is kept.
                if (!restoreSession(savedJson)) {
                    sessionId = generateSessionId(pool, mod);
                }
            } else {
                sessionId = generateSessionId(pool, mod);
            }
            FileIo.write(saver, (CharSequence) toJson());
        } catch (Exception ignore) {

        }
    }

    /**
     * optString and optInt fall back to "" and 0 for missing keys, so a file without "sessionId"
     * counts as not restored.
     */
    private boolean restoreSession(String json) {
        try {
            JSONObject object = new JSONObject(json);
            sessionId = object.optString("sessionId");
            retryCount = object.optInt("retry");
            return !TextUtils.isEmpty(sessionId);
        } catch (Exception e) {
            return false;
        }
    }

    @Nullable
    private String toJson() {
        try {
            JSONObject object = new JSONObject();
            object.put("sessionId", sessionId);
            // Stores the count plus one, so each save records one more attempt. A first save with
            // no file writes 1; the next session reading that file gets retryCount 1 and writes 2.
            object.put("retry", retryCount + 1);
            return object.toString();
        } catch (Exception ignore) {
            return null;
        }
    }

    private static String generateSessionId(String pool, String mod) {
        try {
            String clientId = ClientIdStore.getClientId();
            long elapsedRealTime = SystemClock.elapsedRealtime();
            // Mixing in elapsed realtime makes ids differ between calls for the same client, pool
            // and mod.
            String sessionSource = clientId + elapsedRealTime + pool + mod;

            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(sessionSource.getBytes());
            byte[] md5bytes = digest.digest();
            return HashUtils.toHex(md5bytes);
        } catch (Exception e) {
            return "-1";
        }
    }
}
