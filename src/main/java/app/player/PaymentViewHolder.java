package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.entity.BangumiOperationActivities;
import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.ui.page.detail.DetailPageCallback;
import com.bilibili.bangumi.ui.page.detail.helper.BangumiSeasonHelper;

/** The season page's pay tip (buy, or become a VIP to watch); a click hands it to the page. */
public class PaymentViewHolder extends RecyclerView.ViewHolder {
    private final TextView titleView;

    private PaymentViewHolder(View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.title);
        itemView.setOnClickListener(v -> {
            DetailPageCallback page = DetailPageCallback.of(v.getContext());
            if (page != null) {
                page.onPayTipClick();
            }
        });
    }

    public static PaymentViewHolder create(ViewGroup parent) {
        return new PaymentViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_detail_payment, parent, false));
    }

    public void bind(BangumiUniformSeason season, BangumiOperationActivities activities) {
        titleView.setText(BangumiSeasonHelper.getPayTipTitle(season));
    }
}
