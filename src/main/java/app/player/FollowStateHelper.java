package app.player;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.helper.AttentionCache;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.okretro.ApiCallback;

import java.util.List;

/**
 * Follows or unfollows a user from a list row through the following API. When the relation has
 * changed, AttentionCache and the row follow it (onFollowChanged, which a row's owner extends to
 * write the state into its item); a failure shows a tip.
 */
public class FollowStateHelper {

    private final Activity activity;
    private final FollowTraceHelper traceHelper;
    private int followSource;

    public FollowStateHelper(Activity activity, FollowTraceHelper traceHelper) {
        this.activity = activity;
        this.traceHelper = traceHelper;
    }

    /**
     * The source that the follow is reported under.
     */
    public FollowStateHelper setFollowSource(int followSource) {
        this.followSource = followSource;
        return this;
    }

    public void follow(Object item, long mid, long uid) {
        FollowingNetApi.followUser2(mid, uid, callback(item, uid, true), followSource);
    }

    public void unfollow(Object item, long mid, long uid) {
        FollowingNetApi.unfollowUser2(mid, uid, callback(item, uid, false), followSource);
    }

    public void onFollowChanged(Object item, long uid, boolean follow) {
        if (follow) {
            AttentionCache.getInstance().addUid(uid);
        } else {
            AttentionCache.getInstance().removeUid(uid);
        }
        traceHelper.onFollowChanged(item);
    }

    private ApiCallback<List<Void>> callback(Object item, long uid, boolean follow) {
        return new ApiCallback<List<Void>>() {
            @Override
            public void onSuccess(@Nullable List<Void> result) {
                onFollowChanged(item, uid, follow);
            }

            @Override
            public void onError(Throwable t) {
                ToastHelper.showShort(activity, follow ? FollowingCardR.string.tip_follow_failed : FollowingCardR.string.tip_unfollow_failed);
            }

            @Override
            public boolean isCancel() {
                return activity == null || activity.isFinishing();
            }
        };
    }
}
