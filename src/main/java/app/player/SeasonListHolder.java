package app.player;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.logic.page.detail.BangumiDetailViewModel;
import com.bilibili.bangumi.ui.page.detail.BangumiSeasonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The season page's row of the series' seasons (BangumiSeasonAdapter's tabs): the current one marked, a
 * click on another opens that season's page.
 */
public class SeasonListHolder extends RecyclerView.ViewHolder {
    private final BangumiDetailViewModel viewModel;
    private final List<BangumiUniformSeason> seasons = new ArrayList<>();
    private final BangumiSeasonAdapter adapter = new BangumiSeasonAdapter(seasons, null);
    private final RecyclerView list;

    public SeasonListHolder(Context context, BangumiDetailViewModel viewModel) {
        super(LayoutInflater.from(context).inflate(R.layout.bangumi_item_detail_season_list, null));
        this.viewModel = viewModel;
        list = itemView.findViewById(R.id.recycler);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // only another season's tab carries its season (the tag)
        adapter.setListener(holder -> ((BangumiSeasonAdapter.SeasonHolder) holder).indicatorView.setOnClickListener(v -> {
            if (v.getTag() instanceof BangumiUniformSeason) {
                BangumiRouter.openUriWithFrom(v.getContext(), "bilibili://bangumi/season/" + ((BangumiUniformSeason) v.getTag()).seasonId,
                        viewModel.getIntentFrom(), PageKeys.INSTANCE.getPgcVideoDetail());
            }
        }));
        list.setAdapter(adapter);
    }

    public void bind(BangumiUniformSeason season) {
        seasons.clear();
        if (season != null && season.seasons != null) {
            seasons.addAll(season.seasons);
        }
        adapter.setCurrentSeasonId(season == null ? null : season.seasonId);
        adapter.notifyDataSetChanged();
        list.scrollToPosition(adapter.findCurrentSeasonPosition());
    }

    public void release() {
        adapter.clearSeasons();
    }
}
