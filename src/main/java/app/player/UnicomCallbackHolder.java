/*
 * Eagerly created single instance of UnicomNoOp returned by getInstance; it adds no members of its
 * own.
 */
package app.player;

import com.bilibili.fd_service.unicom.UnicomNoOp;

public class UnicomCallbackHolder implements UnicomNoOp {
    private static final UnicomCallbackHolder INSTANCE = new UnicomCallbackHolder();

    private UnicomCallbackHolder() {
    }

    public static UnicomCallbackHolder getInstance() {
        return INSTANCE;
    }
}
