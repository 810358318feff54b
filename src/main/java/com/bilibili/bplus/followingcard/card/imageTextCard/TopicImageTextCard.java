/*
 * Mutable holder for an int index starting at zero; only same-package code can construct it.
 */
package com.bilibili.bplus.followingcard.card.imageTextCard;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import app.player.DensityUtils2;
import app.player.BaseCardDelegate;
import app.player.FollowingCardFragment;
import app.player.CardRouter;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingDrawable;
import com.bilibili.bplus.followingcard.FollowingCardR.FollowingId;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.TopicFollowingInfo;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.AllDayImageView;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.account.BiliAccount;

import java.util.List;

public class TopicImageTextCard extends BaseCardDelegate<TopicFollowingInfo.OperInfoBean> {


    /**
     * Set in createViewHolder and read by updateSpacing, so a full bind must not run before a
     * holder has been created.
     */
    private List<FollowingCard<TopicFollowingInfo.OperInfoBean>> cards;

    public TopicImageTextCard(FollowingCardFragment mediaList) {
        super(mediaList);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull ViewGroup viewGroup, List<FollowingCard<TopicFollowingInfo.OperInfoBean>> list) {
        // Keeps the delegate's list itself, so spacing decisions see cards added to it later.
        cards = list;
        return CardViewHolder.create(context, viewGroup, FollowingCardR.FollowingLayout.item_following_card_image_text);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<TopicFollowingInfo.OperInfoBean> followingCard, @NonNull CardViewHolder viewHolder, @NonNull List<Object> list) {
        if (followingCard.cardInfo == null) return;
        // Payload 7 only shrinks the spacing and leaves the bound content as it is. The first
        // payload must be an Integer for this cast to succeed.
        if (list.size() > 0 && 7 == ((int) list.get(0))) {
            applySpacing(followingCard,viewHolder,false);
        }else {
            updateSpacing(followingCard, viewHolder);
            // A non-empty pic selects the picture layout. A null or empty pic falls back to text
            // only.
            if (followingCard.cardInfo.pic != null){
                if (followingCard.cardInfo.pic == null || !TextUtils.isEmpty(followingCard.cardInfo.pic)) {
                    bindPicStyle(followingCard.cardInfo, viewHolder);
                }else {
                    bindTextOnly(followingCard.cardInfo,viewHolder);
                }
            }else {
                bindTextOnly(followingCard.cardInfo, viewHolder);
            }

        }
    }

    /**
     * Space is dropped only when this card is in cards and the card right after it has description
     * type -11003. For example, with cards [A, B] where B has type -11003, A gets no space, while
     * B, being last, keeps it. indexOf matches the first equal card, so a duplicate takes the
     * spacing of the first copy.
     */
    private void updateSpacing(FollowingCard<TopicFollowingInfo.OperInfoBean> followingCard, @NonNull CardViewHolder viewHolder) {
        boolean shouldApplySpace = true;
        // no extra space when the next card is of type -11003
        if (cards.indexOf(followingCard) != -1
                && (cards.indexOf(followingCard) + 1) < cards.size()
                && cards.get(cards.indexOf(followingCard) + 1).getDescription().type == -11003) {
            shouldApplySpace = false;
        }
        applySpacing(followingCard, viewHolder, shouldApplySpace);
    }

