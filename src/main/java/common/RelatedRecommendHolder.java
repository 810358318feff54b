package common;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.player.BangumiHelper;
import app.player.BangumiRouter;
import app.player.CommercialListener;

import com.bilibili.bangumi.data.page.detail.BangumiRelatedRecommend;
import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;

/** The season page's operation activity (from the related recommendations): its banner opens its link. */
public class RelatedRecommendHolder extends RecyclerView.ViewHolder {
    private final ImageView coverView;
    private final TextView titleView;

    public RelatedRecommendHolder(ViewGroup parent, CommercialListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_detail_activity, parent, false));
        coverView = itemView.findViewById(R.id.cover);
        titleView = itemView.findViewById(R.id.title);
    }

    public void bind(BangumiUniformSeason season, BangumiRelatedRecommend recommend, int position) {
        BangumiOperationActivities activity = recommend == null ? null : recommend.getActivity();
        if (activity == null) {
            return;
        }
        BangumiHelper.loadImageUrl(activity.cover, coverView);
        titleView.setText(activity.title);
        itemView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(activity.link)) {
                BangumiRouter.openUri(v.getContext(), activity.link);
            }
        });
    }
}
