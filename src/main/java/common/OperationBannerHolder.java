package common;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.ui.page.detail.DetailPageCallback;

/**
 * The season page's sponsor banner: sponsoring when the season allows it, else its sponsor
 * ranking; a click hands it to the page.
 */
public class OperationBannerHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;

    public OperationBannerHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_detail_sponsor, parent, false));
        titleView = itemView.findViewById(R.id.title);
        itemView.setOnClickListener(v -> {
            DetailPageCallback page = DetailPageCallback.of(v.getContext());
            if (page != null) {
                page.onSponsorClick();
            }
        });
    }

    public void bind(BangumiUniformSeason season, BangumiOperationActivities activities) {
        boolean allowBp = season != null && season.rights != null && season.rights.allowBp;
        titleView.setText(allowBp ? R.string.bangumi_detail_sponsor : R.string.bangumi_detail_sponsor_rank);
    }
}
