/*
 * Resolve-failure exception type that only forwards a message or a cause to ResolveException and
 * adds no state of its own.
 */
package tv.danmaku.bili.services.videodownload.exception;

import com.bilibili.lib.media.resolver.exception.ResolveException;

public class ResolveBangumiException extends ResolveException {
    public ResolveBangumiException(String message) {
        super(message);
    }

    public ResolveBangumiException(Throwable cause) {
        super(cause);
    }
}
