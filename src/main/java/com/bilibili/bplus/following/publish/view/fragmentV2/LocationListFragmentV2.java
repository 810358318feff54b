/*
 * Lists points of interest around a coordinate pair and lets the user search them. The chosen one
 * is returned through a PublishActionListener. Coordinates come from newInstance or, when both are
 * zero, from a one-shot location request. Either way, NearbyPoiPresenter is told the location and
 * calls back into the PoiListView methods here, which feed PoiCardWithTopAdapter. The loading flag
 * is set by setRefreshing and cleared by showPois or showNextPois, so loadMore never starts a
 * second page request while one is pending. Search focus, edits, scrolling and selection also
 * notify the listener through onReset, onCancel, onShow and onItemSelected.
 */
package com.bilibili.bplus.following.publish.view.fragmentV2;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import app.AppResources8.LayoutRes2;
import app.AppResources8.StringRes2;
import app.AppResources8.ViewIds;
import app.player.FollowingListFragment;
import app.player.FollowingNotifyPresenter;
import app.player.LocationActionListener;
import app.player.LocationHelper;
import app.player.LocationHideListener;
import app.player.NearbyPoiPresenter;
import app.player.PoiView;

import com.bilibili.base.AppHolder;
import com.bilibili.bplus.following.publish.adapter.PoiCardWithTopAdapter;
import com.bilibili.bplus.following.publish.behavior.PublishActionListener;
import com.bilibili.bplus.following.widget.TopicSearchViewV2;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.bplus.followingcard.api.entity.PoiItemInfo;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.magicasakura.widgets.TintProgressBar;

import java.util.ArrayList;
import java.util.List;

public class LocationListFragmentV2 extends FollowingListFragment<PoiCardWithTopAdapter, FollowingNotifyPresenter> implements PoiView.PoiListView, LocationHideListener, LocationActionListener, TitleProvider {

    /**
     * Built in onCreate with this fragment as its view, so it is ready before onViewCreated and
     * the search callbacks use it.
     */
    private PoiView.Presenter presenter;
    /**
     * Last text typed into the search box. It drives filtered paging in loadMore and the answer of
     * isListEmpty.
     */
    private String keyword;
    /**
     * Assigned only by newInstance. Every use checks it for null first.
     */
    private PublishActionListener<PoiInfo> poiCallback;

    /**
     * True while a page request is in flight. loadMore skips its work while it is set.
     */
    private boolean loading = false;

    /**
     * A pair of exact zeros means the location is unknown, which makes checkLocation request it.
     */
    private double latitude;
    private double longitude;
    private TintProgressBar progressBar;
    private TopicSearchViewV2 searchView ;

    public static LocationListFragmentV2 newInstance(double latitude, double longitude, PublishActionListener<PoiInfo> callback) {
        LocationListFragmentV2 fragment = new LocationListFragmentV2();
        fragment.poiCallback = callback;
        fragment.latitude = latitude;
        fragment.longitude = longitude;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NearbyPoiPresenter(this);
    }

    @Override
    public int getContainerId() {
        return ViewIds.fl_root;
    }

    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Both views come from the layout that super inflates from getLayoutRes.
        progressBar = (TintProgressBar) view.findViewById(ViewIds.progress_bar);
        searchView = (TopicSearchViewV2) view.findViewById(ViewIds.following_topic_search);

        searchView.getSearchEdit().setHint(StringRes2.lbs_search_near_location);
        searchView.getBackView().setVisibility(View.GONE);
        searchView.getCancelView().setVisibility(View.GONE);
        searchView.getSearchEdit().setImeOptions(EditorInfo.IME_ACTION_DONE);

