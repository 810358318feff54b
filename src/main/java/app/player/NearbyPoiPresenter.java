/*
 * Fetches points of interest near a location, either unfiltered or matching a keyword, in pages of
 * 20, wraps them as following cards and pushes them to a list view. Each mode keeps its own
 * PageState, so the nearby list and the keyword list page independently. A bottom load asks for
 * pageIndex + 1 and bumps pageIndex only when pois arrive, while a refresh asks for the current
 * pageIndex. A longitude and latitude both of 0 are treated as no location, and the in-flight
 * keyword refresh is kept in mCall so a newer one can cancel it.
 */
package app.player;

import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.LocationInfo;
import com.bilibili.bplus.followingcard.api.entity.PoiItemInfo;
import com.bilibili.bplus.followingcard.net.FollowingNetApi;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.okretro.GeneralResponse;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class NearbyPoiPresenter implements PoiView.Presenter {
    private PoiView.PoiListView mView;
    /**
     * Paging state for one mode; it starts at page 0 with hasMore false, so bottom loads do
     * nothing until a response sets hasMore.
     */
    public class PageState {
        int pageIndex;
        boolean hasMore;
    }
    private PageState mPoiState = new PageState();
    private PageState mKeywordState = new PageState();
    /**
     * The in-flight keyword refresh, cleared when it finishes; bottom loads are not tracked here.
     */
    private ApiCall mCall = null;

    public NearbyPoiPresenter(PoiView.PoiListView listView) {
        mView = listView;
    }

    @Override
    public void onLocationChanged(double longitude, double latitude, boolean isBottom) {
        // Both coordinates being 0 means no fix yet, so a loading state is shown instead of a
        // request.
        if (longitude == 0 && latitude == 0) {
            mView.showLoading();
        } else if (isBottom) {
            //下拉加载更多
            if (mPoiState.hasMore) {
                FollowingNetApi.loadNearbyLocation(longitude, latitude, 20, mPoiState.pageIndex + 1,
                        new ApiCallback<LocationInfo>() {
                            @Override
                            public void onSuccess(@Nullable LocationInfo locationInfo) {
                                if (locationInfo != null) {
                                    mPoiState.hasMore = locationInfo.hasMore;
                                    if (locationInfo.pois != null) {
                                        // The page counter moves only when pois are present; a
                                        // reply with no pois leaves it, so the next bottom load
                                        // asks for the same page again.
                                        mPoiState.pageIndex++;
                                        List<FollowingCard<PoiItemInfo>> data = toFollowingCards(locationInfo.pois);
                                        mView.showNearbyPois(data);
                                    }
                                }
                                // The refreshing indicator is cleared whether or not the reply
                                // carried data.
                                mView.setRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                mView.setRefreshing(false);
                            }
                        });
            }
        } else {
            //刷新
            mView.stopRefresh();
            // Requests mPoiState.pageIndex, which is 0 until a bottom load succeeds; results
            // replace the list through showPois.
            FollowingNetApi.loadNearbyLocation(longitude, latitude, 20, mPoiState.pageIndex,
                    new ApiCallback<LocationInfo>() {
                        @Override
                        public void onSuccess(@Nullable LocationInfo locationInfo) {
                            if (locationInfo != null) {
                                mPoiState.hasMore = locationInfo.hasMore;
                                if (locationInfo.pois != null){
                                    List<FollowingCard<PoiItemInfo>> data = toFollowingCards(locationInfo.pois);
                                    mView.showPois(data);
                                }
                            }
                            mView.setRefreshing(false);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            mView.setRefreshing(false);
                            // After an error the view falls back to its loading state.
                            mView.showLoading();
                        }

                        @Override
                        public void onFailure(@Nullable Call<GeneralResponse<LocationInfo>> call, Throwable t) {
                            // Transport failures show the network error before ApiCallback's own
                            // failure handling runs.
                            mView.showNetworkError();
                            super.onFailure(call, t);
                        }

                        @Override
                        public void onResponse(Call<GeneralResponse<LocationInfo>> call, Response<GeneralResponse<LocationInfo>> response) {
                            mView.showNetworkError();
                            super.onResponse(call, response);
                        }
                    });
        }

    }

    @Override
    public void onPoiSelected(double longitude, double latitude, String keyword, boolean isBottom) {
        if (longitude == 0 && latitude == 0) {
            // Without coordinates a keyword search cannot run, so the empty state is shown.
            mView.showEmpty();
        } else if (isBottom) {
            //下拉加载更多
            if (mKeywordState.hasMore) {
                FollowingNetApi.searchLocation2(longitude, latitude, keyword, 20, mKeywordState.pageIndex + 1,
                        new ApiCallback<LocationInfo>() {
                            @Override
                            public void onSuccess(@Nullable LocationInfo locationInfo) {
                                if (locationInfo != null) {
                                    mKeywordState.hasMore = locationInfo.hasMore;
                                    if (locationInfo.pois != null) {
                                        // As with nearby loads, the keyword page counter advances
                                        // only when pois are present, and results are appended
                                        // rather than replacing the list.
                                        mKeywordState.pageIndex++;
                                        List<FollowingCard<PoiItemInfo>> data = toFollowingCards(locationInfo.pois);
                                        mView.appendPois(data);
                                    }
                                }
                                mView.setRefreshing(false);
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                mView.setRefreshing(false);
                            }
                        });
            }
        } else {
            //刷新
            if (mCall != null) {
                // Cancelling the previous refresh keeps a slower, older search from overwriting
                // results for a newer keyword.
                mCall.cancel();
            }
            mCall = FollowingNetApi.searchLocation2(longitude, latitude, keyword, 20, mKeywordState.pageIndex,
                    new ApiCallback<LocationInfo>() {
                        @Override
                        public void onSuccess(@Nullable LocationInfo locationInfo) {
                            if (locationInfo != null) {
                                mKeywordState.hasMore = locationInfo.hasMore;
                                // A null or empty pois list shows the empty state rather than an
                                // empty page.
                                if (locationInfo.pois != null && !locationInfo.pois.isEmpty()) {
                                    List<FollowingCard<PoiItemInfo>> data = toFollowingCards(locationInfo.pois);
                                    mView.showNextPois(data);
                                } else {
                                    mView.showEmpty();
                                }
                            } else {
                                mView.showEmpty();
                            }
                            mView.setRefreshing(false);
                            mCall = null;
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            mView.setRefreshing(false);
                            mView.showEmpty();
                            mCall = null;
                        }

                        @Override
                        public void onFailure(@Nullable Call<GeneralResponse<LocationInfo>> call, Throwable t) {
                            super.onFailure(call, t);
                            // mCall is cleared on failure too, so the next refresh has no stale
                            // call to cancel.
                            mCall = null;
                        }

                        @Override
                        public boolean shouldIgnore() {
                            // Returns true while the view's list is empty, the value ApiCallback
                            // reads through shouldIgnore.
                            return mView.isListEmpty();
                        }
                    });
        }
    }

    private List<FollowingCard<PoiItemInfo>> toFollowingCards(List<PoiItemInfo>list) {
        List<FollowingCard<PoiItemInfo>> cards = new ArrayList<>();
        for (PoiItemInfo info : list) {
            // Every card gets the same type code -11011 and wraps one PoiItemInfo; order follows
            // the input list, which must not be null.
            FollowingCard<PoiItemInfo> followingCard = new FollowingCard<>(-11011, info);
            cards.add(followingCard);
        }

        return cards;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }
}
