/*
 * Renders a repost card on the fallback card layout. Creation wires avatar and name taps to the
 * fragment's onHeadClick. Each bind then fills user info, publish time and repost text in turn.
 * User data comes from the card description's profile, falling back to an empty string, -1 or null
 * when a link in that chain is missing. The repost text comes from a RepostFollowingCard's item
 * and is capped at 233 chars. It is handed to EllipsizingTextView with the item's control indexes
 * and the card's emoji info.
 */
package app.player;

import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.widget.EllipsizingTextView;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.view.GenericDraweeView;

import java.util.List;

/**
 * 转发卡片 delegate
 */

public class RepostCardDelegate2 extends BaseCardDelegate<Object> {

    /**
     * Needs the fragment: taps call its onHeadClick and binding reads its isAutoPlayEnabled.
     */
    public RepostCardDelegate2(FollowingCardFragment fragment) {
        super(fragment);
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard<Object> card, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {
        bindUserInfo(card, holder, payload);
        bindPublishTime(card, holder);
        bindRepostText(card, holder);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<Object>> mCards) {
        // Reuses the fallback card layout. The more button and recommend text are hidden here and
        // again on every bind. The avatar and name clicks look up the card through holder.getAdapterPosition() at
        // tap time, not at creation.
        CardViewHolder holder = createFallbackHolder(parent);
        holder.setVisible(R.id.card_more, false)// 更多
                .setVisible(R.id.recommend_text, false);// 推荐文案


        // 点击头像到个人空间
        holder.setOnClick(R.id.card_user_avatar, v -> {
            int position = holder.getAdapterPosition();
            // The boolean tells avatar taps (true) from name taps (false) at the same handler.
            if (position >= 0) fragment.onHeadClick(mCards.get(position), true);
        });


        // 点击昵称到个人空间
        holder.setOnClick(R.id.card_user_name, v -> {
            int position = holder.getAdapterPosition();
            if (position >= 0) fragment.onHeadClick(mCards.get(position), false);
        });


        return holder;
    }

    /**
     * Inflates with attachToRoot false, since RecyclerView attaches item views itself.
     */
    private CardViewHolder createFallbackHolder(ViewGroup parent) {
        View view = LayoutInflater.from(context)
                .inflate(getLayoutId(), parent, false);
        return CardViewHolder.create(context, view);
    }

    @LayoutRes
    private int getLayoutId() {
        return R.layout.item_following_card_fallback;
    }


    private void bindUserInfo(@NonNull FollowingCard<Object> card, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {
        String avatarUrl = getAvatarUrl(card);
        holder.setImageUrl(R.id.card_user_avatar, avatarUrl, R.drawable.ic_noface)
                .setText(R.id.card_user_name, getUserName(card));
        holder.findView(R.id.card_user_name).requestLayout();

        // -1 stands for no verify info when description, profile, card or verify is null. The vip
        // data below is null unless description, profile, profile.card and profile.vip are all
        // present.
        int verifyType = card.description != null && card.description.profile != null && card.description.profile.card != null && card.description.profile.card.verify != null ? card.description.profile.card.verify.type : -1;
        UserProfile.VipBean vipBean = card.description != null && card.description.profile != null && card.description.profile.card != null && card.description.profile.vip != null ? card.description.profile.vip : null;
        // Only the avatar badge also gets the fragment's autoplay setting; the name badge gets the
        // same verify type and vip data.
        AvatarBadgeBinder.bind((GenericDraweeView) holder.findView(R.id.card_user_avatar), verifyType, vipBean, fragment.isAutoPlayEnabled());
        AvatarBadgeBinder.bind((TintTextView) holder.findView(R.id.card_user_name), verifyType, vipBean);

        // 直播icon
        if (card.inLive()) {
            // Live cards show the living animation view and its label. playAnimation() is called on every
            // bind.
            LottieAnimationView imageView = holder.findView(R.id.following_av_card_living);
            imageView.setVisibility(View.VISIBLE);
            imageView.playAnimation();
            holder.setVisible(R.id.following_tv_card_living, true);
        } else {
            LottieAnimationView imageView = holder.findView(R.id.following_av_card_living);
            // Non-live cards hide the living views only when the view exists and it is animating.
            // Otherwise those views keep their current state.
            if (imageView != null && imageView.isAnimating()) {
                holder.setVisible(R.id.following_tv_card_living, false);
                imageView.setVisibility(View.INVISIBLE);
                imageView.cancelAnimation();
            }
        }

        // 推荐文案
        holder.setVisible(R.id.recommend_text, false)
                .setVisible(R.id.card_more, false); // 更多


    }


    private void bindPublishTime(@NonNull FollowingCard<Object> card, @NonNull CardViewHolder holder) {
        // A negative timestamp shows a localized notice in a fixed orange color instead of a time.
        // Zero or more goes through TimeFormatter3 with the gray color, which also resets a
        // recycled holder that was orange.
        if (card.description.timeStamp < 0) {
            holder.setText(R.id.card_publish_time, context.getString(R.string.tip_video_encode_ing))
                    .setTextColor(R.id.card_publish_time, Color.parseColor("#E78B1F"));
        } else {
            holder.setText(R.id.card_publish_time, TimeFormatter3.formatRelativeTime(context, card.description.timeStamp))
                    .setTextColorRes(R.id.card_publish_time, R.color.following_color_text_gray);
        }
    }


    /**
     * 转发描述文字
     */
    private void bindRepostText(@NonNull FollowingCard<Object> card, @NonNull CardViewHolder holder) {
        String content = getRepostContent(card);
        // A 300-char text keeps its first 233 chars plus "...", 236 in all; 233 or fewer pass
        // unchanged.
        if (!TextUtils.isEmpty(content) && content.length() > 233) {
            content = content.substring(0, 233) + "...";
        }
        // Null or empty content hides the text view entirely.
        if (!TextUtils.isEmpty(content)) {
            holder.setVisible(R.id.card_text, true);
            if (holder.findView(R.id.card_text) != null) {
                // The span click listener is built with type 2 and zero or empty values for the
                // remaining arguments.
                if (card.cardInfo != null && card.cardInfo instanceof RepostFollowingCard)
                    ((EllipsizingTextView) holder.findView(R.id.card_text))
                            .setContent(null, content,
                                    false, true, getControlIndexes((RepostFollowingCard) card.cardInfo), card.getEmojiInfo(),
                                    FollowingSpanHelper.createSpanClickListener(context, 2,
                                            card, null, 0L, "", 0L, ""));
            }
        } else {
            holder.setVisible(R.id.card_text, false);
        }



    }


    private String getAvatarUrl(@NonNull FollowingCard<Object> followingCard) {
        // Both getters return an empty string when description, profile or info is missing;
        // otherwise the stored field is returned as is.
        return followingCard.getDescription() != null && followingCard.getDescription().profile != null && followingCard.getDescription().profile.info != null ? followingCard.getDescription().profile.info.face : "";
    }

    private String getUserName(@NonNull FollowingCard<Object> followingCard) {
        return followingCard.getDescription() != null && followingCard.getDescription().profile != null && followingCard.getDescription().profile.info != null ? followingCard.getDescription().profile.info.userName : "";
    }


    @Nullable
    private String getRepostContent(@NonNull FollowingCard<Object> followingCard) {
        // Null when cardInfo is not a RepostFollowingCard or has no item; bindRepostText treats
        // null like empty text.
        return followingCard.cardInfo != null && followingCard.cardInfo instanceof RepostFollowingCard && ((RepostFollowingCard) followingCard.cardInfo).item != null ? ((RepostFollowingCard) followingCard.cardInfo).item.content : null;
    }

    @Nullable
    private List<ControlIndex> getControlIndexes(@NonNull RepostFollowingCard cardItem) {
        // Returns item.ctrl, or null when item or ctrl is missing.
        return cardItem.item != null && cardItem.item.ctrl != null ? cardItem.item.ctrl : null;
    }
}
