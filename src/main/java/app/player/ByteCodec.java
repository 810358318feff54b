package app.player;

import java.nio.charset.Charset;

/**
 * Turns the blob strings that ByteBlob and PayloadWriter write into their bytes (UTF-8).
 */
final class ByteCodec {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private ByteCodec() {
    }

    static byte[] toBytes(String text) {
        return text.getBytes(UTF_8);
    }
}