        searchView.setCancelListener(this::clearSearch);
        // On the first focus, the cancel view is still hidden, so the list is cleared and cancel
        // is shown. Later focus changes skip this until clearSearch hides cancel again.
        searchView.getSearchEdit().setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (poiCallback != null) {
                    poiCallback.onReset();
                }
                if (searchView.getCancelView().getVisibility() != View.VISIBLE) {
                    onSearchClicked();
                    searchView.getCancelView().setVisibility(View.VISIBLE);

                }
            }
        });
        searchView.setSearchChangeLisnter(s->{
            onSearchChanged(s.toString());
        });

        if (recyclerView != null) {
            // Any scroll that leaves the idle state tells the listener to cancel.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState != RecyclerView.SCROLL_STATE_IDLE && poiCallback != null) {
                        poiCallback.onCancel();
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the location is unknown, the first load happens inside the checkLocation callback
        // instead of here.
        if (checkLocation()){
            presenter.onLocationChanged(latitude,longitude,false);
        }
        if (refreshLayout != null) {
            // Pull-to-refresh is turned off. More pages come only through loadMore.
            refreshLayout.setEnabled(false);
        }
        if (adapter != null) {
            adapter.showAllPois();
        }

    }

    /**
     * Returns true when coordinates are already known; otherwise requests the
     * current location and loads the list once it arrives.
     */
    private boolean checkLocation() {
        boolean result = false;
        // For example, newInstance(0, 0, cb) shows the progress bar and waits for a fix. A real
        // position at exactly 0,0 is treated the same way.
        if (latitude==0&&longitude==0){
            progressBar.setVisibility(View.VISIBLE);
            LocationHelper.getInstance(AppHolder.getApplication()).requestLocation((location, locationStatus, message) -> {
                progressBar.setVisibility(View.GONE);
                // Only status 0 stores the coordinates and loads the list. Any other status just
                // hides the progress bar, leaving the list empty.
                if (locationStatus == 0) {
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    presenter.onLocationChanged(location.getLatitude(), location.getLongitude(),false);
                }
            });
        }else {
            result = true;
        }
        return result;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutRes2.fragment_location_list_v2;
    }

    @Override
    protected void loadMore() {
        if (adapter != null && !loading) {
            // This sets loading through setRefreshing before asking, which blocks repeat calls
            // until showPois or showNextPois clears it.
            setRefreshing(true);
            // A filtered adapter pages through search results for the stored keyword. Otherwise
            // the next page of nearby results is requested.
            if (adapter.isFiltered()) {
                presenter.onPoiSelected(latitude, longitude, keyword, true);
            } else {
                presenter.onLocationChanged(latitude, longitude, true);
            }
        }
    }

    @Override
    protected CardActionListener createCardListener() {
        return PageTabRegistry.getPageTabConfig("0");
    }

    @Override
    protected void initPresenter() {
        // The adapter starts with an empty card list and this fragment as its listener.
        adapter = new PoiCardWithTopAdapter(this, new ArrayList<>());
    }

    @Override
    public int getTopicType() {
        return 0;
    }

    /**
     * Resets the search to its idle state. It shows the full list again and tells the listener it
     * may show itself.
     */
    public void clearSearch() {
        searchView.getSearchEdit().setText("");
        searchView.getSearchEdit().clearFocus();
        searchView.getCancelView().setVisibility(View.GONE);
        if (adapter != null) {
            adapter.showAllPois();
        }
        if (poiCallback != null) {
            poiCallback.onShow();
        }
    }

    public void onSearchChanged(String s) {
        keyword=s;
        if (adapter != null) {
            // Emptying the box, for example by deleting the last character, clears the cards
            // without a query. Any other text asks the presenter to search at the current
            // coordinates.
            if (TextUtils.isEmpty(s)) {
                adapter.clearCards();
            } else {
                presenter.onPoiSelected(latitude, longitude, s, false);
            }
        }
    }

    @Override
    public void onSearchClicked() {
        // Clears the list so that results of the coming search replace it.
        if (adapter != null) {
            adapter.clearCards();
        }
        if (poiCallback != null) {
            poiCallback.onReset();
        }
    }

    @Override
    public void onCardAttached(@NonNull FollowingCard card) {
    }

    @Override
    public void onPoiSelected(PoiItemInfo item) {
        // The tag for the click event is chosen in order. A filtered list gives "search".
        // Otherwise, type 1 or 2 gives "base" and any other type gives "surrounding". A null item
        // or poiInfo leaves it empty.
        String msg = "";
        if (item != null && item.poiInfo != null) {
            if (adapter != null && adapter.isFiltered()) {
                msg = "search";
            } else if (item.poiInfo.type == 1 || item.poiInfo.type == 2) {
                msg = "base";
            } else {
                msg = "surrounding";
            }
        }
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("addresslist_click").msg(msg).build());
        if (poiCallback != null) {
            // The search is cleared before the selection is handed over, so the listener sees the
            // unfiltered state.
            clearSearch();
            poiCallback.onItemSelected(item.poiInfo);
        }
    }

    @Override
    public void onRetryClicked() {
        if (adapter != null) {
            // The empty state is hidden, then the first page of nearby results is reloaded.
            adapter.updateEmptyState(false);
        }
        presenter.onLocationChanged(latitude, longitude, false);
    }

    @Override
    public void showNearbyPois(List<FollowingCard<PoiItemInfo>> nearbyCards) {
        if (adapter != null) {
            // Nearby results are appended to the cards already shown rather than replacing them.
            adapter.appendPoiList(nearbyCards);
        }
    }

    @Override
    public void showNextPois(List<FollowingCard<PoiItemInfo>> poiCards) {
        if (adapter != null) {
            adapter.showPoiList(poiCards);
        }
        // This ends the in-flight page request so the next loadMore can run.
        loading = false;
    }
    @Override
    public void showPois(List<FollowingCard<PoiItemInfo>> poiCards) {
        if (adapter != null) {
          // The card list is replaced, then switched to the unfiltered view.
          adapter.setPoiCards(poiCards);

            adapter.showAllPois();

        }
        loading = false;
    }

    @Override
    public void appendPois(List<FollowingCard<PoiItemInfo>> poiCards) {
        if (adapter != null) {
            adapter.appendPoiList(poiCards);
        }
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // The presenter uses this to mark when a request starts and ends. It only updates the
        // loading flag.
        loading = isRefreshing;
    }

    @Override
    public void showLoading() {
        if (adapter != null) {
            adapter.showPoiListWithHeader();
        }
    }

    @Override
    public void showEmpty() {
        if (adapter != null) {
            adapter.updateEmptyState(true);
        }
    }

    @Override
    public boolean isListEmpty() {
        // This reports whether the search keyword is empty, not whether the adapter holds cards.
        return TextUtils.isEmpty(keyword);
    }

    @Override
    public void stopRefresh() {
        // Shows the progress bar and blocks typing until showNetworkError reverses both.
        if (progressBar!=null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        searchView.getSearchEdit().setEnabled(false);
    }

    @Override
    public void showNetworkError() {

        // Hides the progress bar and re-enables the search box that stopRefresh disabled.
        if (progressBar!=null) {
            progressBar.setVisibility(View.GONE);
        }
        searchView.getSearchEdit().setEnabled(true);
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public String getTitle() {
        return getString(StringRes2.lbs_select_location_title);
    }

    @Override
    public void hideLocation() {
        if (poiCallback != null) {
            // Forwards the hide request to the listener, if one is set.
            poiCallback.onHide();
        }
    }
}
