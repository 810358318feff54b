/*
 * Shows notification cards in the feed and forwards their clicks to the hosting fragment. The
 * listener is taken from the fragment only when it implements NotificationActionListener;
 * otherwise it stays null and both click handlers do nothing. Each handler resolves the card from
 * the list at tap time and skips negative positions and cards without cardInfo.
 */
package app.player;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.NotificationInfo;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public class NotificationCardDelegate extends BaseCardDelegate<NotificationInfo> {

    private NotificationActionListener listener;

    public NotificationCardDelegate(FollowingCardFragment cardContext) {
        super(cardContext);
        if (cardContext instanceof NotificationActionListener) {
            listener = ((NotificationActionListener) cardContext);
        }
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent,
                                                     List<FollowingCard<NotificationInfo>> list) {
        CardViewHolder holder = CardViewHolder.create(context,
                parent, FollowingCardR.FollowingLayout.item_following_notification);
        // The close button reports only the notification id; this delegate does not remove the
        // card itself.
        holder.setOnClick(FollowingCardR.FollowingId.notification_close, (View.OnClickListener) v -> {
            if (listener != null) {
                int cardPositon = getCardPosition(holder, list);
                if (cardPositon >= 0) {
                    FollowingCard card = list.get(cardPositon);
                    if (card.cardInfo != null) {
                        listener.onNotificationClose(((NotificationInfo) card.cardInfo).id);
                    }
                }
            }
        });

        // A tap on the row itself passes the whole NotificationInfo rather than just its id.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                int cardPositon = getCardPosition(holder, list);
                if (cardPositon >= 0) {
                    FollowingCard card = list.get(cardPositon);
                    if (card.cardInfo != null) {
                        listener.onNotificationClick((NotificationInfo) card.cardInfo);
                    }
                }
            }
        });
        return holder;
    }

    /**
     * Binding ignores payloads and always resets the content text; nothing is bound when the card
     * or its cardInfo is null.
     */
    @Override
    protected void onBindViewHolder(@NonNull FollowingCard<NotificationInfo> card,
                                    @NonNull CardViewHolder holder,
                                    @NonNull List<Object> payloads) {
        if (card != null && card.cardInfo != null) {
            holder.setText(FollowingCardR.FollowingId.notification_content, card.cardInfo.content);
        }
    }

}
