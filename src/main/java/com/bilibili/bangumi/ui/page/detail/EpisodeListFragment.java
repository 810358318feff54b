/*
 * Shows a season's episodes in a grid inside a closable panel titled with the episode count.
 * refreshEpisodes rebuilds the panel from the season and current episode held in fields. It uses
 * two columns when any episode has a long title and four otherwise, swaps the layout manager and
 * spacing decoration only when that count changes, fills the reused adapter, and scrolls to the
 * current episode. updateSeason replaces both fields and refreshes again.
 */
package com.bilibili.bangumi.ui.page.detail;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.BaseEpisodeListFragment;
import app.player.BangumiHelper;
import app.player.LongSparseArray2;
import app.player.ResourceIds2;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformEpisode;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;
import com.bilibili.bangumi.ui.widget.FixedGridLayoutManager;
import com.bilibili.videodownloader.model.VideoDownloadEntry;

import com.bilibili.pegasus.widgets.GridSpacingItemDecoration;

public class EpisodeListFragment extends BaseEpisodeListFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView titleView;
    private EpisodeListAdapter adapter;
    private FixedGridLayoutManager layoutManager;
    private int spacing;
    private int currentSpanCount;
    private GridSpacingItemDecoration itemDecoration;
    private BangumiUniformSeason season;
    private long currentEpId = -1;

    public static EpisodeListFragment newInstance(@NonNull BangumiUniformSeason s, long currentEpisodeId) {
        EpisodeListFragment fragment = new EpisodeListFragment();
        fragment.season = s;
        fragment.currentEpId = currentEpisodeId;
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(ResourceIds2.layout.bangumi_fragment_episode_list, container, false);
        recyclerView = (RecyclerView) BangumiHelper.findView(root, ResourceIds2.id.recycler);
        titleView = (TextView) BangumiHelper.findView(root, ResourceIds2.id.title);

        BangumiHelper.findView(root, ResourceIds2.id.close).setOnClickListener(this);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // spacing must be read before refreshEpisodes, because the grid decoration is built from
        // it.
        spacing = (int) getResources().getDimension(ResourceIds2.dimen.item_spacing);
        recyclerView.setBackgroundResource(ResourceIds2.color.daynight_color_view_background2);
        recyclerView.setClipToPadding(false);
        refreshEpisodes();
    }

    private void refreshEpisodes() {
        // An empty season leaves the grid as it was and only asks the detail activity to resync
        // its scroll state.
        if (BangumiSeasonHelper.hasNoEpisodes(season)) {
            FragmentActivity activity = getActivity();
            if (activity instanceof BangumiDetailActivity) {
                ((BangumiDetailActivity) activity).syncScrollState();
            }
        } else {
            boolean hasLongTitle = false;
            for (BangumiUniformEpisode episode : season.episodes) {
                // |= keeps the flag true once any episode has a non-blank long title.
                hasLongTitle |= !TextUtils.isEmpty(episode.longTitle) && !TextUtils.isEmpty(episode.longTitle.trim());
            }

            String title1 = getString(ResourceIds2.string.bangumi_season_eps_title);
            // The numbered title is used whenever there is at least one episode; the plain title
            // is only a fallback.
            String title2 = season.episodes.size() > 0 ? getString(ResourceIds2.string.bangumi_season_eps_title_nums, String.valueOf(season.episodes.size())) : null;

            titleView.setText(title2 != null ? title2 : title1);

            int spanCount = hasLongTitle ? 2 : 4;
            // currentSpanCount starts at 0, so the first refresh always creates the layout manager
            // that the scroll call below relies on.
            if (currentSpanCount != spanCount) {
                layoutManager = new FixedGridLayoutManager(getContext(), spanCount);
                layoutManager.setItemPrefetchEnabled(true);
                recyclerView.setLayoutManager(layoutManager);

                // The old decoration is removed so spacing for the old column count isn't applied
                // on top of the new one.
                if (itemDecoration != null) {
                    recyclerView.removeItemDecoration(itemDecoration);
                }
                itemDecoration = new GridSpacingItemDecoration(spacing, spanCount);
                recyclerView.addItemDecoration(itemDecoration);
                currentSpanCount = spanCount;
            }

            // The adapter is created once and reused. Later refreshes reload its data and signal a
            // full data change.
            if (adapter == null) {
                adapter = new EpisodeListAdapter();
                adapter.setSeason(season, currentEpId);
                recyclerView.setAdapter(adapter);
            } else {
                adapter.setSeason(season, currentEpId);
                adapter.notifyDataSetChanged();
            }

            // Places the current episode 40dp below the top with long titles, or 20dp without
            // them, converted to pixels.
            layoutManager.scrollToPositionWithOffset(adapter.indexOfCurrentEpisode(), BangumiHelper.dpToPx(getActivity(), hasLongTitle ? 40f : 20f));

        }
    }

    @Override
    public void updateSeason(@NonNull BangumiUniformSeason newSeason, long currentEpisodeId, LongSparseArray2<VideoDownloadEntry<?>> videos) {
        this.season = newSeason;
        this.currentEpId = currentEpisodeId;
        refreshEpisodes();
    }

    @Override
    public void onClick(View v) {
        // The close button hides this panel through the fragment manager.
        hide(getFragmentManager());
    }

}
