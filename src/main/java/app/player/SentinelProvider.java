/*
 * Supplies the SentinelClient through which BaseImageRequestListener reports image errors.
 */
package app.player;

import com.bilibili.opd.app.sentinel.SentinelClient;

public interface SentinelProvider {
    SentinelClient getSentinel();
}
