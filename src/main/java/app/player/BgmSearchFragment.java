/*
 * Search screen shown inside the manage sheet, with a hot-word grid, a result list and a failure
 * view; for each status code at most one of them is visible. The owning sheet supplies the shared
 * BgmSearchQuery and a BgmQueryListener, then pushes status codes through onSearchStatusChanged.
 * Status 2 fills the inherited adapter with results, and the other handled codes release the
 * AudioPlayer. Hot-word taps go back to the sheet through the query listener, and scrolling the
 * result list asks the query to load more.
 */
package app.player;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.studio.videoeditor.EditorResources;
import com.bilibili.studio.videoeditor.bgm.Bgm;
import com.bilibili.studio.videoeditor.bgm.bgmlist.net.BgmListProvider;
import com.bilibili.studio.videoeditor.bgm.bgmsearch.BgmSearchNavigator;
import com.bilibili.studio.videoeditor.bgm.bgmsearch.BgmSearchQuery;
import com.bilibili.studio.videoeditor.bgm.bgmsearch.HotWordAdapter;
import com.bilibili.studio.videoeditor.bgm.bgmsearch.HotWordsProvider;
import com.bilibili.studio.videoeditor.editor.common.ui.EditBgmQueryLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.android.log.BLog;

/**
 * 搜索页面
 */

public class BgmSearchFragment extends BgmListFragment implements BgmSearchStatusListener {

    /**
     * BgmManageSheet uses this as the transaction tag when it places this fragment.
     */
    public static final String tag = BgmSearchFragment.class.getSimpleName();
    private LinearLayout contentLayout;
    private LinearLayout successLayout;
    private LinearLayout failedLayout;
    /**
     * Supplied by the owning sheet; the scroll listener checks it for null before paging.
     */
    private BgmSearchQuery searchManager;
    private HotWordsProvider hotWordSource;
    /**
     * Receives the text of a tapped hot word; it is null-checked before each use.
     */
    private BgmQueryListener queryListener;

    public void setSearchManager(BgmSearchQuery searchManager) {
        this.searchManager = searchManager;
    }

