/*
 * Byte data exposed as raw bytes plus their length, for payload framing.
 */
package app.player;

import android.support.annotation.NonNull;

/**
 * 字节数据的统一抽象。
 */
interface Blob {

    @NonNull
    byte[] getBytes();

    int length();
}
