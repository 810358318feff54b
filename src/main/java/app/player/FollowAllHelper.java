package app.player;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.BatchConcerned;
import com.bilibili.bplus.followingcard.helper.AttentionCache;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows every user of a recommendation section at once through the following API. The callback
 * hears which users are now followed (all of them, or those that did not fail) and whether all
 * succeeded; the section's footer is then redrawn with payload 12, so its button works again.
 */
public class FollowAllHelper {
    private final Activity activity;
    private final FollowTraceHelper traceHelper;
    private final FollowAllCallback callback;

    public FollowAllHelper(Activity activity, FollowTraceHelper traceHelper, FollowAllCallback callback) {
        this.activity = activity;
        this.traceHelper = traceHelper;
        this.callback = callback;
    }

    /**
     * The csrf token goes with the session's cookies; the API's own request signs the call.
     */
    public void followAll(Object sectionHead, @Nullable String csrf, List<Long> mids) {
        int[] uids = new int[mids.size()];
        for (int i = 0; i < uids.length; i++) {
            uids[i] = mids.get(i).intValue();
        }
        FollowingNetApi.followAllUsers(uids, 0, null, new ApiCallback<BatchConcerned<List<Integer>>>() {
            @Override
            public void onSuccess(@Nullable BatchConcerned<List<Integer>> result) {
                List<Integer> failed = result != null ? result.failed_fids : null;
                List<Long> followed = new ArrayList<>();
                for (Long mid : mids) {
                    if (failed == null || !failed.contains(mid.intValue())) {
                        followed.add(mid);
                        AttentionCache.getInstance().addUid(mid);
                    }
                }
                callback.onFollowResult(sectionHead, followed, followed.size() == mids.size());
                traceHelper.notifyItem(sectionHead, 12);
            }

            @Override
            public void onError(Throwable t) {
                ToastHelper.showShort(activity, FollowingCardR.string.tip_follow_failed);
                callback.onFollowResult(sectionHead, new ArrayList<>(), false);
                traceHelper.notifyItem(sectionHead, 12);
            }

            @Override
            public boolean isCancel() {
                return activity == null || activity.isFinishing();
            }
        }, 10);
    }

    public interface FollowAllCallback {
        void onFollowResult(Object sectionHead, List<Long> mids, boolean success);
    }
}
