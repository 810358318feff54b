/*
 * Presents a protobuf message to gRPC as an InputStream and keeps the message unserialized until
 * first use. drainTo writes it straight to an output stream, and a read whose buffer fits the
 * whole message serializes it into the caller's buffer. Otherwise the message is turned into a
 * byte array stream, which later reads continue from. Any of these paths discards the message, so
 * getMessage works only before the first read or drain.
 */
package app.player;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import io.grpc.Drainable;
import io.grpc.KnownLength;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class MessageInputStream extends InputStream implements Drainable, KnownLength {
    /**
     * Set only when a single-byte read or a too-small buffer forces full serialization; it holds
     * the bytes still unread.
     */
    private ByteArrayInputStream byteStream;
    private MessageLite message;
    private final Parser<?> parser;

    MessageInputStream(MessageLite message, Parser<?> parser) {
        this.message = message;
        this.parser = parser;
    }

    @Override
    public int drainTo(OutputStream target) throws IOException {
        int written;
        if (this.message != null) {
            written = this.message.getSerializedSize();
            this.message.writeTo(target);
            this.message = null;
        } else if (this.byteStream != null) {
            written = (int) StreamUtils.copy(this.byteStream, target);
            this.byteStream = null;
        } else {
            written = 0;
        }
        return written;
    }

    @Override
    public int read() {
        if (this.message != null) {
            this.byteStream = new ByteArrayInputStream(this.message.toByteArray());
            this.message = null;
        }
        if (this.byteStream != null) {
            return this.byteStream.read();
        }
        return -1;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (this.message != null) {
            int size = this.message.getSerializedSize();
            // A message of zero size has nothing to give, so the stream reports its end at once.
            if (size == 0) {
                this.message = null;
                this.byteStream = null;
                return -1;
            } else if (len >= size) {
                // The whole message fits: serialize it straight into the caller's buffer
                CodedOutputStream stream = CodedOutputStream.newInstance(b, off, size);
                this.message.writeTo(stream);
                stream.flush();
                // Throws if the message wrote fewer than size bytes, which keeps the returned
                // count accurate.
                stream.checkNoSpaceLeft();
                this.message = null;
                this.byteStream = null;
                return size;
            } else {
                // The buffer is too small here. For example, with size 10 and len 4, all 10 bytes
                // are serialized, this call returns 4, and later calls read the other 6.
                this.byteStream = new ByteArrayInputStream(this.message.toByteArray());
                this.message = null;
            }
        }
        if (this.byteStream != null) {
            return this.byteStream.read(b, off, len);
        }
        return -1;
    }

    @Override
    public int available() {
        if (this.message != null) {
            return this.message.getSerializedSize();
        }
        if (this.byteStream != null) {
            return this.byteStream.available();
        }
        return 0;
    }

    MessageLite getMessage() {
        if (this.message != null) {
            return this.message;
        }
        throw new IllegalStateException("message not available");
    }

    Parser<?> getParser() {
        return this.parser;
    }
}
