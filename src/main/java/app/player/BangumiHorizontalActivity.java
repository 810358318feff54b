package app.player;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;

import com.bilibili.okretro.ApiCallback;
import com.bilibili.search.api.EpisodeSelectStyle;
import com.bilibili.search.api.SearchApi;
import com.bilibili.search.result.bangumi.EpisodeSelectAdapter;
import com.bilibili.search.result.bangumi.EpisodesNewItem;

/**
 * All episodes of a season that a search found (bilibili://search/bangumi-episodes/horizontal/:id),
 * one titled row each, a page at a time as the list scrolls to its end.
 */
public class BangumiHorizontalActivity extends BangumiGridActivity {
    private int page;
    private boolean loading;
    private boolean hasMore = true;

    @Override
    protected EpisodeSelectAdapter createAdapter() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore() {
                load();
            }
        });
        return new EpisodeSelectAdapter(EpisodeSelectStyle.Horizontal) {
            @Override
            public int getLayoutRes() {
                return R.layout.bili_app_item_search_result_pgc_child_episode_horizontal;
            }
        };
    }

    @Override
    protected void load() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        SearchApi.fetchEpisodesNew(mediaId(), page + 1, new ApiCallback<EpisodesNewItem>() {
            @Override
            public void onDataSuccess(@Nullable EpisodesNewItem data) {
                loading = false;
                if (data == null || data.items == null || data.items.isEmpty()) {
                    hasMore = false;
                    return;
                }
                page++;
                adapter.appendHorizontalEpisodes(data.items);
            }

            @Override
            public void onError(Throwable t) {
                loading = false;
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }
}
