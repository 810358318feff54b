/*
 * Closes streams while swallowing IOException, and copies one stream into another through a
 * buffer.
 */
package app.player;

import android.support.annotation.Nullable;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    public static void closeQuietly(@Nullable InputStream is) {
        // The cast selects the Closeable overload, since without it this call would resolve to
        // itself and recurse.
        closeQuietly((Closeable) is);
    }

    public static void closeQuietly(@Nullable OutputStream os) {
        closeQuietly((Closeable) os);
    }

    public static void closeQuietly(@Nullable Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
            // ignore
        }
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        // Uses a fresh 4 KiB buffer for each call.
        return copy(input, output, new byte[1024 * 4]);
    }

    public static long copy(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int n;
        // read returns -1 at end of stream. The count is a long so totals over 2 GB fit, and
        // neither stream is flushed or closed here.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
