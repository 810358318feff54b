package app.player;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.bilibili.lib.ui.BaseToolbarActivity;
import com.bilibili.okretro.ApiCallback;
import com.bilibili.search.SearchRouter;
import com.bilibili.search.SpmUri;
import com.bilibili.search.api.Episode;
import com.bilibili.search.api.EpisodeNew;
import com.bilibili.search.api.EpisodeSelectStyle;
import com.bilibili.search.api.SearchApi;
import com.bilibili.search.result.bangumi.EpisodeSelectAdapter;

import java.util.List;

import kotlin.Unit;

/**
 * All episodes of a season that a search found (bilibili://search/bangumi-episodes/grid/:id), as a
 * grid under the season's title; an episode opens its uri. The route's extras name the season:
 * title, and param (its media id).
 */
public class BangumiGridActivity extends BaseToolbarActivity {
    protected EpisodeSelectAdapter adapter;
    protected RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bili_app_activity_search_list);
        ensureToolbar();
        showBackButton();
        setTitle(SearchTextUtils.stripKeywordTags(getIntent().getStringExtra("title")));
        recyclerView = findViewById(R.id.recycler_view);
        adapter = createAdapter();
        adapter.setItemClickListener((episode, episodeNew, position) -> {
            String uri = episode != null ? episode.uri : episodeNew != null ? episodeNew.uri : null;
            if (!TextUtils.isEmpty(uri)) {
                SearchRouter.openUri(this, SpmUri.appendSpmid(Uri.parse(uri), "search.search-result.0.0"));
            }
            return Unit.INSTANCE;
        });
        recyclerView.setAdapter(adapter);
        load();
    }

    /** The season's media id. */
    protected String mediaId() {
        String param = getIntent().getStringExtra("param");
        return param != null ? param : getIntent().getStringExtra("id");
    }

    protected EpisodeSelectAdapter createAdapter() {
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        return new EpisodeSelectAdapter(EpisodeSelectStyle.Grid) {
            @Override
            public int getLayoutRes() {
                return R.layout.bili_app_item_search_result_pgc_child_episode_grid;
            }
        };
    }

    protected void load() {
        SearchApi.fetchEpisodes(mediaId(), new ApiCallback<List<Episode>>() {
            @Override
            public void onDataSuccess(@Nullable List<Episode> episodes) {
                adapter.setGridEpisodes(episodes);
            }

            @Override
            public void onError(Throwable t) {
            }

            @Override
            public boolean isCancel() {
                return isFinishing();
            }
        });
    }
}
