/*
 * Renders one place result per card from a PoiItemInfo and reports the tapped place to a
 * LocationActionListener. The whole item view is clickable. On a tap the holder's current position
 * in the card list is resolved and, if valid and the card has data, its PoiItemInfo goes to
 * onPoiSelected. Binding fills title and address, then uses the address and user count to decide
 * whether the count, the dot view and the content row are visible.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PoiItemInfo;
import com.bilibili.bplus.followingcard.helper.CountFormatter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * location search
 */

public class LocationSearchDelegate extends BaseCardDelegate<PoiItemInfo> {

    /**
     * Set only by the fragment constructor when the fragment implements LocationActionListener;
     * otherwise taps are ignored.
     */
    private LocationActionListener listener;

    public LocationSearchDelegate(FollowingCardFragment fragment) {
        super(fragment);
        if (fragment instanceof LocationActionListener) {
            listener = (LocationActionListener) fragment;
        }
    }

    public LocationSearchDelegate(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<PoiItemInfo>> cards) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_following_card_location_search, parent, false);
        CardViewHolder holder = CardViewHolder.create(context, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is resolved at tap time, not at creation, because a holder is
                    // reused for different cards; a negative result drops the tap.
                    int pos = getCardPosition(holder, cards);
                    if (pos >= 0) {
                        FollowingCard<PoiItemInfo> card = cards.get(pos);
                        if (card != null && card.cardInfo != null) {
                            listener.onPoiSelected(card.cardInfo);
                        }
                    }
                }
            }
        });

        return holder;
    }

    @Override
    protected void onBindViewHolder(FollowingCard<PoiItemInfo> card, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {
        TextView titleTv = holder.findView(R.id.title_tv);
        TextView userCountTv = holder.findView(R.id.user_count_tv);
        TextView addressTv = holder.findView(R.id.address_tv);
        View circleTv = holder.findView(R.id.circle_tv);
        View contentLl = holder.findView(R.id.content_ll);
        // Without POI info the views are cleared and the content row hidden.
        if (card.cardInfo == null || card.cardInfo.poiInfo == null) {
            titleTv.setText("");
            addressTv.setText("");
            userCountTv.setText("");
            userCountTv.setVisibility(View.GONE);
            circleTv.setVisibility(View.GONE);
            contentLl.setVisibility(View.GONE);
            return;
        }
        titleTv.setText(card.cardInfo.poiInfo.title);
        addressTv.setText(card.cardInfo.poiInfo.address);
        // A count of 5 shows the formatted count plus suffix. A count of 0 or less clears the text
        // and hides the view, so a recycled holder shows no old count.
        if (card.cardInfo.userCount > 0) {
            userCountTv.setVisibility(View.VISIBLE);
            userCountTv.setText(formatUserCount(holder.itemView.getContext(), card.cardInfo.userCount));
        } else {
            userCountTv.setText("");
            userCountTv.setVisibility(View.GONE);
        }
        // The dot shows only with both parts present. Address "A" and count 3 show it; an empty
        // address or a count of 0 hides it.
        if (!TextUtils.isEmpty(card.cardInfo.poiInfo.address) && card.cardInfo.userCount != 0) {
            circleTv.setVisibility(View.VISIBLE);

        } else {
            circleTv.setVisibility(View.GONE);
        }

        // The row hides only when both address and count are missing. An empty address with count
        // 3 keeps it visible for the count.
        if (TextUtils.isEmpty(card.cardInfo.poiInfo.address) && card.cardInfo.userCount == 0) {
            contentLl.setVisibility(View.GONE);
        } else {
            contentLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends a localized suffix from the given Context's resources to the count formatted by
     * CountFormatter.
     */
    private String formatUserCount(Context context, long userCount) {
        return CountFormatter.formatCount(userCount) + context.getString(R.string.following_plople_came);
    }
}
