/*
 * Shows a paged waterfall grid of paintings in one of three modes: activity cards (type 0), a
 * ranking (type 1) or a tagged list (type 2). The mode is chosen by the arguments that newInstance
 * writes. onCreateView reads those arguments, and onViewCreated registers with EventBus and builds
 * the presenter and the adapter. onActivityCreated starts the first load unless the fragment is
 * one of several tabs, which leave it to reportPageShow. Results come back through showPaintings
 * or showItems, which fill the adapter, keep a local copy of the items for like updates, and set
 * endReached to stop loadMore after a short page.
 */
package app.player;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bilibili.bilibililive.uibase.widget.LoadingImageView;
import com.bilibili.bplus.painting.api.entity.PaintingItem;
import com.bilibili.bplus.painting.api.entity.PaintingListItem;
import com.bilibili.bplus.painting.home.model.RefreshLikeEvent;
import com.bilibili.bplus.painting.rank.ui.PaintingRankListActivity;
import com.bilibili.bplus.painting.tag.ui.PaintingCampaignActivity;
import com.bilibili.bplus.painting.tag.ui.TaggedPaintingActivity;
import com.bilibili.bplus.painting.utils.PaintingAnimHelper;
import com.bilibili.bplus.painting.utils.PaintingUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PaintingListFragment extends BaseRefreshFragment2 implements
        PaintingListContract.PaintingListView{
    private PaintingWaterfallAdapter waterfallAdapter;
    private PaintingListPresenterImpl presenter;
    /**
     * Local copy of every item shown, cleared on refresh; it is handed to the adapter when a like
     * event arrives.
     */
    private List<PaintingListItem> items;
    private String tag;
    private String category;
    private int bizId;
    private int requestType;
    private int type;
    /**
     * Once set, loadMore issues no requests until a later result clears it.
     */
    private boolean endReached = false;
    /**
     * Source type given to the click listener: 11 for activity cards, 12 for rankings, 0
     * otherwise.
     */
    private int taskCode = 0;

    /**
     * Packs every setting into the arguments bundle so that onCreateView can read them back,
     * including after the fragment is recreated.
     */
    public static PaintingListFragment newInstance(int biz, int type, String category, String tag, int requestType,
                                                   boolean isMultiple) {
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("biz", biz);
        args.putString("category", category);
        args.putString("tag", tag);
        args.putInt("requestType", requestType);
        args.putBoolean("isMultiple", isMultiple);
        PaintingListFragment fragment = new PaintingListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Activity-card list (type 0) shown as one of several tabs.
     */
    public static PaintingListFragment newInstance(int biz, String category, String tag, int requestType) {
        return newInstance(biz, 0, category, tag, requestType, true);
    }

    /**
     * Ranking list (type 1) with no tag, shown as a tab.
     */
    public static PaintingListFragment newInstance(int biz, String category, int requestType) {
        return newInstance(biz, 1, category, null, requestType, true);
    }

    /**
     * Tagged list (type 2) with requestType fixed at 2. isMultiple is false, so it loads as soon
     * as the activity is created.
     */
    public static PaintingListFragment newInstance(int biz, String category, String tag) {
        return newInstance(biz, 2, category, tag, 2, false);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R2.LayoutRes2.fragment_painting_waterfall, container, false);
        // Missing arguments fall back to requestType 2 and type 2, the tagged-list mode.
        category = getArguments().getString("category", "");
        tag = getArguments().getString("tag");
        bizId = getArguments().getInt("biz");
        requestType = getArguments().getInt("requestType", 2);
        type = getArguments().getInt("type", 2);
        // For example, type 1 gives 12. This runs before initRecyclerView (called from
        // onViewCreated), which passes taskCode to the click listener.
        taskCode = type == 0 ? 11 : (type == 1 ? 12 : 0);
        recyclerView = (RecyclerView) view.findViewById(R2.IdRes2.list);
        loadingView = (LoadingImageView) view.findViewById(R2.IdRes2.loading);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister call in onDestroyView.
        EventBus.getDefault().register(this);
        items = new ArrayList<>();
        // The presenter must exist before initRecyclerView, which passes it to the click listener.
        presenter = new PaintingListPresenterImpl(this);
        initRecyclerView();
    }

    /**
     * Types 1 and 2 both go to loadRankPaintings, which receives the type. A type outside 0 to 2
     * loads nothing.
     */
    private void loadData(boolean refresh) {
        if(type == 0){
            presenter.loadActivityCards(tag, requestType, refresh);
        }else if(type == 1){
            presenter.loadRankPaintings(bizId, type, category, tag, requestType, refresh);
        }else if(type == 2){
            presenter.loadRankPaintings(bizId, type, category, tag, requestType, refresh);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Tapping the loading view retries with a non-refresh load.
        loadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loadData(false);
            }
        });
        // When shown as a tab (isMultiple true), the first load is left to reportPageShow.
        if(!getArguments().getBoolean("isMultiple", false)){
            loadData(false);
        }
    }

    @Override
    protected void reportPageShow() {
        super.reportPageShow();
        // Loads only while the adapter is empty, so showing a tab again does not fetch again.
        if(waterfallAdapter == null || waterfallAdapter.getDataCount() <= 0){
            loadData(false);
        }
        // requestType 7, -2 and -3 are reported as the week, month and newest tabs; other values
        // report nothing.
        if(requestType == 7){
            reportTabClick("ywh_tab_week");
        }else  if(requestType == -2){
            reportTabClick("ywh_tab_month");
        }else  if(requestType == -3){
            reportTabClick("ywh_tab_newest");
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Passing true makes the presenter restart at page 0, and the result replaces the
        // adapter's items.
        loadData(true);
    }

    @Override
    public void showPaintings(int total, final List<PaintingListItem> items, final boolean refresh) {
        // A refresh replaces both the adapter contents and the local copy; otherwise the page is
        // appended to both.
        if (refresh) {
            refreshLayout.setRefreshing(false);
            waterfallAdapter.setItems(items);
            this.items.clear();
            collectItems(items);
        } else {
            waterfallAdapter.appendItems(items);
            collectItems(items);
        }

        // The decision rests on the page just received. A page of 12 with cards already shown sets
        // endReached and calls setFooterLoading(true), and so does an empty page with cards shown.
        // A page of 20 or more clears endReached. A null or empty page with an empty adapter shows
        // the empty state. A null page with cards shown reaches the last branch and also ends
        // paging.
        if (items != null && items.size() < 20 && waterfallAdapter.getDataCount() > 0) {
            endReached = true;
            waterfallAdapter.setFooterLoading(true);
        } else if (items != null && !items.isEmpty() || waterfallAdapter.getDataCount() <= 0) {
            if (items != null && !items.isEmpty() || waterfallAdapter.getDataCount() > 0) {
                endReached = false;
                waterfallAdapter.setFooterLoading(false);
            } else {
                endReached = false;
                showEmpty();
            }
        } else {
            endReached = true;
            waterfallAdapter.setFooterLoading(true);
        }
        // Inside a campaign activity, the total is passed on as the participation count.
        if(getActivity() instanceof PaintingCampaignActivity){
            ((PaintingCampaignActivity)getActivity()).updateParticipation(total);
        }
    }

    /**
     * Same bookkeeping as showPaintings, but without a total.
     */
    @Override
    public void showItems(List<PaintingListItem> items, boolean refresh) {
        if (refresh) {
            refreshLayout.setRefreshing(false);
            waterfallAdapter.setItems(items);
            this.items.clear();
            collectItems(items);
        } else {
            waterfallAdapter.appendItems(items);
            collectItems(items);
        }

        // Paging continues only on a page of 20 or more. For example, 5 items ends paging, and an
        // empty page on an empty adapter shows the empty state.
        if (items != null && items.size() >= 20 || waterfallAdapter.getDataCount() <= 0) {
            if (items != null && !items.isEmpty() || waterfallAdapter.getDataCount() > 0) {
                endReached = false;
                waterfallAdapter.setFooterLoading(false);
            } else {
                endReached = false;
                showEmpty();
            }
        } else {
            endReached = true;
            waterfallAdapter.setFooterLoading(true);
        }
    }

    /**
     * Null or empty pages are skipped, so addAll is never called with null.
     */
    private void collectItems(List<PaintingListItem> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
    }

    @Override
    public void updateLikeState(ImageView view, PaintingItem item) {
        // The icon follows the item's current like flag, then a bounce animation plays on the same
        // view.
        view.setImageResource(PaintingUtils.getLikeIconRes(item.like));
        PaintingAnimHelper.playBounceAnimation(view);
    }

    @Override
    public void showMessage(final int resId) {
        ToastHelper.showShort(getContext(), resId);
    }

    @Override
    public void showMessage(final String message) {
        ToastHelper.showShort(getContext(), message);
    }

    /**
     * Like changes made elsewhere arrive through EventBus. Events carrying this list's own
     * requestType are ignored; the others update matching cards through the local item copy.
     */
    @Subscribe
    public void onLikeResultEvent(RefreshLikeEvent event){
        if(event != null && event.getPageType() != requestType){
            waterfallAdapter.updateLikeState(items, event.getDocId(), event.getLikeStatus(), event.getLikeSumTotal());
        }
    }

    @Override
    protected void initRecyclerView() {
        super.initRecyclerView();
        // The adapter starts with no data. Its type argument is 2, and the fragment's requestType
        // is passed as the page type.
        waterfallAdapter = new PaintingWaterfallAdapter(getContext(), null, 2,
                requestType);
        // The listener gets the resolved source id and the presenter, with the tag as the
        // from-page and taskCode as the source type.
        TrackingPaintingClickListener clickListener = new TrackingPaintingClickListener(getContext(),
                resolveSourceId(), presenter);
        clickListener.setFromPage(tag);
        clickListener.setSourceType(taskCode);
        waterfallAdapter.setListener(clickListener);
        recyclerView.setAdapter(waterfallAdapter);
    }

    /**
     * Picks the reporting source from the host activity. Rank lists give "1800", except that the
     * daily, cos and draw categories give "" for any requestType other than -1, 1 or 7. Campaign
     * pages give "1300", tagged pages give "1600", and anything else gives "". For example, cos
     * with requestType -2 returns "".
     */
    private String resolveSourceId() {
        FragmentActivity activity = getActivity();
        String source = "";
        if (activity instanceof PaintingRankListActivity) {
            source = "1800";
            if ("daily".equals(category)) {
                switch (requestType) {
                    case -1:
                    case 1:
                    case 7:
                        break;
                    default:
                        source = "";
                        break;
                }
            } else if ("cos".equals(category)) {
                switch (requestType) {
                    case -1:
                    case 1:
                    case 7:
                        break;
                    default:
                        source = "";
                        break;
                }
            } else if ("draw".equals(category)) {
                switch (requestType) {
                    case -1:
                    case 1:
                    case 7:
                        break;
                    default:
                        source = "";
                        break;
                }
            }
        } else if (activity instanceof PaintingCampaignActivity) {
            if (requestType == 2) {
                source = "1300";
            } else {
                source = "1300";
            }
        } else if (activity instanceof TaggedPaintingActivity) {
            source = "1600";
        }
        return source;
    }

    @Override
    protected int getItemCount() {
        return waterfallAdapter.getDataCount();
    }

    @Override
    protected void loadMore() {
        // Once endReached is set, scrolling loads nothing until a later result clears it.
        if (!endReached) {
            loadData(false);
        }
    }

    @Override
    protected void retry() {
        loadData(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events stop once the view is torn down, matching the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sends the tab name as the source, "rank" as an extra parameter and the fragment's tag as the
     * last one.
     */
    private void reportTabClick(String source){
        PaintingReporter.reportEventWithParams(source, "", "", "", "rank", tag);
    }
}
