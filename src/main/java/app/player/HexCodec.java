package app.player;

import java.io.UnsupportedEncodingException;

/**
 * Hex text of the free-data ciphers: lowercase digits, two a byte, and back.
 */
public final class HexCodec {
    private static final byte[] DIGITS = "0123456789abcdef".getBytes();

    private HexCodec() {
    }

    public static String encode(byte[] data) {
        return new String(digits(data));
    }

    public static String encodeToString(byte[] data) throws UnsupportedEncodingException {
        return new String(digits(data), "UTF-8");
    }

    private static byte[] digits(byte[] data) {
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xf];
            out[2 * i + 1] = DIGITS[data[i] & 0xf];
        }
        return out;
    }

    /**
     * Reads pairs of hex digits, either case; an odd or foreign digit is an IllegalArgumentException.
     */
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

    public static byte[] decodeBytes(byte[] hex) {
        return decode(hex);
    }

    private static int digit(byte b) {
        int d = Character.digit(b, 16);
        if (d < 0) {
            throw new IllegalArgumentException("not a hex digit: " + (char) b);
        }
        return d;
    }
}
