package app.player;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Framed values in a stream, as the display id file keeps them: an int as four bytes, high byte
 * first, and a string as its UTF-8 byte count (an int) followed by the bytes.
 */
public final class StreamIo {

    private StreamIo() {
    }

    public static int readInt(InputStream in) throws IOException {
        return new DataInputStream(in).readInt();
    }

    public static void writeInt(OutputStream out, int value) throws IOException {
        new DataOutputStream(out).writeInt(value);
    }

    public static String readString(InputStream in) throws IOException {
        int length = readInt(in);
        if (length < 0) {
            throw new IOException("bad string length " + length);
        }
        // the bytes are taken as they come, so that a wrong length fails at the stream's end
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        while (bytes.size() < length) {
            int n = in.read(buffer, 0, Math.min(buffer.length, length - bytes.size()));
            if (n < 0) {
                throw new EOFException();
            }
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void writeString(OutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(out, bytes.length);
        out.write(bytes);
    }
}
