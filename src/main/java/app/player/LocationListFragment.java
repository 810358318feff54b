/*
 * Shows a list of nearby points of interest for picking a location, with a keyword search.
 * Coordinates come from newInstance, and when both are zero a device location request fills them
 * in before the first load. Every load goes through the presenter created in onCreate, which calls
 * back into the PoiListView methods here. Those methods update the adapter, the search bar's
 * visibility and the loading flag that gates paging in loadMore. A picked item is passed to the
 * OnLocationSelectedListener and reported as a trace event.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PoiItemInfo;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.following.publish.adapter.PoiCardAdapter;
import com.bilibili.magicasakura.widgets.TintProgressBar;

import java.util.ArrayList;
import java.util.List;

public class LocationListFragment extends FollowingListFragment<PoiCardAdapter,
        FollowingNotifyPresenter> implements PoiView.PoiListView, LocationActionListener {
    /**
     * Created in onCreate; every load in this class goes through it.
     */
    private PoiView.Presenter presenter3;
    /**
     * Assigned in onCreateView, so any method that touches it must run after the view exists.
     */
    private View searchLayout;

    /**
     * Restores the unfiltered list and shows the search bar again.
     */
    public void resetSearch() {
        if (adapter != null) {
            adapter.showAllPois();
        }
        searchLayout.setVisibility(View.VISIBLE);
    }

    public interface OnLocationSelectedListener {
        void onLocationSelected(PoiItemInfo info);

        void onSearchClicked();
    }

    private TintProgressBar progressBar;
    /**
     * True while a page request is outstanding; set through setRefreshing and cleared by showPois
     * and showNextPois. loadMore does nothing while it is set.
     */
    private boolean loading = false;
    private double latitude;
    private double longitude;
    /**
     * The last text passed to search, reused by loadMore to page filtered results.
     */
    private String keyword;
    private OnLocationSelectedListener listener;

    /**
     * The listener and coordinates are stored in fields, not in the arguments bundle; zero for
     * both coordinates means the location is unknown.
     */
    public static LocationListFragment newInstance(double latitude, double longitude,
                                                   OnLocationSelectedListener listener) {
        LocationListFragment fragment = new LocationListFragment();
        fragment.listener = listener;
        fragment.latitude = latitude;
        fragment.longitude = longitude;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter3 = new NearbyPoiPresenter(this);
    }

    @Override
    public int getContainerId() {
        return AppResources8.ViewIds.fl_root;
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        progressBar = (TintProgressBar) view.findViewById(AppResources8.ViewIds.progress_bar);
        searchLayout = view.findViewById(AppResources8.ViewIds.search_layout);
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSearchClicked();
            }
        });
        return view;
    }

    @Override
    protected CardActionListener createCardListener() {
        return PageTabRegistry.getPageTabConfig("0");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // hideLocation returns true only when coordinates are already known; otherwise it has
        // started a location request whose result triggers the first load.
        if (hideLocation()) {
            presenter3.onLocationChanged(latitude, longitude, false);
        }
        if (refreshLayout != null) {
            // Pull-to-refresh is turned off, so further pages come only from loadMore.
            refreshLayout.setEnabled(false);
        }
        if (adapter != null) {
            adapter.showAllPois();
        }
    }

    /**
     * Coordinates count as unknown only when both are exactly zero; a single zero is taken as a
     * real location. Example: (0, 0) shows the progress bar and asks LocationHelper, while (31.2,
     * 121.5) returns true with no request. If the result code is not 0, the progress bar is hidden
     * and nothing is loaded.
     */
    private boolean hideLocation() {
        boolean hideLocation = false;
        if (latitude == 0 && longitude == 0) {
            progressBar.setVisibility(View.VISIBLE);
            LocationHelper.getInstance(com.bilibili.base.AppHolder.getApplication()).requestLocation(new LocationHelper.LocationCallback() {
                @Override
                public void onLocationResult(LocationInfo3 locationInfo, int i, String s) {
                    progressBar.setVisibility(View.GONE);
                    if (i == 0) {
                        latitude = locationInfo.getLatitude();
                        longitude = locationInfo.getLongitude();
                        presenter3.onLocationChanged(locationInfo.getLatitude(), locationInfo.getLongitude(), false);
                    }
                }
            });
        } else {
            hideLocation = true;
        }
        return hideLocation;
    }

    @Override
    protected int getLayoutRes() {
        return AppResources8.LayoutRes2.fragment_location_list;
    }

    @Override
    public int getTopicType() {
        return 0;
    }

    @Override
    protected void loadMore() {
        // Skips when there is no adapter yet or a page is already loading.
        if (adapter == null || loading) {
            return;
        }

        setRefreshing(true);

        // A filtered adapter means a keyword search is showing, so the next page continues that
        // search; otherwise nearby results are paged. The last argument is true only on these
        // paging calls.
        if (adapter.isFiltered()) {
            presenter3.onPoiSelected(latitude, longitude, keyword, true);
        } else {
            presenter3.onLocationChanged(latitude, longitude, true);
        }

    }

    @Override
    protected void initPresenter() {
        adapter = new PoiCardAdapter(this, new ArrayList<>());
    }

    public void search(String keyword) {
        this.keyword = keyword;
        searchLayout.setVisibility(View.GONE);
        if (adapter != null) {
            // An empty keyword clears the list without a request; the search bar stays hidden in
            // both cases.
            if (TextUtils.isEmpty(keyword)) {
                adapter.clearCards();
            } else {
                presenter3.onPoiSelected(latitude, longitude, keyword, false);
            }
        }
    }

    @Override
    public void onSearchClicked() {
        if (adapter != null) {
            adapter.clearCards();
        }
        searchLayout.setVisibility(View.GONE);
        if (listener != null) {
            listener.onSearchClicked();
        }
    }

    @Override
    public void onPoiSelected(PoiItemInfo itemInfo) {
        if (listener != null) {
            listener.onLocationSelected(itemInfo);
        }

        // The event message is "search" when a filtered list is showing, "base" for poi types 1
        // and 2, and "surrounding" otherwise. It stays empty when the item or its poiInfo is null,
        // and the event is still reported.
        String eventId = "";
        if (itemInfo != null && itemInfo.poiInfo != null) {
            if (adapter != null && adapter.isFiltered()) {
                eventId = "search";
            } else if (itemInfo.poiInfo.type == 1
                    || itemInfo.poiInfo.type == 2) {
                eventId = "base";
            } else {
                eventId = "surrounding";
            }
        }

        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("addresslist_click")
                .msg(eventId)
                .build());
    }

    @Override
    public void onRetryClicked() {
        if (adapter != null) {
            adapter.updateEmptyState(false);
        }
        searchLayout.setVisibility(View.VISIBLE);
        // Reloads the first page of nearby results with the current coordinates.
        presenter3.onLocationChanged(latitude, longitude, false);
    }

    @Override
    public void isActivityCardWithoutSketch(@NonNull FollowingCard card) {

    }

    @Override
    public void showNextPois(List<FollowingCard<PoiItemInfo>> followingCards) {
        // Shows a page of results, hides the search bar and clears the loading flag.
        if (adapter != null) {
            adapter.showPoiList(followingCards);
        }
        searchLayout.setVisibility(View.GONE);
        loading = false;
    }

    @Override
    public void showPois(List<FollowingCard<PoiItemInfo>> followingCards) {
        loading = false;
        if (adapter != null) {
            // Nearby results that arrive while a search is showing are not applied. The
            // network-error state is shown instead, and the search bar is left as it is.
            if (adapter.isFiltered()) {
                showNetworkError();
                return;
            }
            adapter.setPoiCards(followingCards);
            adapter.showAllPois();
        }
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void appendPois(List<FollowingCard<PoiItemInfo>> followingCards) {
        // Appends a page. Unlike showPois and showNextPois this leaves the loading flag alone, so
        // loadMore stays blocked until setRefreshing(false) or one of those calls clears it.
        if (adapter != null) {
            adapter.appendPoiList(followingCards);
        }
    }

    @Override
    public void showNearbyPois(List<FollowingCard<PoiItemInfo>> followingCards) {
        if (adapter != null) {
            adapter.appendPoiList(followingCards);
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        loading = isRefreshing;
    }

    @Override
    public void showLoading() {
        if (adapter != null) {
            adapter.showPoiListWithHeader();
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showEmpty() {
        if (adapter != null) {
            adapter.updateEmptyState(true);
        }
        searchLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean isListEmpty() {
        // Reports empty whenever there is no search keyword, however many cards the adapter holds.
        return TextUtils.isEmpty(keyword);
    }

    @Override
    public void stopRefresh() {
        // Shows the progress bar and disables the search bar; showNetworkError reverses both.
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        searchLayout.setEnabled(false);
    }

    @Override
    public void showNetworkError() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        searchLayout.setEnabled(true);
    }
}
