/*
 * Hosts a vertical list of editor recommendations that loads pages from the API by cursor and
 * grows as the user scrolls. Whether a section wid is present, read from saved state or from the
 * arguments, chooses the endpoint and which list events are reported. loadRecommends is the one
 * path for the first load, pull refresh and paging, guarded by isLoading and isExhausted. Its
 * callback fills the adapter or switches the adapter to its no-more or error state. The loaded
 * list, title and wid are saved, so a recreated view restores its rows without a new request.
 */
package app.player;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.bangumi.data.common.api.BangumiApiService;
import app.player.ServiceLocator;
import com.bilibili.bangumi.data.page.editorrecommand.entity.BangumiRecommend;
import com.bilibili.lib.ui.LegacyRecyclerFragment;
import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class EditorRecommendFragment extends LegacyRecyclerFragment {

    /**
     * Bundle keys used by saved state and, for title and wid, by the fragment arguments as well.
     */
    protected static final String KEY_LIST = "SAVED_RECOMMENDS";
    protected static final String KEY_TITLE = "SECTION_TITLE";
    protected static final String KEY_WID = "SECTION_WID";

    private BangumiApiService apiService;

    private EditorRecommendAdapter recommendAdapter;
    /**
     * Set while a request is in flight, so scroll or refresh triggers that overlap it are dropped.
     */
    private boolean isLoading = false;
    /**
     * Set once a page comes back empty. Later load-more calls are then ignored until a full reload
     * clears it.
     */
    private boolean isExhausted = false;
    private boolean hasWid = false;
    private String sectionTitle;
    private String sectionWid;

    @Override
    public void onViewCreated(final RecyclerView recyclerView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(recyclerView, savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // Saved state takes precedence over the arguments, so a recreated view keeps its section.
        // On a first creation the arguments must be present.
        sectionWid = savedInstanceState != null ? savedInstanceState.getString(KEY_WID) : getArguments().getString(KEY_WID);
        hasWid = !TextUtils.isEmpty(sectionWid);
        recommendAdapter = new EditorRecommendAdapter(hasWid);
        recyclerView.setAdapter(recommendAdapter);
        if (savedInstanceState != null) {
            sectionTitle = savedInstanceState.getString(KEY_TITLE, getString(ResourceIds2.Strings.bangumi_editor_recommend_title));
            ArrayList<BangumiRecommend> list = savedInstanceState.getParcelableArrayList(KEY_LIST);
            // Restores the saved rows with loadMore false, so they replace rather than append, and
            // no network request is made.
            recommendAdapter.updateRecommends(list, false);
        } else {
            sectionTitle = getArguments().getString(KEY_TITLE, getString(ResourceIds2.Strings.bangumi_editor_recommend_title));
            loadRecommends(false);
        }

        getActivity().setTitle(sectionTitle);

        int gap = getResources().getDimensionPixelSize(ResourceIds2.Dimen.item_spacing);
        float gap1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // Spacing is one and a half item spacings minus 2dp; for example, 8px spacing at density 2
        // gives 8*1.5 - 4 = 8px.
        gap = (int) (gap * 1.5 - gap1);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(gap) {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The loading row gets no top or bottom offset, so only recommend rows are spaced
                // apart.
                if (parent.getChildViewHolder(view).getItemViewType() == BaseLoadingAdapter.TYPE_LOADING) {
                    outRect.bottom = 0;
                    outRect.top = 0;
                }
            }
        });

        recyclerView.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            protected void onLoadMore() {

                super.onLoadMore();
                loadRecommends(true);
            }
        });


        if (hasWid) {
            BangumiReporter.SublistPageEvents.reportFlowShow(getContext(), sectionTitle);
            BangumiReporter.SpecialListEvents.reportAnimeSpecialList();
        } else {
            BangumiReporter.SpecialListEvents.reportGcSpecialList();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        loadRecommends(false);
    }

    private void loadRecommends(final boolean loadMore) {
        if (isLoading) return;
        if (loadMore && isExhausted) return;
        // A full reload clears the exhausted flag before fetching again.
        isExhausted = false;
        long cursor = 0;
        // Paging continues from the cursor of the last recommend. A first load, or a list with at
        // most one row, sends cursor 0.
        if (loadMore && recommendAdapter.getItemCount() > 1) {
            cursor = recommendAdapter.getLastRecommend().cursor;
        }

        // isLoading is set before the request and cleared in both callbacks, so it stays true
        // until one of them runs.
        isLoading = true;
        recommendAdapter.showLoading();

        (hasWid ? getApiService().getEditorRecommendFall(cursor, sectionWid)
                : getApiService().getEditorRecommendList(cursor, 1))
                .enqueue(new ApiCallback<List<BangumiRecommend>>() {
            @Override
            public void onSuccess(List<BangumiRecommend> recommendList) {
                hideRefreshDelayed();
                isLoading = false;
                // A null or empty page is treated as the end of the list.
                if (recommendList != null && recommendList.size() > 0) {
                    recommendAdapter.updateRecommends(recommendList, loadMore);
                } else {
                    isExhausted = true;
                    recommendAdapter.showNoMore();
                }
            }

            @Override
            public void onError(Throwable t) {
                hideRefreshDelayed();
                isLoading = false;
                showError();
                recommendAdapter.showError();
            }

            @Override
            public boolean isCancel() {
                // Reports the request as cancelled whenever activityDie returns true.
                return activityDie();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The cast holds because the adapter's list is created as an ArrayList.
        outState.putParcelableArrayList(KEY_LIST, (ArrayList<BangumiRecommend>) recommendAdapter.getRecommends());
        outState.putString(KEY_TITLE, sectionTitle);
        outState.putString(KEY_WID, sectionWid);
    }

    public BangumiApiService getApiService() {
        // Looked up on first use and then cached.
        if (apiService == null) {
            apiService = ServiceLocator.getService(BangumiApiService.class);
        }
        return apiService;
    }
}
