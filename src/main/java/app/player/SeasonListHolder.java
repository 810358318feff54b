package app.player;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.logic.page.detail.BangumiDetailViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The season page's row of the series' seasons: the current one marked, a click opens another
 * season's page.
 */
public class SeasonListHolder extends RecyclerView.ViewHolder {
    private final BangumiDetailViewModel viewModel;
    private final SeasonAdapter adapter = new SeasonAdapter();

    public SeasonListHolder(Context context, BangumiDetailViewModel viewModel) {
        super(LayoutInflater.from(context).inflate(R.layout.bangumi_item_detail_season_list, null));
        this.viewModel = viewModel;
        RecyclerView list = itemView.findViewById(R.id.recycler);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        list.setAdapter(adapter);
    }

    public void bind(BangumiUniformSeason season) {
        adapter.seasons.clear();
        if (season != null && season.seasons != null) {
            adapter.seasons.addAll(season.seasons);
        }
        adapter.currentId = season == null ? null : season.seasonId;
        adapter.notifyDataSetChanged();
    }

    public void release() {
        adapter.seasons.clear();
        adapter.notifyDataSetChanged();
    }

    private class SeasonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<BangumiUniformSeason> seasons = new ArrayList<>();
        String currentId;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_detail_season_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BangumiUniformSeason season = seasons.get(position);
            TextView title = (TextView) holder.itemView;
            title.setText(season.seasonTitle != null ? season.seasonTitle : season.title);
            title.setSelected(season.seasonId != null && season.seasonId.equals(currentId));
            title.setOnClickListener(v -> {
                if (!v.isSelected()) {
                    BangumiRouter.openUriWithFrom(v.getContext(), "bilibili://bangumi/season/" + season.seasonId,
                            viewModel.getIntentFrom(), PageKeys.INSTANCE.getPgcVideoDetail());
                }
            });
        }

        @Override
        public int getItemCount() {
            return seasons.size();
        }
    }
}
