package app.player;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.ui.page.detail.EpisodeInfo;

/**
 * The season page's title block: the season's title, its plays and danmakus, and how far it is
 * published; before the season loads, the name that the page was opened with.
 */
public class SeasonInfoHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;
    private final TextView statView;
    private final TextView publishView;

    public SeasonInfoHolder(Context context) {
        this(LayoutInflater.from(context).inflate(R.layout.bangumi_item_detail_season_info, null));
    }

    private SeasonInfoHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        statView = itemView.findViewById(R.id.stat);
        publishView = itemView.findViewById(R.id.publish);
    }

    public void bind(BangumiUniformSeason season) {
        if (season == null) {
            return;
        }
        titleView.setText(season.title);
        if (season.stat != null) {
            statView.setText(itemView.getContext().getString(R.string.bangumi_detail_season_stat,
                    CountFormatter2.formatCount(season.stat.views), CountFormatter2.formatCount(season.stat.danmakus)));
        }
        String publish = season.newestEp != null ? season.newestEp.desc : null;
        publishView.setText(publish);
        publishView.setVisibility(TextUtils.isEmpty(publish) ? View.GONE : View.VISIBLE);
    }

    public void bindPending(EpisodeInfo info) {
        if (info != null && !TextUtils.isEmpty(info.name)) {
            titleView.setText(info.name);
        }
    }
}
