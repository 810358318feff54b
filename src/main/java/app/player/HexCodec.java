package app.player;

import java.io.UnsupportedEncodingException;

/**
 * Hex text of the free-data ciphers: lowercase digits, two a byte (HashUtils.toHex), and back.
 */
public final class HexCodec {

    private HexCodec() {
    }

    public static String encodeToString(byte[] data) throws UnsupportedEncodingException {
        return HashUtils.toHex(data);
    }

    public static byte[] decode(byte[] hex) {
        if (hex.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of hex digits");
        }
        byte[] out = new byte[hex.length / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) (digit(hex[2 * i]) << 4 | digit(hex[2 * i + 1]));
        }
        return out;
    }

    private static int digit(byte b) {
        int d = Character.digit(b, 16);
        if (d < 0) {
            throw new IllegalArgumentException("not a hex digit: " + (char) b);
        }
        return d;
    }
}
