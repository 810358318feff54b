package app.player;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.seasonlist.entity.BangumiBrief;

/**
 * A season's card in a grid: its cover with the badge and how far it has aired, and its title.
 * The bound season is the card's tag, which click listeners read.
 */
public class BangumiCardViewHolder extends RecyclerView.ViewHolder {
    private final ImageView cover;
    private final TextView badge;
    private final TextView newestEp;
    private final TextView title;

    public BangumiCardViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_season_card, parent, false));
        cover = BangumiHelper.findView(itemView, R.id.cover);
        badge = BangumiHelper.findView(itemView, R.id.badge);
        newestEp = BangumiHelper.findView(itemView, R.id.newest_ep);
        title = BangumiHelper.findView(itemView, R.id.title);
    }

    /**
     * The card looks the same whatever view type and follow flag the adapter passes.
     */
    public void bindData(BangumiBrief brief, int type, boolean followed) {
        BangumiHelper.loadPoster(itemView.getContext(), cover, brief.cover);
        badge.setText(brief.badge);
        badge.setVisibility(TextUtils.isEmpty(brief.badge) ? View.GONE : View.VISIBLE);
        newestEp.setText(BangumiHelper.formatBriefStatus(brief));
        title.setText(brief.title);
        itemView.setTag(brief);
    }
}
