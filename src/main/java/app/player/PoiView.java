package app.player;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PoiItemInfo;

import java.util.List;

/**
 * The place list's contract: the list (LocationListFragmentV2) and the presenter that loads the
 * places near a position, or those matching a search (NearbyPoiPresenter).
 */
public interface PoiView {

    interface Presenter {
        void onLocationChanged(double longitude, double latitude, boolean isBottom);

        void onPoiSelected(double longitude, double latitude, String keyword, boolean isBottom);

        void onStart();

        void onStop();

        void onDestroy();
    }

    interface PoiListView {
        void showNearbyPois(List<FollowingCard<PoiItemInfo>> nearbyCards);

        void showNextPois(List<FollowingCard<PoiItemInfo>> poiCards);

        void showPois(List<FollowingCard<PoiItemInfo>> poiCards);

        void appendPois(List<FollowingCard<PoiItemInfo>> poiCards);

        void setRefreshing(boolean isRefreshing);

        void showLoading();

        void showEmpty();

        boolean isListEmpty();

        void stopRefresh();

        void showNetworkError();
    }
}
