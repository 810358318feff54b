package common;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;

/** A row with the season's title and subtitle. */
public class SeasonIntroHolder extends RecyclerView.ViewHolder {
    public SeasonIntroHolder(ViewGroup parent) {
        super(new TextView(parent.getContext()));
    }

    public void bind(BangumiUniformSeason season) {
        if (season != null) {
            ((TextView) itemView).setText(season.subtitle == null ? season.title : season.title + "\n" + season.subtitle);
        }
    }
}
