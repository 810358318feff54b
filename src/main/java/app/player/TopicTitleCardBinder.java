/*
 * Inflates the topic title layout and shows the card's title in its title view on each bind, with
 * no click handling. It is built from a plain Context rather than a fragment.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicTitleCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * Describe:
 * 标题栏
 */
public class TopicTitleCardBinder extends BaseCardDelegate<TopicTitleCard> {

    public TopicTitleCardBinder(@NonNull Context host) {
        super(host);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<TopicTitleCard>> data) {
        return CardViewHolder.create(context, parent, FollowingCardR.FollowingLayout.item_following_card_topic_title);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<TopicTitleCard> item, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        // cardInfo must be non-null here, because title is read without a check.
        holder.setText(FollowingCardR.FollowingId.title, item.cardInfo.title);
    }
}
