/*
 * Frames a set of key/value fields and a trailing blob into one byte array. A header comes first:
 * the magic RDIO, a 4-byte word packing a has-fields flag with the body size, and one check byte
 * looked up from that word. Then come the fields in insertion order, followed by the trailer.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

public class PayloadWriter {

    /**
     * Four magic bytes, four for the length word and one check byte give a fixed header of 9
     * bytes.
     */
    private static final int headerSize = "RDIO".length() + 4/*c, n*/ + 1/*check*/;
    private static final byte[] EMPTY = new byte[0];

    @Nullable
    private Blob trailer;
    @NonNull
    private final LinkedHashMap<Blob, Blob> fields = new LinkedHashMap<>();

    public void setTrailer(@NonNull Blob trailer) {
        this.trailer = trailer;
    }

    public void putField(@NonNull String key, @Nullable Blob value) {
        fields.put(new ByteBlob(key), value);
    }

    private boolean hasFields() {
        return fields.size() > 0;
    }

    @NonNull
    public byte[] toBytes() {
        int size = computeSize(this);
        byte[] content = new byte[headerSize + size];

        // I.header: magic(rdio) + c/n + check(1byte)
        ByteBuffer buffer = ByteBuffer.wrap(content);

        // 1. magic
        buffer.put(ByteCodec.toBytes("RDIO"));

        // 2. c/n + check
        int c_n = encodeLength(hasFields(), size);
        buffer.putInt(c_n);
        buffer.put(ChecksumTable.lookup(c_n));

        // II.body: byte + string + int32 + any
        if (hasFields()) {
            int index = 0;
            int total = fields.size();
            for (Map.Entry<Blob, Blob> entry : fields.entrySet()) {
                // key
                Blob key = entry.getKey();
                buffer.put((byte) key.length());
                buffer.put(key.getBytes());
                // value
                Blob blob = entry.getValue();
                byte[] bytes = (blob == null) ? EMPTY : blob.getBytes();
                index++;
                // The top bit tells whether another field follows. With two fields and a 5-byte
                // first value, the first word is 0x80000005, and the last field's word has the bit
                // cleared.
                buffer.putInt(encodeLength(index < total, bytes.length));
                buffer.put(bytes);
            }
        }

        // III.trailer
        if (trailer != null) {
            buffer.put(trailer.getBytes());
        }

        return content;
    }

    private static int encodeLength(boolean hasMore, int length) {
        // Bit 31 holds the flag and the low 31 bits hold the length, so a length must stay below
        // 2^31 to leave the flag bit alone.
        return ((hasMore ? 1 : 0) << 31) | length;
    }

    private static int computeSize(PayloadWriter writer) {
        int size = 0;
        if (writer.hasFields()) {
            for (Map.Entry<Blob, Blob> entry : writer.fields.entrySet()) {
                int keySize = entry.getKey().length();
                // Each field takes one key-length byte, the key and a 4-byte length word, plus its
                // value; a null value adds only its word.
                size += 1 + keySize + 4;
                size += entry.getValue() == null ? 0 : entry.getValue().length();
            }
        }

        if (writer.trailer != null) {
            size += writer.trailer.length();
        }
        return size;
    }
}
