package app.player;

import com.bilibili.bplus.followingcard.net.entity.FollowingType;

import java.util.List;

/**
 * The tabs of the following home (FollowingHomeFragment) and who is told when they are known.
 */
public class FollowingTypeContract {

    public interface TypesLoadedListener {
        void onTypesLoaded(List<FollowingType> types, int refreshTime);
    }
}
