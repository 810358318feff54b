package app;

import com.facebook.common.memory.PooledByteBuffer;
import com.facebook.common.memory.PooledByteBufferInputStream;
import com.facebook.common.references.CloseableReference;

import java.io.InputStream;

/**
 * The encoded bytes of a large image, held from the image pipeline's cache (its own reference,
 * so the caller may close the one it passed) until close(); read through getData().
 */
public class LargeImageSource {

    private CloseableReference<PooledByteBuffer> reference;

    public LargeImageSource(CloseableReference<PooledByteBuffer> reference) {
        this.reference = reference.clone();
    }

    /** The image's bytes as a stream; null once closed. */
    public InputStream getData() {
        return reference == null ? null : new PooledByteBufferInputStream(reference.get());
    }

    public void close() {
        CloseableReference.closeSafely(reference);
        reference = null;
    }
}
