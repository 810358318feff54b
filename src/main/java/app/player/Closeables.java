package app.player;

import java.io.Closeable;
import java.io.IOException;

/**
 * Closes without throwing.
 */
public final class Closeables {
    private Closeables() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException | RuntimeException ignored) {
                // quietly
            }
        }
    }
}
