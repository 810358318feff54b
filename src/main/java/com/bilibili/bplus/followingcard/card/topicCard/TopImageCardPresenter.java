/*
 * Presenter for an image-banner card whose cardInfo is a TopicActivityTopImageCard. It builds a
 * full-width ConfigClickImageView in code, loads the card's image into it and sets up click areas
 * from the card. A tap on an area stores the link as a track value, reports a click and opens the
 * link through CardRouter.
 */
package com.bilibili.bplus.followingcard.card.topicCard;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import app.player.BaseCardDelegate;
import app.player.FollowingCardFragment;
import app.player.CardRouter;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TopicActivityTopImageCard;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.widget.ConfigClickImageView;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.image.ImageLoader;

import java.util.List;

/**
 * 我的话题
 * 图片广告
 */
public class TopImageCardPresenter extends BaseCardDelegate<TopicActivityTopImageCard> {

    /**
     * One constructor takes a FollowingCardFragment and the other a plain Context.
     */
    public TopImageCardPresenter(FollowingCardFragment context) {
        super(context);
    }

    public TopImageCardPresenter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<TopicActivityTopImageCard>> list) {
        // The holder wraps a ConfigClickImageView with no inflated layout; onBindViewHolder checks
        // this type before casting.
        ConfigClickImageView imageView = new ConfigClickImageView(context);
        // With wrap_content height and adjusted bounds, the view's height follows the loaded
        // image's aspect ratio at full width.
        imageView.setAdjustViewBounds(true);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return CardViewHolder.create(context, imageView);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<TopicActivityTopImageCard> card, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {
        // Skips binding when the card has no parsed info or the holder's root is not the image
        // view built in createViewHolder.
        if (card.cardInfo == null || !(holder.itemView instanceof ConfigClickImageView)) {
            return;
        }

        ConfigClickImageView cardView = (ConfigClickImageView)holder.itemView;
        TopicActivityTopImageCard info = card.cardInfo;
        ImageLoader.getInstance().loadImage(info.image, cardView);
        // Click regions come from the card's own width, length and item values, and are set again
        // each time the holder is rebound.
        cardView.setClickAreas(info.width, info.length, info.item);
        cardView.setOnClickAreaListener(new ConfigClickImageView.OnClickAreaListener() {
            @Override
            public void onClickArea(String link) {
                // The link is stored on the card before reporting so that the click report carries
                // it. Each tap overwrites the previous value.
                card.putExtraTrackValue("link", link);
                DynamicTraceReporter.reportClick(card, "undefined.0.click");
                String uri = link;
                CardRouter.openUri(context, uri);
            }
        });
    }

}
