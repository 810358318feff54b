/*
 * Stand-in for the Walle channel library (com.meituan.android.walle), which no registry serves:
 * the channel that a packaged apk carries.
 */
package com.meituan.android.walle;

public class ChannelInfo {
    private final String channel;

    public ChannelInfo(String channel) {
        this.channel = channel;
    }

    public String getChannel() {
        return channel;
    }
}
