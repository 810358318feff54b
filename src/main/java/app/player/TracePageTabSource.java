/*
 * Trace parameter built with the number 6, whose getValue reads the current page tab from
 * FollowingTracePageTab on every call.
 */
package app.player;

import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;

public class TracePageTabSource extends TraceParam {
    public TracePageTabSource() {
        super(6);
    }

    @Override
    public String getValue() {
        return FollowingTracePageTab.INSTANCE.getPageTab();
    }
}
