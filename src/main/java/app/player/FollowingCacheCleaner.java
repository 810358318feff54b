/*
 * Wipes the following feed's saved state: per-type preference keys built from a resource list of
 * feed types, two shared keys, and the in-memory attention cache. The lifecycle callbacks do
 * nothing, so cleaning happens only when clearFollowingCache is called.
 */
package app.player;

import android.content.Context;

import com.bilibili.base.AppPreferences;
import com.bilibili.bplus.followingcard.helper.AttentionCache;
import com.bilibili.bplus.followingcard.net.entity.FollowingType;

import java.util.ArrayList;
import java.util.List;

public class FollowingCacheCleaner implements FollowingLifecycle {

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    public void clearFollowingCache(Context context) {
        // A null context makes the whole call do nothing, because both the type list and the
        // preferences need it.
        if (context == null) {
            return;
        }
        List<FollowingType> followingTypes = loadFollowingTypes(context);
        AppPreferences preferences = AppPreferences.getInstance(context);
        for (int i = 0; i < followingTypes.size(); i++) {
            // Each key is a prefix plus the numeric type, so type 8 clears "followingInfo8" and
            // "currentCardId8".
            preferences.remove("followingInfo" + String.valueOf(followingTypes.get(i).type));
            preferences.remove("currentCardId" + String.valueOf(followingTypes.get(i).type));
        }
        preferences.remove("notificationId");
        // "hotCard" is the cached first page that FollowingFeedPresenter2 reads before its network
        // load.
        preferences.remove("hotCard");
        AttentionCache.getInstance().reset();

    }

    private List<FollowingType> loadFollowingTypes(Context context) {
        List<FollowingType> followingTypes = new ArrayList<>();
        String[] names = context.getResources().getStringArray(AppResources8.ResourceIds.following_type);
        int[] types = context.getResources().getIntArray(AppResources8.ResourceIds.following_type_key);
        // The two resource arrays are paired by index. The int array must be at least as long as
        // the name array, or this loop throws.
        for (int i = 0, len = names.length; i < len; i++) {
            followingTypes.add(new FollowingType(types[i], names[i]));
        }
        return followingTypes;
    }
}