    public void setQueryListener(BgmQueryListener queryListener) {
        this.queryListener = queryListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hotWordSource = BgmListProvider.getInstance().getHotWordsProvider();
        // The "search more" entry opens the recommend page with source 1 and reports that same
        // value.
        adapter.setSearchMoreListener(() -> {
            BgmSearchNavigator.openRecommendPage(context, getListType(), 1);
            CommonReportParams.reportMusicRecommendClick(getListType(), 1);
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(EditorResources.LayoutRes2.layout_bgm_search_content_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view.getContext(), view);
    }

    @Override
    protected String getTabTitle() {
        return StringUtils3.getStringById(appContext, EditorResources.Str.bili_editor_bgm_list_tab_name_search_result);
    }

    private void initViews(Context context, View rootView) {
        // updateStatusViews dereferences the layouts found here, so status changes must not arrive
        // before onViewCreated.
        initFailedView(context, rootView);
        initHotWords(context, rootView);
        initResultList(context, rootView);
    }

    private void initResultList(Context context, View rootView) {
        successLayout = (LinearLayout) rootView.findViewById(EditorResources.IdRes2.ll_bgm_search_success);

        // Kept in a local so the scroll listener can read the last visible position.
        EditBgmQueryLinearLayoutManager layoutManager2 = new EditBgmQueryLinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager2);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // Remembers the last visible item seen, so loadMoreIfNeeded runs once per new position
            // rather than on every scroll event; scrolling while item 9 stays last calls it only
            // once.
            private int lastPosition = -1;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int currPosition = layoutManager2.findLastVisibleItemPosition();
                if (currPosition != lastPosition) {
                    lastPosition = currPosition;
                    if (searchManager != null) {
                        searchManager.loadMoreIfNeeded(currPosition);
                    }
                }
            }
        });
    }

    private void initHotWords(Context context, View v) {
        contentLayout = (LinearLayout) v.findViewById(EditorResources.IdRes2.ll_search_content_input);

        RecyclerView hotWordView = (RecyclerView) v.findViewById(EditorResources.IdRes2.rv_hot_word_list);
        hotWordView.setNestedScrollingEnabled(false);
        HotWordAdapter hotWordAdapter = new HotWordAdapter(context, hotWordSource, getHotWordClickListener());
        hotWordView.setAdapter(hotWordAdapter);

        // Each word's span width comes from measureHotWord, and without a source every item gets
        // span 0.
        GridLayoutManager manager = new GridLayoutManager(context, getHotWordSpanCount());
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return hotWordSource != null ? hotWordSource.measureHotWord(position) : 0;
            }
        });
        hotWordView.setLayoutManager(manager);
    }

    private int getHotWordSpanCount() {
        int spanSpace = getHotWordSectionWidth();
        int spanUnit = EditUtils.getDimensionPixelSize2(appContext, EditorResources.DimenRes2.edit_bgm_search_hot_word_item_width_unit);
        // Integer division drops the remainder, e.g. a 1000 px section with a 96 px unit gives 10
        // spans and 40 px unused.
        return spanSpace / spanUnit;
    }

    private int getHotWordSectionWidth() {
        // Screen width less the section margin on both sides, e.g. 1080 - 2 × 40 = 1000 px.
        int spanSpace = ScreenUtils2.getScreenWidth(appContext) -
                EditUtils.getDimensionPixelSize2(appContext, EditorResources.DimenRes2.edit_bgm_search_hot_word_section_margin) * 2;
        return spanSpace;
    }

    private HotWordAdapter.HotWordClickListener getHotWordClickListener() {
        // Passes the word's name to the sheet, which puts it in the input and searches, and
        // reports the word's id.
        return hotWord -> {
            String hotWordText = hotWord.getName();
            if (queryListener != null) {
                queryListener.onQuery(hotWordText);
            }
            CommonReportParams.reportMusicSearchHotClick(getListType(), hotWord.getId());
        };
    }

    private void initFailedView(Context context, View contentView) {
        failedLayout = (LinearLayout) contentView.findViewById(EditorResources.IdRes2.ll_bgm_search_failed);
        ImageView imageView = (ImageView) contentView.findViewById(EditorResources.IdRes2.iv_search_failed);
        imageView.setBackgroundResource(EditorResources.DrawableIds.ic_movie_pay_area_limit);
        TextView entryView = (TextView) contentView.findViewById(EditorResources.IdRes2.tv_entry_search_feedback);
        // The feedback entry opens the recommend page with source 2.
        entryView.setOnClickListener(v -> BgmSearchNavigator.openRecommendPage(context, getListType(), 2));
    }

    @Override
    public void onSearchStatusChanged(int status, @Nullable List<Bgm> results) {
        updateStatusViews(status, results);
    }

    private void updateStatusViews(int status, @Nullable List<Bgm> results) {
        BLog.e(tag, "onSearchStatusChanged: " + status);
        switch (status) {
            // Status 0 hides all three layouts and releases the player.
            case 0:
                contentLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                recyclerView.setNestedScrollingEnabled(false);
                AudioPlayer.getInstance().release();
                break;
            case 1:
                // The hot-word section appears only when the source exists and has at least one
                // word.
                if (hotWordSource != null && hotWordSource.getCount() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                }
                successLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);

                recyclerView.setNestedScrollingEnabled(false);

                AudioPlayer.getInstance().release();
                break;
            case 2:
                contentLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                failedLayout.setVisibility(View.GONE);

                recyclerView.setNestedScrollingEnabled(true);
                // Cooperation is enabled only when the activity's caller type is 1.
                adapter.setCooperateEnabled(activity.getCallerType() == 1);
                // Copies into a new list, so a null result becomes an empty list and the adapter
                // never receives the caller's list object.
                ArrayList<Bgm> list = new ArrayList<>();
                if (results != null) {
                    list.addAll(results);
                }
                adapter.setBgms(list);
                break;
            case 3:
                contentLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.VISIBLE);

                recyclerView.setNestedScrollingEnabled(false);

                AudioPlayer.getInstance().release();
                break;
            // Any other code leaves the views unchanged.
            default:
                break;
        }
    }

    /**
     * Receives a query chosen on this screen, such as a tapped hot word.
     */
    public interface BgmQueryListener {
        void onQuery(String query);
    }
}
