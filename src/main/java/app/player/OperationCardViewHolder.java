package app.player;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.bangumi.data.page.detail.Card;

/** The season page's value card (one related offer): cover, title and text; a click opens it. */
public class OperationCardViewHolder extends RecyclerView.ViewHolder {
    private final ImageView coverView;
    private final TextView titleView;
    private final TextView descView;

    public OperationCardViewHolder(ViewGroup parent, CommercialListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.bangumi_item_detail_operation_card, parent, false));
        coverView = itemView.findViewById(R.id.cover);
        titleView = itemView.findViewById(R.id.title);
        descView = itemView.findViewById(R.id.desc);
    }

    public void bind(Card card, String seasonId, String seasonTitle, int position) {
        if (card == null) {
            return;
        }
        BangumiHelper.loadImageUrl(card.cover, coverView);
        titleView.setText(card.title);
        descView.setText(card.desc);
        itemView.setOnClickListener(v -> {
            if (!TextUtils.isEmpty(card.url)) {
                BangumiRouter.openUri(v.getContext(), card.url);
            }
        });
    }
}
