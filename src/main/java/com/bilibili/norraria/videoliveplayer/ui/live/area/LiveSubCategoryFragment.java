/*
 * Shows a paged grid of live rooms for one area, with a tag strip of that area's sibling sub-areas
 * and a radio group of sort orders above it. A refresh first fetches the parent's sub-areas when
 * only the "all" tag is known, then selects the current area and loads page one; later pages load
 * as scrolling nears the end of the list. The area ids and sort order are shared fields read by
 * each room request, and a sequence counter makes superseded room responses cancel themselves.
 * Pull-to-refresh, tag changes and order changes all end in refreshData.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.area;


import com.bilibili.bililive.videoliveplayer.ui.live.area.LiveCardAdapter;
import com.bilibili.bililive.videoliveplayer.ui.live.area.LiveOrderV2;
import com.bilibili.bililive.videoliveplayer.ui.live.area.SubAreaTagsAdapter;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.R;
import app.player.SubCategoryFragment;
import app.TagsAdapter;
import app.player.ThemeUtils;

import com.bilibili.api.BiliApiException;
import com.bilibili.bililive.videoliveplayer.net.LiveApiClient;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaFavTag;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaNewArea;
import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaV2;
import com.bilibili.norraria.videoliveplayer.report.EventReporter;
import com.bilibili.norraria.videoliveplayer.report.tasks.LivePageVisitTask;
import com.bilibili.okretro.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;
import tv.danmaku.bili.widget.RoundCardFrameLayout;
import tv.danmaku.bili.widget.TagsView;

@Deprecated
public class LiveSubCategoryFragment extends SubCategoryFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * areaId is the shown sub-area and parentAreaId its parent; both come from saved state or
     * arguments, and are replaced when a tag is picked or when areaId is not in the fetched
     * sub-area list.
     */
    private long areaId, parentAreaId;
    private String parentAreaName;
    /**
     * Holds the picked tag's name, or null when the "all" tag is picked.
     */
    protected String selectedTag;
    /**
     * Once showSubAreas has run, index 0 is the "all" entry it inserts, so tag indexes and list
     * indexes line up.
     */
    private List<NorraRiaNewArea.SubArea> subAreas;

    private SwipeRefreshLayout refreshLayout;
    /**
     * True from the start of a room request until it succeeds or fails; the scroll listener will
     * not start another page while set.
     */
    private boolean loading;
    /**
     * Cleared by an empty page or any room error, which stops scroll-triggered paging until a page
     * succeeds again.
     */
    private boolean hasMore;
    private Handler handler;
    private LiveOrderV2 order = LiveOrderV2.HOT;
    /**
     * Filled once in onCreate; an order's index in this list is what toButtonId encodes as its
     * radio button id.
     */
    private ArrayList<LiveOrderV2> orders = new ArrayList<>();
    private LiveCardAdapter adapter;
    /**
     * 0 means no room page has been requested yet; loadFirstPage sets it to 1 and the scroll
     * listener raises it.
     */
    private int page = 0;
    /**
     * Bumped by each room request; a callback whose captured value no longer matches reports
     * itself cancelled.
     */
    private int roomRequestSeq;

    private String allTagsLabel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //activity is needed
        allTagsLabel = getString(R.string.live_tags_all);
    }

    @Override
    protected TagsAdapter createTagsAdapter() {
        return new SubAreaAdapter();
    }

    @Override
    protected TagsView.TagsAdapter createTagsListener() {
        return new SubAreaTagsAdapter(subAreas);
    }

    @Override
    protected void initTags() {
        if(tagsAdapter!=null) tagsAdapter.setItems(subAreas);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        handler = new Handler();
        super.onCreate(savedInstanceState);

        if(savedInstanceState != null) {

            selectedTag = savedInstanceState.getString("selectedTag");
            parentAreaId = savedInstanceState.getLong("parent_area_id");
            parentAreaName = savedInstanceState.getString("parent_area_name");
            areaId = savedInstanceState.getLong("area_id");

        } else {

            // Arguments are read only on first creation, since saved state already holds any area
            // picked later through the tags.
            areaId = getArguments().getLong("area_id", 0);
            parentAreaId = getArguments().getLong("parent_area_id", 0);
            parentAreaName = getArguments().getString("parent_area_name", "...");
        }

        adapter =  new LiveCardAdapter();
        // Reports a page visit for the starting area; onTagChanged and setUserVisibleCompat send
        // the same report with the ids current at that time.
        EventReporter.report(new LivePageVisitTask.PageVisitTaskBuilder()
                .setPage("live_area_show")
                .setAreaId(areaId)
                .setParentAreaId(parentAreaId)
                .build());

        // Area id 99 gets only the ROUND order; every other area gets HOT then NEW, and the first
        // entry becomes the starting order.
        if(areaId == 99) {
            orders.add(LiveOrderV2.ROUND);
        } else {
            orders.add(LiveOrderV2.HOT);
            orders.add(LiveOrderV2.NEW);
        }
        order = orders.get(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedTag", selectedTag);
        outState.putLong("parent_area_id", parentAreaId);
        outState.putString("parent_area_name", parentAreaName);
        outState.putLong("area_id",areaId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.bili_live_fragment_subcategory, container, false);
        refreshLayout = new SwipeRefreshLayout(inflater.getContext());
        // Returning true blocks the pull-to-refresh gesture, so it only starts when the tag strip
        // is hidden and the recycler is already at its top.
        refreshLayout.setOnChildScrollUpCallback((parent, child) ->{
            if (isTagsVisible())
                return true;
            else
                return ViewCompat.canScrollVertically(recycler, -1);
        });
        refreshLayout.setOnRefreshListener(this);

        if (contentView.getParent() == null) {
            refreshLayout.addView(contentView, 0);
        }

        refreshLayout.setColorSchemeColors(ThemeUtils.getColor(getContext(), R.color.theme_color_secondary));
        refreshLayout.setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.theme_color_common_bg));

        return refreshLayout;
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();

        int spanCounts = getResources().getInteger(R.integer.category_section_total_span_count);

        GridLayoutManager gm = new GridLayoutManager(getContext(), spanCounts);
        gm.setRecycleChildrenOnDetach(true);
        recycler.setLayoutManager(gm);

        recycler.setAdapter(adapter);

        // Spacing is the item spacing minus the card corner radius, shared across all grid spans.
        recycler.addItemDecoration(new GridSpacingItemDecoration(
                recycler.getResources().getDimensionPixelSize(R.dimen.item_spacing) - RoundCardFrameLayout.getCornerRadius(getContext()),
                spanCounts));

        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                int lastChildIndex = rv.getChildCount() - 1;
                if(lastChildIndex >= 0) {
                    if(!loading && hasMore) {
                        int last = rv.getChildAdapterPosition(rv.getChildAt(lastChildIndex));
                        // load the next page when close to the end of the list
                        if(last >= (adapter.getItemCount() - 10)) {
                            // The page is raised before the request, and onError lowers it again
                            // so a failed page is retried on a later scroll.
                            page++;
                            loadLiveRooms();
                        }
                    }
                }
            }

        });
    }

    @Override
    protected void onFilterGroupReady(RadioGroup group) {

        super.onFilterGroupReady(group);

        for(LiveOrderV2 lo:orders) {
            RadioButton radioButton = createTagRadioButton(group.getContext());
            radioButton.setText(lo.text);
            // Ids come from the order's list index, so fromButtonId in the listener maps a checked
            // id straight back to its order.
            radioButton.setId(toButtonId(orders.indexOf(lo)));

            radioButton.setGravity(Gravity.CENTER);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = 40;
            group.addView(radioButton, params);
        }


        group.setOnCheckedChangeListener((radioGroup, checkedId) -> {

            LiveOrderV2 nextOrder = orders.get(fromButtonId(checkedId));
            // Reloads only on a real change; the group.check call below fires this listener with
            // the current order and so triggers no request.
            if(order != nextOrder) {
                order = nextOrder;
                showLoading();
                refreshData();
            }

            if(nextOrder == LiveOrderV2.HOT){
            } else if(nextOrder == LiveOrderV2.NEW) {
            } else if(nextOrder == LiveOrderV2.RECOMMEND) {
            }

        });

        group.check(toButtonId(orders.indexOf(order)));
    }

    // encodes an order index as a radio button id
    public int toButtonId(int index) {
        // Example: index 1 gives 0x0A000001.
        return index | 0x0A000000;
    }

    // decodes a radio button id back to the order index
    public int fromButtonId(int button) {
        // The mask clears exactly the bits toButtonId sets, so 0x0A000001 decodes back to 1.
        return button & 0xf5ffffff;
    }

    @Override
    public void showTagsFilter() {

        super.showTagsFilter();

    }

    @Override
    public void hideTagsFilter() {

        super.hideTagsFilter();

    }

    @Override
    protected void onTagChanged(int tagIndex) {

        NorraRiaNewArea.SubArea area = subAreas.get(tagIndex);
        selectedTag = area.name;
        // Picking the "all" tag, whose name is this label, stores null instead of the label.
        selectedTag = allTagsLabel.equals(selectedTag) ? null : selectedTag;
        // The chosen sub-area's ids drive the next room request; for the "all" entry areaId
        // becomes 0 and parentAreaId stays the parent.
        areaId = area.id;
        parentAreaId = area.parent_id;
        EventReporter.report(new LivePageVisitTask.PageVisitTaskBuilder()
                .setPage("live_area_show")
                .setAreaId(areaId)
                .setParentAreaId(parentAreaId)
                .build());

        showLoading();
        refreshData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // An adapter that survived view recreation with cards keeps them and just hides the
        // loading view.
        if(adapter.getItemCount() == 0) {

            showLoading();
            // A running request or any page already requested means a load is under way or done,
            // so nothing new is started.
            if(loading ||page != 0) {
                //already loading or loaded
            }  else {

                if(getUserVisibleHint()) {
                    refreshData();
                } else  {
                    //not visible yet, refresh later
                    handler.postDelayed(refreshRunnable, 1500);
                }

            }

        } else {
            hideLoading();
        }
    }

    @Override
    protected void setUserVisibleCompat(boolean isVisibleToUser) {
        super.setUserVisibleCompat(isVisibleToUser);
        if(isVisibleToUser) {

            // Loads at once when the fragment becomes visible while resumed with nothing requested
            // yet, replacing the pending delayed refresh.
            if(isResumed() && adapter.getItemCount() == 0 && page == 0) {
                handler.removeCallbacks(refreshRunnable);
                refreshData();
            }

            EventReporter.report(new LivePageVisitTask.PageVisitTaskBuilder()
                    .setPage("live_area_show")
                    .setParentAreaId(parentAreaId)
                    .setAreaId(areaId)
                    .build());
        }
    }

    /**
     * Delayed first refresh posted by onActivityCreated; it does nothing if activityDie reports
     * the activity gone.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if(!activityDie()) {
                refreshData();
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * On success the list goes to showSubAreas, which adds the "all" tag, selects the current area
     * and loads page one; on error the tags are hidden and restartLoading shows the retry state.
     */
    void loadSubAreas(long parentId){
        LiveApiClient.getInstance().getAreaListByParentId(parentId, 0,
                new ApiCallback<List<NorraRiaNewArea.SubArea>>() {
            @Override
            public void onSuccess(@Nullable List<NorraRiaNewArea.SubArea> data) {
                showSubAreas(data);
            }

            @Override
            public void onError(Throwable t) {
                setTagsVisible(false);
                restartLoading();
            }

            @Override
            public boolean isCancel() {
                // Drops the response once the activity is gone or the fragment is detached.
                return activityDie() || isDetached();
            }
        });
    }

    /**
     * A null body is passed on as null, so showSubAreas still builds a strip holding just the
     * "all" tag; an error also wipes tags and cards.
     */
    void loadFavTags() {
        LiveApiClient.getInstance().getFavTag(new ApiCallback<NorraRiaFavTag>() {
            @Override
            public void onSuccess(@Nullable NorraRiaFavTag data) {
                if (data != null) {
                    showSubAreas(data.mTags);
                } else {
                    showSubAreas(null);
                }
            }

            @Override
            public void onError(Throwable t) {
                clearContent();
                setTagsVisible(false);
                restartLoading();
            }

            @Override
            public boolean isCancel() {
                return activityDie() || isDetached();
            }
        });
    }

    /**
     * Empties both tag holders and the room cards; hasMore and page are reset only when the card
     * list exists.
     */
    private void clearContent(){
        if (tagsAdapter != null) {
            tagsAdapter.clearItems();
        }
        if (tagsListener != null) {
            tagsListener.setItems(new ArrayList());
        }
        if (adapter != null && adapter.cards != null) {
            adapter.cards.clear();
            hasMore = false;
            page = 0;
        }
    }

    private void showSubAreas(@Nullable List<NorraRiaNewArea.SubArea> subAreas) {

        final List<NorraRiaNewArea.SubArea> subAreasSafe;
        // A null list becomes a new empty list so the "all" entry can still be inserted at index
        // 0.
        if (subAreas == null) {
            subAreasSafe = new ArrayList<>();
        } else {
            subAreasSafe = subAreas;
        }
        // The "all" entry has id 0 and the current parent id, so picking it requests rooms for the
        // whole parent area.
        subAreasSafe.add(0, new NorraRiaNewArea.SubArea(0, allTagsLabel, parentAreaId));
        this.subAreas = subAreasSafe;
        if(subAreasSafe.size() <= 0) {
            clearContent();
            setTagsVisible(false);
            showEmptyState(R.string.live_data_empty_tip);
        } else {
            tagsAdapter.setItems(this.subAreas);
            if (tagsView != null) {
                // A new tags listener is built because createTagsListener captures the subAreas
                // list set just above.
                tagsListener = createTagsListener();
                tagsView.setTagsAdapter(tagsListener);
            }

            setTagsVisible(true);
            // Selection is resolved before loadFirstPage so the first room request uses the
            // corrected areaId and parentAreaId.
            selectCurrentArea();
            loadFirstPage();
        }
    }

    private void selectCurrentArea() {
        // This local shadows the selectedTag field and holds a tag index, not a name.
        int selectedTag = indexOfArea(areaId);
        // An area missing from the list falls back to index 0, the "all" entry, taking its ids;
        // example: areaId 42 not found gives index 0 and areaId 0.
        areaId = selectedTag < 0 ? subAreas.get(0).id: areaId;
        parentAreaId = selectedTag < 0 ? subAreas.get(0).parent_id: parentAreaId;
        selectedTag = selectedTag < 0 ? 0: selectedTag;
        final int targetTag = selectedTag;
        // The selection and scroll are posted to the handler, so they run after this call returns;
        // onDestroy clears the posted task.
        handler.post(()->{
            selectedPosition = targetTag;
            tagsAdapter.setSelectedPosition(selectedPosition);
            tagsRecycler.scrollToPosition(targetTag);
            if(isTagsVisible()) {
                showTagsFilter();
            }
        });
    }

    /**
     * Linear search by id; returns the first match, or -1 when no sub-area has that id.
     */
    private int indexOfArea(long areaId) {
        for(int i = 0;i < this.subAreas.size();i++) {
            if(areaId == this.subAreas.get(i).id) {
                return i;
            }
        }

        return -1;
    }

    private void refreshData() {

        // With only the "all" tag, or none yet, the sub-areas are fetched first, and that path
        // loads page one when it succeeds.
        if(tagsAdapter.getItemCount() <= 1) { //1 is tags_all
            setTagsVisible(false);
            loadSubAreas(parentAreaId);
        } else {
            loadFirstPage();
        }
    }

    private void loadFirstPage() {
        // Page 1 is what makes onSuccess clear the cards, so any refresh replaces the list instead
        // of appending to it.
        page = 1;
        loadLiveRooms();
    }

    private void loadLiveRooms() {

        loading = true;
        // The captured value is compared in isCancel, so a request started later makes this one's
        // callbacks be skipped.
        final int requestSeq = ++roomRequestSeq;
        // The request uses the current parent id, area id, order value and page, with a page size
        // of 30.
        LiveApiClient.getInstance().getRoomList(parentAreaId, areaId, order.value, page,
                30, new ApiCallback<List<NorraRiaV2>>(){
                    @Override
                    public void onSuccess(@Nullable List<NorraRiaV2> data) {

                        loading = false;
                        
                        // Cards are cleared only when the response arrives, so old rooms stay on
                        // screen during a refresh.
                        if(page == 1) {
                            adapter.cards.clear();
                        }
                        
                        if(data == null || data.isEmpty()) {
                            hasMore = false;
                            if(page == 1) {
                                //空数据提示
                                showEmptyState(R.string.live_data_empty_tip);
                            } else {
                                hideLoading();
                            }
                            
                        } else {
                            // Set when areaId is 0 or less, which is the case for the "all" tag.
                            adapter.areaTag = areaId <= 0;
                            hasMore = true;
                            appendRooms(data);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {

                        // Any error stops paging; a later page rolls back its number, while a
                        // first-page error clears the cards.
                        loading = hasMore = false;
                        if(page > 1) {
                            --page;
                        } else {
                            adapter.cards.clear();
                            // Error code 60003 on the first page shows the area-offline message
                            // instead of the retry state.
                            if(t instanceof BiliApiException && ((BiliApiException)t).mCode == 60003) {
                                showEmptyState(R.string.live_area_offline);
                            } else {
                                restartLoading();
                            }
                        }
                    }

                    @Override
                    public boolean isCancel() {
                        // Also cancels after onDestroy, which nulls the adapter, so callbacks
                        // never touch a destroyed fragment's adapter.
                        return activityDie() || adapter == null || requestSeq != roomRequestSeq;
                    }
                });
    }



    @Override
    public void onDestroy() {
        // Pending posts are removed before the adapter and runnable are nulled, so none of them
        // can run against the nulled fields.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        adapter = null;
        refreshRunnable = null;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    private void appendRooms(List<NorraRiaV2> rooms){
       // The loading item is removed before start is taken, so the new rooms are numbered from the
       // count of real cards.
       hideLoading();
       adapter.cards.removeLoadingItem();
       final int start = adapter.cards.size();
       final int total = rooms.size();
        // Example: with 30 cards present and 30 new rooms, mIndex runs from 30 to 59.
        for (int i = 0; i < total; i++) {
            rooms.get(i).mIndex = i + start;
        }
        adapter.cards.addAll(rooms);
        adapter.cards.notifyChanged();
    }

    private void showEmptyState(int message) {
        // Stops the pull-to-refresh spinner first, then reuses the loading view to show the empty
        // image and the given message.
        stopRefreshing();
        if(loadingView != null) {
            loadingView.reset();
            loadingView.setImageResource(R.drawable.ic_empty_cute_girl_box);
            loadingView.setTipsText(message);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the arguments that onCreate reads on first creation; showTagInCard is not stored.
     */
    public static LiveSubCategoryFragment newInstance(long parentId, String parentName,
                                                       long areaId, boolean showTagInCard) {
        LiveSubCategoryFragment fragment = new LiveSubCategoryFragment();
        Bundle args = new Bundle();
        args.putLong("parent_area_id", parentId);
        args.putString("parent_area_name", parentName);
        args.putLong("area_id", areaId);
        fragment.setArguments(args);

        return fragment;
    }

    public void stopRefreshing() {
        if(refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Also stops the pull-to-refresh spinner whenever the loading view is hidden.
     */
    @Override
    public void hideLoading() {
        super.hideLoading();
        stopRefreshing();
    }

    /**
     * Also stops the spinner whenever the retry state is shown.
     */
    @Override
    public void restartLoading() {
        super.restartLoading();
        stopRefreshing();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // A successful result for request code 0 refetches the favourite tags and passes
            // RESULT_OK on to the host activity.
            if (requestCode == 0) {
                loadFavTags();
                getActivity().setResult(Activity.RESULT_OK);
            }
        }
    }
}
