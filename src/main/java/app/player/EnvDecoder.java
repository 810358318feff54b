/*
 * Turns a checksummed byte blob back into a PersistEnv. decode splits off an 8-byte header and
 * recomputes the Adler-32 checksum of the remaining body through EnvFormat. Only when the two
 * match is the body parsed as JSON for the given type, so a truncated or altered blob yields null
 * rather than partial data.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.lib.biliid.internal.storage.external.PersistEnv;

import java.util.Arrays;

public class EnvDecoder {
    @Nullable
    public static PersistEnv decode(@Nullable byte[] data, int type) {
        PersistEnv env = null;
        // Requiring more than 8 bytes rejects a blob that holds only the header and has an empty
        // body.
        if (data != null && data.length > 8) {
            byte[] checksum = Arrays.copyOfRange(data, 0, 8);
            byte[] body = Arrays.copyOfRange(data, 8, data.length);
            // A checksum mismatch leaves env null, which callers cannot tell apart from a parse
            // failure.
            if (checksumMatches(body, checksum)) {
                env = decodeBody(body, type);
            }
        }
        return env;
    }

    private static boolean checksumMatches(@NonNull byte[] body, @NonNull byte[] checksum) {
        byte[] expected = EnvFormat.computeChecksum(body);
        return Arrays.equals(expected, checksum);
    }

    @Nullable
    private static PersistEnv decodeBody(@NonNull byte[] body, int type) {
        return parseJson(new String(body), type);
    }

    @Nullable
    public static PersistEnv parseJson(@NonNull String json, int type) {
        return EnvFormat.fromJson(json, type);
    }
}
