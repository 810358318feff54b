/*
 * Signs a key/value map by hashing its sorted, URI-encoded pairs plus a fixed suffix. Packs arrays
 * of String and Boolean values into a byte layout and unpacks them again. A 4K-support flag is
 * kept in a static field and mirrored into shared preferences, so it can be read back after the
 * field is lost.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class IpcUtil {
    /**
     * Null means the flag was never set in this process, so isSupport4K reports false until
     * setSupport4K runs.
     */
    public static Boolean support4K = null;

    /**
     * Keys are sorted so that map iteration order never changes the signature. Only values are
     * URI-encoded. For example, {b:"x y", a:"1"} yields "a=1&b=x%20y" before the suffix. A null or
     * empty map returns "" without hashing.
     */
    public static String buildSignedQuery(Map<String, String> map) {
        String query = "";
        if (map != null && map.size() > 0) {
            StringBuilder builder = new StringBuilder();
            ArrayList keys = new ArrayList();
            for (String key : map.keySet()) {
                keys.add(key);
            }
            Collections.sort(keys);
            int next = 0;
            while (true) {
                int index = next;
                if (index < keys.size()) {
                    String key = (String) keys.get(index);
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    builder.append(key).append("=").append(Uri.encode(map.get(key)));
                    next = index + 1;
                } else {
                    // The suffix is appended directly after the last pair, with no "&", before the
                    // whole string is hashed.
                    builder.append(decodeText(9, "XxIdVEtsYRStcpsMdgJnoKxSbWLbZdyP"));
                    query = HashUtils2.md5(builder.toString());
                    return query;
                }
            }
        }
        return query;
    }

    // Layout: count byte, then per value a type byte (1 = String, 2 = Boolean), an int length and the payload.
    public static Object[] decodeParams(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        // The data is copied into a fresh buffer and rewound, so reading starts at the count byte.
        ByteBuffer byteBuffer = ByteBuffer.allocate(data.length).put(data);
        ((Buffer) byteBuffer).rewind();
        int length = 0;
        // Index starts at -1 and is incremented before each store, so the first value lands in
        // slot 0. Type bytes other than 1 or 2 consume only that byte and fill no slot.
        int index = -1;
        Object[] values = new Object[byteBuffer.get()];
        while (byteBuffer.hasRemaining()) {
            byte type = byteBuffer.get();
            if (type == 1) {
                index++;
                length = byteBuffer.getInt();
                byte[] bytes = new byte[length];
                byteBuffer.get(bytes, 0, bytes.length);
                values[index] = new String(bytes);
            } else if (type == 2) {
                index++;
                length = byteBuffer.getInt();
                // A Boolean is true only when its payload byte equals its stored length.
                // encodeParams writes length 1 and byte 1 for true, so both values round-trip.
                values[index] = byteBuffer.get() != length ? Boolean.valueOf(false) : Boolean.valueOf(true);
            }
        }
        return values;
    }

    /**
     * Returns null for null or empty input. Elements must be non-null, since getClass is called on
     * each one. Other classes get code 0, write no bytes, but are still counted in the leading
     * count byte.
     */
    public static byte[] encodeParams(Object[] array) {
        if (array == null || array.length == 0) {
            return null;
        }
        int length = array.length;
        int[] typeCodes = new int[length];
        for (int i = 0; i < length; i++) {
            typeCodes[i] = 0;
            int code = typeCodeOf(array[i].getClass());
            if (code != -1) {
                typeCodes[i] = code;
            }
        }
        if (typeCodes.length != length) {
            return null;
        }
        // The computed size matches the bytes written below, so array() carries no slack. For
        // example, ["ab", true] needs 1 + (1+4+2) + (1+4+1) = 14 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(computeBufferSize(typeCodes, array));
        buffer.put((byte) length);
        for (int i = 0; i < length; i++) {
            int typeCode = typeCodes[i];
            Object value = array[i];
            if (typeCode == 1) {
                // The default charset is used here and in decodeParams, so both sides must share
                // it.
                byte[] bytes = ((String) value).getBytes();
                int byteCount = bytes.length;
                buffer.put((byte) typeCode);
                buffer.putInt(byteCount);
                buffer.put(bytes);
            } else {
                if (typeCode == 2) {
                    buffer.put((byte) typeCode);
                    buffer.putInt(1);
                    buffer.put((byte) (((Boolean) value).booleanValue() ? 1 : 0));
                }
            }
        }
        return buffer.array();
    }

    // Shifts each byte within the range starting at 'A'; the shift grows while the result falls between 'Z' and 'a'.
    public static String decodeText(int shift, String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : text.getBytes()) {
            int code = ((b + shift) - 65) % 57 + 65;
            int step = 0;
            while (code > 90 && code < 97) {
                shift += step * shift;
                step++;
                code = ((b + shift) - 65) % 57 + 65;
                System.out.println("t" + shift);
            }
            sb.append((char) code);
        }
        return sb.toString();
    }

    /**
     * Each String costs 1 type byte, 4 length bytes and its byte count. Each Boolean costs 1 + 4 +
     * 1. Any other value costs nothing. One more byte is added for the count.
     */
    private static int computeBufferSize(int[] typeCodes, Object[] array) {
        int size;
        int total = 1;
        for (int i = 0; i < array.length; i++) {
            Object value = array[i];
            if (typeCodes[i] == 1) {
                size = ((String) value).getBytes().length + 1 + 4;
            } else {
                size = typeCodes[i] == 2 ? 1 + 4 + 1 : 0;
            }
            total += size;
        }
        return total;
    }

    /**
     * Returns -1 for every class other than String and Boolean.
     */
    private static int typeCodeOf(Class<?> cls) {
        return cls == String.class ? 1 : cls == Boolean.class ? 2 : -1;
    }

    public static boolean isSupport4K() {
        if (support4K == null) {
            return false;
        }
        return support4K.booleanValue();
    }

    public static void setSupport4K(Context context, boolean enabled) {
        support4K = Boolean.valueOf(enabled);
        // Mode 0 is private mode. The stored value lets checkSupport4K recover the flag after the
        // static field resets.
        context.getSharedPreferences("share_name_ipc", 0).edit().putBoolean("isSupport4K", enabled).apply();
    }

    /**
     * Checks the in-memory flag first, then falls back to the stored preference, which defaults to
     * false.
     */
    public static boolean checkSupport4K(Context ctx) {
        return isSupport4K() || ctx.getSharedPreferences("share_name_ipc", 0).getBoolean("isSupport4K", false);
    }
}
