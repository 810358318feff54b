/*
 * Holder that PgcBreakpointLoader fills with an episode's stored progress and play position.
 */
package com.bilibili.bangumi.player.breakpoint;

public final class BreakpointProgress {
    public long progress;
    public long playPosition;
}
