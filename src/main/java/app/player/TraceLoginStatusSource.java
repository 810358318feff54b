/*
 * Trace parameter built with the number 7, whose getValue reads FollowingTraceStatus's current
 * login status on every call.
 */
package app.player;

import com.bilibili.bplus.followingcard.trace.util.FollowingTraceStatus;

public class TraceLoginStatusSource extends TraceParam {
    public TraceLoginStatusSource() {
        super(7);
    }

    @Override
    public String getValue() {
        return FollowingTraceStatus.INSTANCE.getTraceLoginStatus();
    }
}
