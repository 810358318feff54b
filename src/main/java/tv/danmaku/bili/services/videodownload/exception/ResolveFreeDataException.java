/*
 * Resolve failure that carries an integer code. getCode reports the code and getMessage puts it in
 * front of the message. The two constructors do the same thing with their arguments in swapped
 * order.
 */
package tv.danmaku.bili.services.videodownload.exception;

import com.bilibili.lib.media.resolver.exception.ResolveException;

public class ResolveFreeDataException extends ResolveException {
    private final int mCode;

    public ResolveFreeDataException(int code, String message) {
        super(message);
        this.mCode = code;
    }

    public ResolveFreeDataException(String message, int code) {
        super(message);
        this.mCode = code;
    }

    @Override
    public int getCode() {
        return this.mCode;
    }

    @Override
    public String getMessage() {
        // A code of 0 adds no prefix; for example, code 403 with a null message gives "403:".
        if (this.mCode != 0) {
            String message = super.getMessage();
            if (message == null) {
                message = "";
            }
            return this.mCode + ":" + message;
        }
        return super.getMessage();
    }
}
