package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.entity.BangumiUniformSeason;
import com.bilibili.bangumi.logic.page.detail.PlayProgressViewModel;
import com.bilibili.bangumi.ui.page.detail.DetailPageCallback;

/**
 * The season page's action row: coin (with the coins the user gave), share, download and
 * review; each hands the click to the page.
 */
public class DetailActionHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private final TextView coinView;
    private final TextView shareView;
    private final TextView downloadView;
    private final TextView reviewView;

    public DetailActionHolder(ViewGroup parent, PlayProgressViewModel viewModel) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_detail_action, parent, false));
        coinView = itemView.findViewById(R.id.coin);
        shareView = itemView.findViewById(R.id.share);
        downloadView = itemView.findViewById(R.id.download);
        reviewView = itemView.findViewById(R.id.review);
        coinView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        downloadView.setOnClickListener(this);
        reviewView.setOnClickListener(this);
        coinView.setSelected(viewModel.getProgress().getValue() != null && viewModel.getProgress().getValue() > 0);
    }

    public void bind(BangumiUniformSeason season) {
        if (season == null) {
            return;
        }
        if (season.stat != null) {
            coinView.setText(CountFormatter2.formatCount(season.stat.coins));
        }
        downloadView.setEnabled(season.rights != null && season.rights.allowDownload);
        reviewView.setVisibility(season.rights != null && season.rights.allowReview ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        DetailPageCallback page = DetailPageCallback.of(v.getContext());
        if (page == null) {
            return;
        }
        if (v == coinView) {
            page.onCoinClick();
        } else if (v == shareView) {
            page.onShareClick();
        } else if (v == downloadView) {
            page.onDownloadClick();
        } else if (v == reviewView) {
            page.onReviewClick();
        }
    }
}
