/*
 * Defines the JSON field layout and checksum shared by the encoder and decoder. The type constant
 * selects which fields a record carries: public records hold the identifiers plus the entries of
 * mapPersistEnv, private records hold fts and fiv, and legacy records hold both. mergeEnv
 * recombines a public and a private record that were read from separate files into one env.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.biliid.internal.storage.external.PersistEnv;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.zip.Adler32;

import org.json.JSONObject;

public class EnvFormat {
    /**
     * Legacy is the only type for which both hasPublicFields and hasPrivateFields are true.
     */
    public static final int TYPE_LEGACY = 0;
    public static final int TYPE_PUBLIC = 1;
    public static final int TYPE_PRIVATE = 2;

    /**
     * If either side is null, the other is returned as it is, so the result is null only when both
     * inputs are null.
     */
    @Nullable
    public static PersistEnv mergeEnv(@Nullable PersistEnv publicEnv, @Nullable PersistEnv privateEnv) {
        PersistEnv env;
        if (publicEnv == null) {
            env = privateEnv;
        } else if (privateEnv == null) {
            env = publicEnv;
        } else {
            // With both halves present, a new env takes the identifiers from the public record and
            // the timing fields fts and fiv from the private one.
            env = new PersistEnv();
            env.buvid = publicEnv.buvid;
            env.buvid2 = publicEnv.buvid2;
            env.buvidBackup = publicEnv.buvidBackup;
            env.did = publicEnv.did;
            env.guid = publicEnv.guid;
            env.androidid = publicEnv.androidid;
            env.imei = publicEnv.imei;
            env.buvidLocal = publicEnv.buvidLocal;
            env.buvidServer = publicEnv.buvidServer;
            env.fts = privateEnv.fts;
            env.fiv = privateEnv.fiv;
        }
        return env;
    }

    @Nullable
    public static String toJson(@NonNull PersistEnv env, int type) {
        // Any exception while building the object is swallowed and becomes a null return, which
        // EnvEncoder passes on.
        try {
            JSONObject json = new JSONObject();
            if (hasPublicFields(type)) {
                json.put("buvid", env.buvid);
                json.put("buvid2", env.buvid2);
                json.put("buvidBackup", env.buvidBackup);
                json.put("did", env.did);
                json.put("guid", env.guid);
                json.put("androidid", env.androidid);
                json.put("imei", env.imei);
                json.put("buvidLocal", env.buvidLocal);
                json.put("buvidServer", env.buvidServer);

                // Map entries are written as top-level keys next to the fixed fields. A map key
                // equal to a fixed name such as "buvid" therefore replaces that value.
                for (Map.Entry<String, String> pair : env.mapPersistEnv.entrySet()) {
                    json.put(pair.getKey(), pair.getValue());
                }
            }
            if (hasPrivateFields(type)) {
                json.put("fts", env.fts);
                json.put("fiv", env.fiv);
            }
            return json.toString();
        } catch (Exception ignore) {
        }
        return null;
    }

    @Nullable
    public static PersistEnv fromJson(@NonNull String json, int type) {
        PersistEnv env;
        try {
            env = new PersistEnv();
            // Malformed JSON throws here; the catch below turns that into a null result.
            JSONObject object = new JSONObject(json);
            if (hasPublicFields(type)) {
                // optString gives an empty string for a missing key, so absent fields come back as
                // "" rather than null.
                env.buvid = object.optString("buvid");
                env.buvid2 = object.optString("buvid2");
                env.buvidBackup = object.optString("buvidBackup");
                env.did = object.optString("did");
                env.guid = object.optString("guid");
                env.androidid = object.optString("androidid");
                env.imei = object.optString("imei");
                env.buvidLocal = object.optString("buvidLocal");
                env.buvidServer = object.optString("buvidServer");

                // Only keys listed in PersistEnv.mapKeys are read back, and any key missing from
                // the JSON is stored as "".
                for (String key : PersistEnv.mapKeys) {
                    env.mapPersistEnv.put(key, object.optString(key));
                }
            }
            if (hasPrivateFields(type)) {
                // optLong and optInt default to 0 when fts or fiv is missing.
                env.fts = object.optLong("fts");
                env.fiv = object.optInt("fiv");
            }
        } catch (Exception e) {
            env = null;
        }
        return env;
    }

    private static boolean hasPublicFields(int type) {
        return type == TYPE_PUBLIC || type == TYPE_LEGACY;
    }

    private static boolean hasPrivateFields(int type) {
        return type == TYPE_PRIVATE || type == TYPE_LEGACY;
    }

    @NonNull
    public static byte[] computeChecksum(@NonNull byte[] data) {
        Adler32 adler32 = new Adler32();
        adler32.update(data);
        return longToBytes(adler32.getValue());
    }

    private static byte[] longToBytes(long value) {
        // Long.SIZE / Byte.SIZE is 64 / 8 = 8 bytes. A fresh ByteBuffer is big-endian.
        ByteBuffer buffer = ByteBuffer.allocate(Long.SIZE / Byte.SIZE);
        buffer.putLong(value);
        return buffer.array();
    }

    @Nullable
    public static byte[] concatBytes(@Nullable byte[] a, @Nullable byte[] b) {
        // When one side is null, the other array itself is returned, not a copy.
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        byte[] both = new byte[a.length + b.length];
        System.arraycopy(a, 0, both, 0, a.length);
        System.arraycopy(b, 0, both, a.length, b.length);
        return both;
    }
}