    /**
     * Picks the same layout branch as onBindViewHolder, so the view it resizes is the one that is
     * visible.
     */
    private void applySpacing(FollowingCard<TopicFollowingInfo.OperInfoBean> followingCard, @NonNull CardViewHolder viewHolder, boolean shouleApplySpace) {
        if (followingCard.cardInfo.pic != null){
            if(followingCard.cardInfo.pic == null || !TextUtils.isEmpty(followingCard.cardInfo.pic)){
                View rlPic = viewHolder.findView(FollowingId.rl_style_pic);
                ViewGroup.LayoutParams params = rlPic.getLayoutParams();
                // In the picture layout the spacing is the container's height: 120dp with space
                // and 110dp without, a 10dp difference.
                if (shouleApplySpace){
                    params.height = DensityUtils2.dp2px(viewHolder.itemView.getContext(),120);
                }else {
                    params.height = DensityUtils2.dp2px(viewHolder.itemView.getContext(),110);
                }
                rlPic.setLayoutParams(params);
            }else {
                View rlPic = viewHolder.findView(FollowingId.rl_style_no_pic_margin_bottom);
                // The text container's parent must give it margin layout params, or this cast
                // fails.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlPic.getLayoutParams();
                if (shouleApplySpace){
                    // In the text layout the spacing is a bottom margin of 16dp, or 0 when it is
                    // dropped.
                    params.bottomMargin = DensityUtils2.dp2px(viewHolder.itemView.getContext(),16);
                }else {
                    params.bottomMargin = 0;
                }
                rlPic.setLayoutParams(params);
            }
        }else {
            View rlPic = viewHolder.findView(FollowingId.rl_style_no_pic_margin_bottom);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) rlPic.getLayoutParams();
            if (shouleApplySpace){
                params.bottomMargin = DensityUtils2.dp2px(viewHolder.itemView.getContext(),16);
            }else {
                params.bottomMargin = 0;
            }
            rlPic.setLayoutParams(params);
        }
    }

    protected void bindTextOnly(final TopicFollowingInfo.OperInfoBean followingCard, @NonNull CardViewHolder viewHolder) {
        viewHolder.setVisibility2(FollowingId.rl_style_no_pic,View.VISIBLE);
        viewHolder.setVisibility2(FollowingId.rl_style_pic,View.GONE);
        viewHolder.setText(FollowingId.tv_no_pic_desc,followingCard.word);
        // The arrow shows only when there is a link. The description stays clickable even so, and
        // openJumpUrl ignores an empty link.
        viewHolder.setVisible(FollowingId.iv_arrow_right,!TextUtils.isEmpty(followingCard.jumpUrl));
        viewHolder.setOnClicks(view->{
            openJumpUrl(followingCard,viewHolder);
        },new int[]{FollowingId.tv_no_pic_desc,FollowingId.iv_arrow_right});
    }

    private void openJumpUrl(TopicFollowingInfo.OperInfoBean followingCard, @NonNull CardViewHolder viewHolder) {
        // An empty jumpUrl makes the click do nothing: there is no navigation and no trace event.
        if (!TextUtils.isEmpty(followingCard.jumpUrl)){
            CardRouter.openUriBiliOnly(viewHolder.itemView.getContext(),followingCard.jumpUrl,0);
            // The report goes out only after routing and carries the current account's mid as msg
            // and the topic name as args.
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_topic_page_link_click")
                    .pageTab()
                    .status()
                    .msg(BiliAccount.getInstance(viewHolder.itemView.getContext()).getMid()+"")
                    .args(followingCard.topicName)
                    .build());
        }
    }

    protected void bindPicStyle(final TopicFollowingInfo.OperInfoBean followingCard, @NonNull CardViewHolder viewHolder) {
        viewHolder.setVisibility2(FollowingId.rl_style_no_pic,View.GONE);
        viewHolder.setVisibility2(FollowingId.rl_style_pic,View.VISIBLE);
        viewHolder.setAllDayImage(FollowingId.iv_pic,followingCard.pic,FollowingDrawable.place_holder_tv);
        AllDayImageView allDayImageView = (AllDayImageView) viewHolder.findView(FollowingId.iv_pic);
        // The overlay is cleared explicitly when there is no caption, so a recycled view does not
        // keep the gradient from an earlier card.
        if (TextUtils.isEmpty(followingCard.word)){
            allDayImageView.setOverlayImage(null);
        }else {
            allDayImageView.setOverlayImage(viewHolder.itemView.getContext().getResources().getDrawable(FollowingDrawable.fg_white_gradient2));
        }
        viewHolder.setText(FollowingId.tv_pic_desc,followingCard.word);
        // In the picture layout only the image itself opens the link.
        viewHolder.setOnClicks(view->{
            openJumpUrl(followingCard,viewHolder);
        },new int[]{FollowingId.iv_pic});
    }
}
