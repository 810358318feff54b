/*
 * Builds the byte form that EnvDecoder reads back. The env is serialized to JSON for the given
 * type and turned into bytes, then prefixed with the 8-byte Adler-32 checksum of those bytes.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.biliid.internal.storage.external.PersistEnv;

public class EnvEncoder {
    @Nullable
    public static byte[] encode(@NonNull PersistEnv persistEnv, int type) {
        byte[] body = toBytes(persistEnv, type);
        // A null body means serialization threw inside EnvFormat.toJson, and null is passed on
        // instead of producing a header-only blob.
        if (body == null) {
            return null;
        }
        return EnvFormat.concatBytes(EnvFormat.computeChecksum(body), body);
    }

    @Nullable
    private static byte[] toBytes(@NonNull PersistEnv persistEnv, int type) {
        String json = toJson(persistEnv, type);
        return json == null ? null : json.getBytes();
    }

    @Nullable
    private static String toJson(@NonNull PersistEnv persistEnv, int type) {
        return EnvFormat.toJson(persistEnv, type);
    }
}
