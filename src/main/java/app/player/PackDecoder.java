/*
 * Splits one received packet into its fixed 10-byte header and its body. The header is decoded
 * when the object is built. getBody decodes the next head.len bytes only when that length fits in
 * the array.
 */
package app.player;

import com.bilibili.bplus.im.protobuf.MsgBody;
import com.bilibili.bplus.im.protobuf.MsgHead;

import java.io.IOException;

public class PackDecoder {
    byte[] raw;
    MsgHead head;

    public PackDecoder(byte[] bytes) {
        raw = bytes;
        // If decoding fails, the error is reported and head stays null, and getBody then returns
        // null.
        head = parseHead();
    }

    private MsgHead parseHead() {
        try {
            if (head == null) {
                head = MsgHead.ADAPTER.decode(copyRange(raw, 0, 10));
            }
        } catch (IOException e) {
            ErrorReporter2.report(e);
        }
        return head;
    }

    public MsgHead getHead() {
        return head;
    }

    public MsgBody getBody() {
        // The length must fit after the header. For example, a 30-byte packet allows len up to 20;
        // a len of 25 returns null instead of copying past the end.
        if (head != null && raw != null && head.len >= 0 && head.len <= raw.length - 10) {
            try {
                return MsgBody.ADAPTER.decode(copyRange(raw, 10, head.len));
            } catch (IOException e) {
                ErrorReporter2.report(e);
            }
        }
        return null;
    }

    /**
     * Null input gives null; otherwise len bytes are copied from start.
     */
    private byte[] copyRange(byte[] original, int start, int len) {
        byte[] dst = null;
        if (original == null) {

        } else {
            dst = new byte[len];
            System.arraycopy(original, start, dst, 0, len);
        }
        return dst;
    }
}
