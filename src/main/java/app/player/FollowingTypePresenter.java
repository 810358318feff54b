package app.player;

import android.content.Context;

import com.bilibili.bplus.followingcard.net.entity.FollowingType;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the following home's tabs from the app's resources (the same pairs of names and type codes
 * that FollowingCacheCleaner clears the caches of) and hands them to the page.
 */
public class FollowingTypePresenter {
    /** Seconds between two refreshes of a tab, handed to each tab as "refreshTime". */
    private static final int REFRESH_TIME = 30;

    private final FollowingTypeContract.TypesLoadedListener listener;

    public FollowingTypePresenter(FollowingTypeContract.TypesLoadedListener listener) {
        this.listener = listener;
    }

    public void loadTypes(Context context) {
        String[] names = context.getResources().getStringArray(AppResources8.ResourceIds.following_type);
        int[] types = context.getResources().getIntArray(AppResources8.ResourceIds.following_type_key);
        List<FollowingType> list = new ArrayList<>();
        for (int i = 0; i < names.length && i < types.length; i++) {
            list.add(new FollowingType(types[i], names[i]));
        }
        listener.onTypesLoaded(list, REFRESH_TIME);
    }
}
