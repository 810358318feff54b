package common;

import com.bilibili.opd.app.sentinel.SentinelLogBuilder;

/**
 * Where a monitor's logs go (SentinelFactory.setLogHandler): by default each is sent, none when the
 * monitor is turned off; a module's handler may print them instead.
 */
public class SentinelLogHandler {
    private final boolean enabled;

    public SentinelLogHandler(boolean enabled) {
        this.enabled = enabled;
    }

    public void logSentinel(SentinelLogBuilder log) {
        if (enabled) {
            log.send();
        }
    }
}
