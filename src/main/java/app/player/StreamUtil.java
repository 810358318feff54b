/*
 * Stream and byte helpers. They read an exact number of bytes from a stream, widen bytes to
 * unsigned values, expose part of a byte array as a stream, and decode an eight-byte
 * sign-magnitude little-endian long.
 */
package app.player;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtil {
    /**
     * Loops because read may return fewer bytes than asked. Returns false at end of stream with
     * the buffer partly filled, and true once length bytes are stored from offset.
     */
    public static final boolean readFully(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int i=0;
        while (i<length) {
            int read=in.read(buffer, i + offset, length - i);
            if (read<0) {
                return false;
            }
            i +=  read;
        }
        return true;
    }

    public static short unsignedByte(byte b) {
        // For example, byte -1 becomes 255, while 127 stays 127.
        if (b<0  ) {
            return (short) (256 + b);
        }

        return b;
    }

    /**
     * Returns a stream of specified length, whose content is read from specified byte array.
     * A length of -1 means the rest of the array.
     */
    public static InputStream sliceStream(byte[] array, long position, long length) throws IOException {
        if (length==-1  ) {
            // Position counts from the start of the array: with a 10-byte array and position 4,
            // the slice holds 6 bytes.
            length = array.length - position;
        }
        ByteArrayInputStream byteStream = new ByteArrayInputStream(array, (int) position, (int) length);
        return new StreamWrapper(byteStream);
    }

    /**
     * Uses the same loop as readFully, but end of stream throws instead of returning false. A
     * normal return is always the requested length.
     */
    public static long readFullyLong(InputStream in, byte[] buffer, long offset, long length) throws IOException {
        long i=0;
        while (i<length) {
            int read=in.read(buffer, (int) (i + offset), (int) (length - i));
            if (read==-1) {
                throw new IOException("Bzip2 EOF");
            }
            i +=  read;
        }
        return length;
    }

    // Little-endian sign-magnitude: the top bit of the last byte holds the sign.
    public static long readLongLE(byte[] buffer, int offset) {
        // Starts from the most significant byte with its sign bit cleared, then folds in bytes 6
        // down to 0. For example, 01 00 00 00 00 00 00 80 gives 1, which is then negated to -1.
        long value=buffer[(offset + 7)] & 0x7F;
        boolean negative = (buffer[(offset + 7)] & 0x80) != 0;
        for (int i=6; i>=0; i--) {
            value = value * 256L + unsignedByte(buffer[(offset + i)]);
        }
        if (negative) {
            value = -value;
        }
        return value;
    }
}
