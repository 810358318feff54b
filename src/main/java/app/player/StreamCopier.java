/*
 * Base class for copying a download stream into a file between two byte positions, forwarding
 * progress, the total size and cancellation checks to an optional ProgressListener. Subclasses
 * implement copy and isCancelled and call the protected helpers. Each helper does nothing when no
 * listener was given.
 */
package app.player;

import java.io.FileOutputStream;
import java.io.InputStream;

public abstract class StreamCopier {

    private ProgressListener listener;

    public StreamCopier(ProgressListener listener) {
        this.listener = listener;
    }

    public abstract void copy(InputStream in, FileOutputStream out, long startPos, long endPos) throws Exception;

    public abstract boolean isCancelled();

    protected void reportProgress(long progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    protected void reportTotal(long total) {
        if (listener != null) {
            listener.onTotal(total);
        }
    }

    /**
     * A listener cancels a copy by throwing InterruptedException from its checkCancelled, which
     * then leaves copy through its throws clause.
     */
    protected void checkCancelled() throws InterruptedException {
        if (listener != null) listener.checkCancelled();
    }

    public interface ProgressListener {
        void onProgress(long bytes);

        void onTotal(long total);

        void checkCancelled() throws InterruptedException;
    }
}
