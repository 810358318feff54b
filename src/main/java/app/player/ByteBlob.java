/*
 * Wraps a byte array as a Blob, built either from raw bytes or from a string converted by
 * ByteCodec; equality and hashing follow the array contents.
 */
package app.player;

import android.support.annotation.NonNull;

import java.util.Arrays;

public class ByteBlob implements Blob {

    @NonNull
    private byte[] data;

    public ByteBlob(@NonNull String data) {
        this.data = ByteCodec.toBytes(data);
    }

    public ByteBlob(@NonNull byte[] data) {
        // Keeps the given array itself, so later changes to it show through getBytes, hashCode and
        // equals.
        this.data = data;
    }

    @Override
    @NonNull
    public byte[] getBytes() {
        return data;
    }

    @Override
    public int length() {
        return data.length;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof Blob) {
            Blob other = (Blob) obj;
            return length() == other.length() && Arrays.equals(data, other.getBytes());
        }
        return false;
    }
}
