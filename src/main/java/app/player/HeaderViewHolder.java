package app.player;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A section's header row: an icon, the section's title and a "more" indicator.
 */
public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final TextView title;
    public final TextView indicator;

    public HeaderViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_season_header, parent, false));
        icon = BangumiHelper.findView(itemView, R.id.icon);
        title = BangumiHelper.findView(itemView, R.id.title);
        indicator = BangumiHelper.findView(itemView, R.id.indicator);
    }
}
