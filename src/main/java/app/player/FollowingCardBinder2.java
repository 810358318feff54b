/*
 * Binds the shared parts of a feed card into a CardViewHolder: the author header with avatar,
 * pendant, badges, live entry and follow button, the publish-time line, the post text with its
 * warning banner, the location and topic labels, the game, like-message, mall and vote blocks, the
 * fold-more row, and the footer counters with the like icon and its animation. The type parameter
 * Card is the card body type, and bindData is the empty hook that bindText calls last so a
 * subclass can bind that body. displayMode is set at construction and turns several pieces on or
 * off. An empty payload list asks for a full bind, while a non-empty one asks for a partial
 * refresh keyed by its first Integer. Repost cards go through bindIfChanged, which binds either a
 * second author header or an embedded original block, and it returns false only after it has bound
 * a present original card.
 */
package app.player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bilibili.base.AppHolder;
import com.bilibili.bplus.baseplus.widget.span.TouchableSpan;
import com.bilibili.bplus.followingcard.CardActionHelper;
import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.BottomInfo;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.GoodLikeInfo;
import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.bplus.followingcard.api.entity.UserProfile;
import com.bilibili.bplus.followingcard.api.entity.cardBean.NewDramaCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.TextCard;
import com.bilibili.bplus.followingcard.api.entity.cardBean.VideoCard;
import com.bilibili.bplus.followingcard.api.entity.icore.ITopicLabelBean;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardActionListener;
import com.bilibili.bplus.followingcard.helper.CountFormatter;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.helper.FollowingTextUtils;
import com.bilibili.bplus.followingcard.helper.MarginRect;
import com.bilibili.bplus.followingcard.helper.ViewUtils;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.PageTabRegistry;
import com.bilibili.bplus.followingcard.widget.EllipTextViewForEndEnglish;
import com.bilibili.bplus.followingcard.widget.EllipsizingTextView;
import com.bilibili.bplus.followingcard.widget.FollowingAnchorImageView;
import com.bilibili.bplus.followingcard.widget.FollowingMallViewV2;
import com.bilibili.bplus.followingcard.widget.UserClickTextView;
import com.bilibili.bplus.followingcard.widget.UserClickableTextView;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.bplus.followingcard.widget.vote.VoteView;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.router.Router;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.view.GenericDraweeView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import tv.danmaku.bili.widget.AutoNightImageLayout;
import tv.danmaku.bili.widget.LbsTopicLabelFlowLayout;

/**
 * 动态卡片绑定基类
 */
public class FollowingCardBinder2<Card> implements CardRenderer<Card> {

    /**
     * Owning fragment, which may be null. When it is null, the context falls back to the
     * application and action settings come from the page tab registry under the key "0".
     */
    protected FollowingCardFragment host;

    /**
     * Resolved once in the constructor. The host fragment's context is preferred, and the
     * application is used when the host or its context is null. It is used for strings, account
     * lookups and routing.
     */
    protected Context context;

    /**
     * Mode passed in by the creator. It is compared against fixed integers throughout to hide the
     * more button, append a view count or distance, keep or resize the divider, or show a reward
     * line.
     */
    protected int displayMode;

    /**
     * Read from CardRouter once per binder, so a later change to that setting affects only binders
     * created afterwards.
     */
    private boolean showVipLabel;

    /**
     * Keeps the host even when it is null, resolves the context with the two-step fallback, and
     * caches the VIP label setting before storing the mode.
     */
    public FollowingCardBinder2(FollowingCardFragment host, int mode) {
        this.host = host;
        if (host == null) {
            this.context = AppHolder.getApplication();
        } else {
            context = host.getContext();
            if (context == null) {
                context = AppHolder.getApplication();
            }
        }
        showVipLabel = CardRouter.isNewVipLabel();
        displayMode = mode;
    }

    /**
     * Returns -1 instead of a real layout resource id.
     */
    @Override
    public int getLayoutId() {
        return -1;
    }

    /**
     * Binds the author header and the follow and more buttons. A card with no cardInfo, or a
     * non-empty payload list whose first item is 0, skips the whole method. Any other non-empty
     * payload skips the name, badge, avatar and live section but still rebinds the decoration,
     * follow button and more button. For example, payloads [1] refreshes only that lower part. The
     * first payload is cast to Integer, so payloads must hold Integers.
     */
    @Override
    public void bindFooter(@NonNull CardViewHolder holder, @NonNull FollowingCard<Card> card,
                           @NonNull List<Object> payloads, String avatarUrl, String name,
                           @Nullable final String postfixLabel) {
        if (card.cardInfo == null || payloads.size() > 0 && (Integer) payloads.get(0) == 0) {
            return;
        }

        // Full bind only. The name, badges, avatar or pendant, VIP label and live state are
        // rebuilt only when no payload was given.
        if (payloads.isEmpty()) {
            ((EllipTextViewForEndEnglish) holder.findView(R.id.card_user_name)).setRealText(name);
            // Requests a new layout pass so the name view is re-measured after setRealText changed
            // its content.
            holder.findView(R.id.card_user_name).requestLayout();

            // The verify type falls back to -1 when any link in the description, profile, card,
            // verify chain is null, and that value is passed to every badge bind below.
            int vipType;
            if (card.description != null
                    && card.description.profile != null
                    && card.description.profile.card != null
                    && card.description.profile.card.verify != null) {
                vipType = card.description.profile.card.verify.type;
            } else {
                vipType = -1;
            }
            UserProfile.VipBean vipBean;
            // The VIP bean also requires profile.card to be present even though it reads
            // profile.vip, so a profile with vip data but no card yields a null bean, and with it
            // no VIP label.
            if (card.description != null
                    && card.description.profile != null
                    && card.description.profile.card != null
                    && card.description.profile.vip != null) {
                vipBean = card.description.profile.vip;
            } else {
                vipBean = null;
            }

            // 头像徽章
            AvatarBadgeBinder.bind(
                    ((TintTextView) holder.findView(R.id.card_user_name)),
                    vipType,
                    vipBean
            );

            // When a pendant is present, the plain avatar is hidden, the avatar is loaded into the
            // framed view and the pendant image into its own view, and the badge is bound onto the
            // pendant view with the pendant flag true.
            if (hasPendant(card)) {
                holder.setVisibility2(R.id.pendant_FrameLayout, View.VISIBLE);
                holder.setVisibility2(R.id.card_user_avatar, View.GONE);
                holder.setAllDayImage(R.id.card_user_avatar_with_pendant, avatarUrl, R.drawable.ic_noface);
                holder.setAllDayImage(R.id.pendant, card.description.profile.pendant.image, -1);

                AvatarBadgeBinder.bind(
                        (GenericDraweeView) holder.findView(R.id.pendant),
                        vipType,
                        vipBean,
                        true,
                        showVipLabel
                );
            } else {
                // Without a pendant, the frame is hidden and the plain avatar gets the image and
                // the badge, with the pendant flag false.
                holder.setVisibility2(R.id.pendant_FrameLayout, View.GONE);
                holder.setVisibility2(R.id.card_user_avatar, View.VISIBLE);
                holder.setAllDayImage(R.id.card_user_avatar, avatarUrl, R.drawable.ic_noface);
                AvatarBadgeBinder.bind(
                        ((GenericDraweeView) holder.findView(R.id.card_user_avatar)),
                        vipType,
                        vipBean,
                        false,
                        showVipLabel
                );
            }

            AutoNightImageLayout vipLabelView = (AutoNightImageLayout) holder.findView(R.id.following_vip_label);
            // The label needs the cached setting, a VIP bean and a label path. In every other case
            // the view is set GONE, so a recycled holder does not keep the previous author's
            // label.
            if (showVipLabel && vipBean != null && vipBean.hasLabelPath()) {
                ImageLoader.getInstance().loadImage(vipBean.label.path, vipLabelView.getImageView());
                vipLabelView.setVisibility(View.VISIBLE);
            } else {
                vipLabelView.setVisibility(View.GONE);
            }

            // The live entry is shown for a live author in every display mode except 1 and 33.
            // When shown, it takes the place of the postfix mark next to the name, which is
            // hidden.
            if (displayMode != 1
                    && displayMode != 33
                    && card.inLive()) {
                // 直播状态
                holder.setVisible(R.id.vs_card_living_view, true)
                        .setVisible(R.id.following_llt_living, true)
                        .setOnClick(R.id.following_llt_living, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A negative adapter position means the holder is no longer bound
                                // to a row, and the click is ignored.
                                if (holder.getAdapterPosition() >= 0) {
                                    if (card.getDescription() != null
                                            && card.getDescription().profile != null
                                            && card.getDescription().profile.liveInfo != null) {
                                        // Without a jump URL, the room id is opened directly with
                                        // fixed source arguments and the click is reported as
                                        // dt_live_now_click. With a URL, the global router opens
                                        // it and no event is reported here.
                                        if (TextUtils.isEmpty(card.getDescription().profile.liveInfo.jumpUrl)) {
                                            // The cast narrows the room id to int before it is
                                            // used both for opening and for the event's origin id.
                                            int roomId = (int) card.getDescription().profile.liveInfo.roomId;
                                            CardRouter.openLiveRoom(context, roomId, 30001, -1);
                                            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                                                    .eventId("dt_live_now_click")
                                                    .origType("live")
                                                    .origId(String.valueOf(roomId))
                                                    .pageTab()
                                                    .status()
                                                    .build());
                                        } else {
                                            Router.getGlobal()
                                                    .withContext(context)
                                                    .open(card.getDescription().profile.liveInfo.jumpUrl);
                                        }
                                    }
                                }
                            }
                        });
                holder.setVisible(R.id.following_tv_user_mark, false);
            } else {
                // Leaving the live state cancels a running Lottie animation, so a recycled holder
                // does not keep playing the living indicator.
                holder.setVisible(R.id.following_llt_living, false);
                final LottieAnimationView livingAnim = (LottieAnimationView) holder.findView(R.id.following_av_card_living);
                if (livingAnim != null && livingAnim.isAnimating()) {
                    livingAnim.cancelAnimation();
                }
                // The postfix label goes into the mark slot that the live branch hides.
                holder.setTextOrHide(R.id.following_tv_user_mark, postfixLabel);
            }
        }

        // 装饰卡片
        bindDecorateCard(holder, card);

        // Settings come from the host fragment's listener, or from the registry's "0" tab config
        // when there is no host.
        CardActionListener actionListener = getActionListener();

        // 关注按钮文案
        switch (actionListener.getRecommendSetting().getRecommendType()) {
            // SHOW and REFRESH_HIDE both show the button. Only REFRESH_HIDE passes hideOnly as
            // true, which routes a followed author through bindFollowButton, where the card can
            // hide the button.
            case SHOW: //关注
                holder.setVisible(R.id.recommend_text, true);
                bindRecommendButton(actionListener, holder, card, false);
                break;
            case REFRESH_HIDE:
                holder.setVisible(R.id.recommend_text, true);
                bindRecommendButton(actionListener, holder, card, true);
                break;
            // Any other recommend type hides the follow button.
            default:
                holder.setVisible(R.id.recommend_text, false);
                break;
        }

        // Reads the visibility set just above, so it must follow the switch. The spacer is
        // INVISIBLE, keeping its space, when the button shows, and GONE otherwise.
        if (holder.findView(R.id.recommend_text).getVisibility() == View.VISIBLE) {
            holder.setVisibility2(R.id.blank, View.INVISIBLE);
        } else {
            holder.setVisibility2(R.id.blank, View.GONE);
        }

        // Only the SHOW more type displays the three-dot button. bindPayloads also writes this
        // view, so the later call decides its final state.
        switch (actionListener.getMoreSetting().getMoreType()) {
            case SHOW: //三点
                holder.setVisible(R.id.card_more, true);
                break;
            default:
                holder.setVisible(R.id.card_more, false);
                break;
        }

        // 自己的卡片，隐藏关注按钮
        if (card.getUserId() == BiliAccount.getInstance(context).getMid()) {
            // For the viewer's own card, and in the branch below for card types 512, 4098, 4099
            // and 4101, the button and spacer are hidden after the recommend switch. These checks
            // therefore win over the recommend setting.
            holder.setVisible(R.id.recommend_text, false).setVisibility2(R.id.blank, View.GONE);
        } else if (card.getCardType() == 512 ||
                card.getCardType() == 4098 ||
                card.getCardType() == 4099 ||
                card.getCardType() == 4101) {
            // 这些卡片类型同样隐藏关注按钮
            holder.setVisible(R.id.recommend_text, false).setVisibility2(R.id.blank, View.GONE);
        }

    }

    /**
     * 绑定装饰卡片
     */
    protected void bindDecorateCard(CardViewHolder holder, FollowingCard<Card> card) {
        // The decoration image shows only when a non-empty cardUrl exists. Otherwise the view is
        // set GONE, so a recycled holder does not keep an earlier decoration.
        if (card.description != null
                && card.description.profile != null
                && card.description.profile.decorateCard != null
                && !TextUtils.isEmpty(card.description.profile.decorateCard.cardUrl)) {
            holder.setVisibility2(R.id.image_decorate, View.VISIBLE);
            holder.setAllDayImage(R.id.image_decorate, card.description.profile.decorateCard.cardUrl, -1);

        } else {
            holder.setVisibility2(R.id.image_decorate, View.GONE);
        }
    }

    /**
     * In the "nologin" tab with a logged-out viewer, the button gets state flags false and false
     * whatever the card says. Otherwise an unfollowed author also gets false and false. A followed
     * author gets flag true with compound drawables cleared, or in hideOnly mode is passed to
     * bindFollowButton.
     */
    private void bindRecommendButton(CardActionListener actionListener, CardViewHolder holder, FollowingCard<Card> card, boolean hideOnly) {
        if ("nologin".equals(actionListener.getPageTabValue()) && !BiliAccount.getInstance(context).isLoggedIn()) {
            ButtonStateHelper.setButtonState(holder, R.id.recommend_text, false, false);
        } else {
            if (card.parseAttribute.isFollowed) {
                if (hideOnly) {
                    bindFollowButton(holder, card);
                } else {
                    ((TextView) holder.findView(R.id.recommend_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    ButtonStateHelper.setButtonState(holder, R.id.recommend_text, true, false);
                }
            } else {
                ButtonStateHelper.setButtonState(holder, R.id.recommend_text, false, false);
            }
        }
    }

    /**
     * Chooses the listener source once per call, and bindFooter uses it for both the recommend and
     * the more settings.
     */
    private CardActionListener getActionListener() {
        return host != null ? host.getCardListener() : PageTabRegistry.getPageTabConfig("0");
    }

    /**
     * For a followed author, the button is hidden entirely when the card marks follows as hidden.
     * Otherwise it is shown with its drawables cleared and the first state flag true.
     */
    private void bindFollowButton(@NonNull CardViewHolder holder, @NonNull FollowingCard<Card> card) {
        if (card.parseAttribute.isHideFollowed) {
            holder.setVisible(R.id.recommend_text, false);
        } else {
            ((TextView) holder.findView(R.id.recommend_text)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            ButtonStateHelper.setButtonState(holder, R.id.recommend_text, true, false);
        }
    }

    /**
     * Writes the publish-time line. Mode 2 appends " · ", the formatted view count and the scan
     * suffix. Mode 9 appends the distance text when the POI has a non-empty showDistance.
     * card.description is read without a check, so it must be present.
     */
    @Override
    public void unbind(@NonNull CardViewHolder holder, @NonNull FollowingCard<Card> card) {
        // Starts empty, so modes other than 2 add nothing after the time or the encoding text.
        String info = "";
        if (displayMode == 2) {
            info += " · " + CountFormatter.formatCount(card.description.view) + context.getString(R.string.scan_count);
        }
        // A negative timestamp replaces the relative time with the encoding-in-progress text,
        // followed by the same suffixes.
        if (card.description.timeStamp < 0) {
            String videoTime = context.getString(R.string.tip_video_encode_ing) + info;
            if (displayMode == 9 && card.extension != null && card.extension.poiInfo != null && !TextUtils.isEmpty(card.extension.poiInfo.showDistance)) {
                videoTime += (context.getString(R.string.following_distance_from_you) + card.extension.poiInfo.showDistance);
            }

            // Each branch sets its colour explicitly, a fixed parsed colour here and gray below,
            // because a recycled holder may still carry the other branch's colour.
            holder.setText(R.id.card_publish_time, videoTime)
                    .setTextColor(R.id.card_publish_time, Color.parseColor("#E78B1F"));
        } else {
            // Example: in mode 9 with showDistance set, the result is the relative time, then the
            // distance prefix string, then showDistance.
            String time = TimeFormatter3.formatRelativeTime(context, card.description.timeStamp) + info;
            if (displayMode == 9 && card.extension != null && card.extension.poiInfo != null && !TextUtils.isEmpty(card.extension.poiInfo.showDistance)) {
                time += (context.getString(R.string.following_distance_from_you) + card.extension.poiInfo.showDistance);
            }
            holder.setText(R.id.card_publish_time, time)
                    .setTextColorRes(R.id.card_publish_time, R.color.following_color_text_gray);
        }
    }

    /**
     * Acts only on a full bind. The more button is hidden for a fake card of type 16 or in mode 2,
     * and shown otherwise. Non-empty payloads leave it as it was.
     */
    @Override
    public void bindPayloads(@NonNull CardViewHolder holder, @NonNull FollowingCard<Card> card,
                             @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            if (card.isFake && card.getCardType() == 16) {
                holder.setVisible(R.id.card_more, false);
            } else if (displayMode == 2) {
                holder.setVisible(R.id.card_more, false);
            } else {
                holder.setVisible(R.id.card_more, true);
            }
        }
    }

    /**
     * Binds the text and the blocks around it in a fixed order. The warning header comes first
     * because the text margin reads its visibility. Location and topic, game, like message and
     * mall follow. The vote view comes next and reads the mall block's visibility that was just
     * set. bindData runs last with card.cardInfo.
     */
    @Override
    public void bindText(CardViewHolder holder, FollowingCard<Card> card, String text, List<ControlIndex> controllers, TouchableSpan.SpanClickListener spanClickListener, FollowingCardFragment fragment) {
        bindWarnHeader(holder, card);
        // An empty or null text hides the text view, and card.hasTopic is then left unchanged.
        if (!TextUtils.isEmpty(text)) {
            holder.setVisible(R.id.card_text, true);
            if (holder.findView(R.id.card_text) != null) {
                final EllipsizingTextView textView = (EllipsizingTextView) holder.findView(R.id.card_text);
                int firstEmoji = card.extension != null && card.extension.from != null ?
                        card.extension.from.emojiType : -1;
                // setContent receives the expand flags, the controllers and the emoji info.
                // hasTopic is derived afterwards from whether the rendered text holds touchable
                // spans.
                textView.setContent(null, text, card.canExpand, card.showExpand, controllers, card.getEmojiInfo(), spanClickListener);
                card.hasTopic = FollowingSpanHelper.hasTouchableSpans(textView.getText());
            }

            MarginRect marginRect = new MarginRect();
            // The top margin is 2dp when a pendant exists and no warning shows, and 10dp
            // otherwise. For example, a pendant together with a dispute warning gives 10dp.
            if (this.hasPendant(card) && holder.findView(R.id.warn_header).getVisibility() != View.VISIBLE) {
                marginRect.setTop(DensityUtils2.dpToPx(holder.itemView.getContext(), 2f));
            } else {
                marginRect.setTop(DensityUtils2.dpToPx(holder.itemView.getContext(), 10f));
            }
            ViewUtils.setMargins(holder.findView(R.id.card_text), marginRect);
        } else {
            holder.setVisible(R.id.card_text, false);
        }
        bindLocationAndTopic(holder, card);
        bindGameMessage(holder, card);
        bindGoodLikeMessage(holder, card);
        bindMallCard(holder, card);
        final VoteView voteView = (VoteView) holder.findView(R.id.vote_view);
        // The raw FollowingCard cast lets the vote view take any Card type. Its second argument is
        // true when the mall block has just been made visible.
        voteView.bindCard((FollowingCard) card, holder.findView(R.id.following_mall_card).getVisibility() == View.VISIBLE, fragment);
        bindData(holder, card, card.cardInfo);
    }

    /**
     * A repost reads the POI from the reposted card's extension, and any other card reads it from
     * its own extension. A POI counts only when its showTitle is non-empty.
     */
    private void bindLocationAndTopic(CardViewHolder holder, FollowingCard<Card> card) {
        final PoiInfo poiInfo;
        if (card.isRepostCard()) {
            // A null cardInfo casts without error, and the check below then yields a null POI.
            final RepostFollowingCard repostCard = (RepostFollowingCard) card.cardInfo;
            poiInfo = card.cardInfo != null
                    && repostCard.extension != null
                    && repostCard.extension.poiInfo != null
                    && !TextUtils.isEmpty(repostCard.extension.poiInfo.showTitle) ?
                    repostCard.extension.poiInfo : null;
        } else {
            poiInfo = (card.extension != null
                    && card.extension.poiInfo != null
                    && !TextUtils.isEmpty(card.extension.poiInfo.showTitle)) ?
                    card.extension.poiInfo : null;
        }
        ITopicLabelBean topic = card.getLitteTopic();
        // With neither a POI nor a topic, the whole flow layout is hidden and the label views
        // inside it are left untouched.
        if (topic == null && poiInfo == null) {
            holder.setVisible(R.id.ltb_flowlayout, false);
        } else {
            holder.setVisible(R.id.ltb_flowlayout, true);
            // Both labels are set selected exactly when the card is a repost.
            if (poiInfo != null) {
                holder.setText(R.id.location, poiInfo.showTitle)
                        .setVisible(R.id.location, true)
                        .setSelected(R.id.location, card.isRepostCard());
            } else {
                holder.setVisible(R.id.location, false);
            }
            // In mode 2 the topic shows regardless of isShow, while other modes need isShow to be
            // true. The label is tagged with the topic bean under the click key.
            if (topic != null && (displayMode == 2 || topic.isShow())) {
                holder.setText(R.id.topic_label, topic.getTopicName())
                        .setVisible(R.id.topic_label, true)
                        .setTag(R.id.topic_label, R.id.click, topic)
                        .setSelected(R.id.topic_label, card.isRepostCard());
                MarginRect marginRect = new MarginRect();
                // A visible location pushes the topic 10dp to the right. Otherwise the left margin
                // is reset to 0, so a margin from an earlier bind does not remain.
                if (holder.findView(R.id.location).getVisibility() == View.VISIBLE) {
                    marginRect.setLeft(DensityUtils2.dpToPx(holder.itemView.getContext(), 10f));
                    ViewUtils.setMargins(holder.findView(R.id.topic_label), marginRect);
                } else {
                    marginRect.setLeft(0);
                    ViewUtils.setMargins(holder.findView(R.id.topic_label), marginRect);
                }
            } else {
                holder.setVisible(R.id.topic_label, false);
            }
            ((LbsTopicLabelFlowLayout) holder.findView(R.id.ltb_flowlayout)).applyChildWidths();
        }
    }

    /**
     * Passes two callbacks to CardActionHelper. The no-argument one clears the game message with
     * an empty string, and the other writes the bottom details' content.
     */
    private void bindGameMessage(CardViewHolder holder, @NonNull FollowingCard<Card> card) {
        CardActionHelper.handleBottomDetails(card, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                holder.setGameMsg(R.id.viewstub_game_msg, "");
                return null;
            }
        }, new Function1<BottomInfo.BottomDetails, Unit>() {
            @Override
            public Unit invoke(BottomInfo.BottomDetails bottomInfo) {
                holder.setGameMsg(R.id.viewstub_game_msg, bottomInfo.content);
                return null;
            }
        });
    }

    /**
     * Same pattern as the game message: one callback clears the like message with null, and the
     * other binds the given GoodLikeInfo.
     */
    private void bindGoodLikeMessage(@NonNull CardViewHolder holder, @NonNull FollowingCard<Card> card) {
        CardActionHelper.handleGoodLike(card, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                holder.setGoodLike(R.id.good_like_msg, null);
                return null;
            }
        }, new Function1<GoodLikeInfo, Unit>() {
            @Override
            public Unit invoke(GoodLikeInfo info) {
                holder.setGoodLike(R.id.good_like_msg, info);
                return null;
            }
        });
    }

    /**
     * Shows the dispute banner when the card's own extension carries non-empty dispute content.
     * Its margins are 12dp on the left and right, 5dp on top with a pendant or 10dp without, and 0
     * at the bottom.
     */
    private void bindWarnHeader(CardViewHolder holder, @NonNull FollowingCard<Card> card) {
        String testContent = null;
        if (card.extension != null && card.extension.dispute != null && card.extension.dispute.content != null && !TextUtils.isEmpty(card.extension.dispute.content)) {
            testContent = card.extension.dispute.content;
        }

        if (testContent != null) {

            final int leftRightPadding = DensityUtils2.dpToPx(holder.itemView.getContext(), 12f);
            final int topPadding = hasPendant(card) ? DensityUtils2.dpToPx(holder.itemView.getContext(), 5f) : DensityUtils2.dpToPx(holder.itemView.getContext(), 10f);
            ViewUtils.setMargins(
                    holder.findView(R.id.warn_header),
                    new Rect(leftRightPadding, topPadding, leftRightPadding, 0)
            );
            holder.setVisible(R.id.warn_header, true);
            ((TextView) holder.findView(R.id.warn_header).findViewById(R.id.tv_card_warning)).setText(testContent);
        } else {
            holder.setVisible(R.id.warn_header, false);
        }
    }

    /**
     * True only for a non-null card whose description, profile and pendant exist and whose pendant
     * image is non-empty. bindFooter, bindText and bindWarnHeader all base layout choices on it.
     */
    private boolean hasPendant(@Nullable FollowingCard<Card> card) {
        return card != null && card.description != null && card.description.profile != null && card.description.profile.pendant != null && !TextUtils.isEmpty(card.description.profile.pendant.image);
    }

    /**
     * Returns false only after bindRepostOriginal has run for a present original card, and every
     * other path returns true. Non-repost cards return at once. A first payload of 1 refreshes
     * only the original author's follow state. A missing item or a nonzero miss shows the
     * no-content view with the item's tips, or a not-found string when the item itself is null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean bindIfChanged(@NonNull CardViewHolder holder, FollowingCard card,
                                 List<Object> payloads, List<ControlIndex> controllers,
                                 TouchableSpan.SpanClickListener spanClickListener, OriginalUser user,
                                 @Nullable String originText) {
        if (!(card.cardInfo instanceof RepostFollowingCard)) {
            return true;
        }

        final RepostFollowingCard repost = (RepostFollowingCard) card.cardInfo;

        // The first payload is unboxed with an int cast, so it must be an Integer.
        if (payloads.size() > 0 && (int) payloads.get(0) == 1) {
            if (card != null && card.cardInfo instanceof RepostFollowingCard) {
                // Makes the same choice as bindRepostOriginal: reposts with the original
                // description shown refresh the second header's button, and the others refresh the
                // embedded user line.
                if (isOriginDescShown(card)) {
                    bindOriginFollow(holder, card, user);
                } else {
                    bindOriginUser(holder, card, user, ((RepostFollowingCard) card.cardInfo).originalCard);
                }
            }
            return true;
        }
        if (repost.item == null || repost.item.miss != 0) {
            holder.setVisible(R.id.content_wrapper, false)
                    .setVisible(R.id.vs_card_no_content, true)
                    .setVisible(R.id.no_content_wrapper, true)
                    .setText(R.id.no_content,
                            repost.item != null ? repost.item.tips
                                    : context.getString(R.string.following_no_found));
            return true;
        }

        // Undoes the no-content branch's visibility for a recycled holder. This happens before the
        // original-card check, so the content area shows even when no original follows.
        holder.setVisible(R.id.content_wrapper, true)
                .setVisible(R.id.no_content_wrapper, false);
        if (repost.originalCard == null) {
            // 原卡缺失
            return true;
        }
        // The original card exists at this point, and binding it is the only path that returns
        // false.
        bindRepostOriginal(holder, card, controllers, spanClickListener, user, originText);

        return false;
    }

    /**
     * Shows the fold-more row when hasMore is positive and the mode is not 2. A click on a
     * still-bound holder hides the row and passes the card to the fragment's unfold tracking, so
     * the fragment must be non-null when the row is shown.
     */
    @Override
    public void bindWithContext(@NonNull CardViewHolder holder, FollowingCard<Card> card,
                                FollowingCardFragment fragment) {
        final int more = card.hasMore;

        if (more > 0 && displayMode != 2) {
            holder.setVisible(R.id.vs_card_more, true)
                    .setVisible(R.id.more_wrapper, true)
                    .setText(R.id.more_text,
                            String.format(context.getString(R.string.more_card), more))
                    .setOnClick(R.id.more_wrapper, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.getAdapterPosition() >= 0) {
                                holder.setVisible(R.id.more_wrapper, false);
                                fragment.trackUnfoldClick(card);
                            }
                        }
                    });
            // The array lists the avatar ids in reverse order, and the fill below puts avatars
            // into its last slots.
            int[] avatarViewId = new int[]{
                    R.id.avatar_3,
                    R.id.avatar_2,
                    R.id.avatar_1,
                    R.id.avatar_0
            };
            // All four slots are hidden first, so a recycled holder does not show avatars from an
            // earlier card.
            holder.setVisible(avatarViewId[0], false)
                    .setVisible(avatarViewId[1], false)
                    .setVisible(avatarViewId[2], false)
                    .setVisible(avatarViewId[3], false);
            if (card.overlockingUserAvatars != null && card.overlockingUserAvatars.size() > 0) {
                // Avatars switch the label to the overlock string, replacing the text set above
                // with the same count.
                holder.setText(R.id.more_text,
                        String.format(context.getString(R.string.more_card_overlock), more));
                // At most four avatars are shown, in the last entries of the array. For example,
                // with 2 avatars the ids are 0+4-2=2 and 1+4-2=3, which are avatar_1 and then
                // avatar_0, while avatar_3 and avatar_2 stay hidden.
                int index = card.overlockingUserAvatars.size() <= 4 ? card.overlockingUserAvatars.size() : 4;
                for (int i = 0; i < index; ++i) {
                    String avatar = card.overlockingUserAvatars.get(i);
                    int id = i + avatarViewId.length - index;
                    holder
                            .setVisible(avatarViewId[id], true)
                            .setImageUrl(
                                    avatarViewId[id], avatar, R.drawable.ic_noface);
                }
            }
        } else {
            // Only the wrapper is hidden, and the stub and avatar views keep their earlier state.
            holder.setVisible(R.id.more_wrapper, false);
        }
    }

    /**
     * Adjusts the divider, writes the repost and comment counts and binds the like icon. In modes
     * 5 and 30 with deal info, it writes the reward text and returns before any counter. An empty
     * list or a first payload of 2 gives a static like bind, a first payload of 0 plays the like
     * or unlike animation, and 1 or any other value binds nothing further.
     */
    @Override
    public void unbindWithPayloads(@NonNull CardViewHolder holder, FollowingCard<Card> card, @NonNull List<Object> payloads) {
        // 重置分割线高度
        final View divider = holder.findView(R.id.card_divider);

        // Only these six modes touch the divider, and in any other mode the divider is left as it
        // was.
        final boolean mustDisplay = displayMode == 4
                || displayMode == 10
                || displayMode == 9
                || displayMode == 29
                || displayMode == 7
                || displayMode == 28;

        // A visible divider is hidden when the card asks for it. If the card does not ask, the
        // divider is shown and its height set to dividerFormatDp, or to 10dp when that is 0. For
        // example, 0 gives 10dp and 6 gives 6dp.
        if (mustDisplay && card.hideDivider && divider != null && divider.getVisibility() == View.VISIBLE) {
            divider.setVisibility(View.GONE);
        } else if (mustDisplay && !card.hideDivider && divider != null) {
            if (divider.getVisibility() == View.GONE) {
                divider.setVisibility(View.VISIBLE);
            }
            divider.getLayoutParams().height = DensityUtils2.dpToPx(holder.itemView.getContext(),
                    card.dividerFormatDp == 0 ? 10 : card.dividerFormatDp);
        } else if ((displayMode == 5 || displayMode == 30)
                && card.getDescription() != null
                && card.getDescription().dealInfo != null) {
            holder.setText(R.id.reward,
                    String.format(context.getString(R.string.repost_reward), card.getDescription().dealInfo.reward));
            return;
        }

        // The comment count is read through getDescription() and the repost count through the
        // field, both without null checks.
        final long actualCommentCount = card.getDescription().comment;
        // A count of zero or less shows the action word instead of a number, and positive counts
        // go through formatWan.
        final String commentText = actualCommentCount > 0
                ? NumberFormatter.formatWan(actualCommentCount)
                : context.getString(R.string.following_comment);

        final long actualShareCount = card.description.repost;
        final String shareText = actualShareCount > 0
                ? NumberFormatter.formatWan(actualShareCount)
                : context.getString(R.string.following_repost);

        holder.setText(R.id.card_repost_text, shareText)
                .setText(R.id.card_comment_text, commentText);

        holder.setVisible(R.id.support_icon, true);

        // These default to empty strings without a likeIcon. start_url is used for the unliked
        // icon, end_url for the liked icon, and action_url for the click animation.
        String activeSvga = "";
        String animSvga = "";
        String staticSvga = "";

        if (card.extension != null && card.extension.likeIcon != null) {
            activeSvga = card.extension.likeIcon.start_url;
            animSvga = card.extension.likeIcon.end_url;
            staticSvga = card.extension.likeIcon.action_url;
        }

        // Static path. A liked card loads end_url with the active placeholder, and an unliked one
        // loads start_url with the plain placeholder. The count turns to the secondary theme
        // colour only when the card is liked and the count is positive. The return keeps the
        // animation switch from running.
        if (payloads.isEmpty() || ((int) payloads.get(0)) == 2) {
            if (card.description.isLiked != 0) {
                loadIcon(holder, R.id.support_icon, animSvga, R.drawable.ic_following_support_active);
            } else {
                loadIcon(holder, R.id.support_icon, activeSvga, R.drawable.ic_following_support);
            }
            String support = context.getString(R.string.following_like);
            if (card.description.like > 0) {
                support = NumberFormatter.formatWan(card.description.like);
            }

            if (card.description.like > 0 && card.description.isLiked != 0) {
                setSupportTextColor(holder, R.color.theme_color_secondary);
            } else {
                setSupportTextColor(holder, R.color.following_color_operation);
            }
            holder.setText(R.id.card_support_text, support);
            return;
        }

        int payload = (int) payloads.get(0);
        switch (payload) {
            case 0:
                // The icon's tag must be a CardActions or null. When it is present, it is released
                // once the view detaches from the window.
                FollowingAnchorImageView iconView = (FollowingAnchorImageView) holder.findView(R.id.support_icon);
                CardActions cardActions = (CardActions) iconView.getTag();
                if (cardActions != null) {
                    iconView.setOnDetachFromWindowListener(cardActions::release);
                }

                // Liked: CardActions plays the action_url animation. When it finishes, the liked
                // icon and count are rebound. On a load failure, a 200ms shrink runs, the icon is
                // swapped, and then a 200ms bounce runs. With no CardActions nothing plays.
                if (card.description.isLiked != 0) {
                    int resId = R.drawable.ic_following_support_active;
                    if (cardActions != null) {
                        // This copy is effectively final for the anonymous listener, which is
                        // needed because animSvga was reassigned above.
                        String finalAnimSvga = animSvga;
                        cardActions.bindClick(iconView, staticSvga, new SvgaAnimationFragment.SvgaAnimationListener() {
                            @Override
                            public void onLoadFailed() {
                                // 加载失败 尝试缩放动画
                                AnimatorSet hideAnimation = createShrinkAnimator(iconView);
                                AnimatorSet showAnimation = createBounceAnimator(iconView);

                                hideAnimation.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        bindLikeIcon(card, holder, finalAnimSvga, resId);
                                        showAnimation.start();
                                    }
                                });

                                hideAnimation.start();
                                // The flag is cleared right after the shrink starts, before either
                                // animation has ended.
                                card.isLikeAnimationWorking = false;
                            }

                            @Override
                            public void onPlayCancelled() {
                                // A cancelled play leaves the icon INVISIBLE and the flag true,
                                // until a later bind changes them.
                                iconView.setVisibility(View.INVISIBLE);
                                card.isLikeAnimationWorking = true;
                            }

                            @Override
                            public void onPlayFinished() {
                                bindLikeIcon(card, holder, finalAnimSvga, resId);
                                iconView.setVisibility(View.VISIBLE);
                                card.isLikeAnimationWorking = false;
                            }
                        });
                    }
                } else {
                    // Unliked: any CardActions work is released and the bounce plays on the
                    // current icon. The icon switches to the unliked image and count only when the
                    // bounce ends.
                    if (cardActions != null) {
                        cardActions.release();
                    }
                    int resId = R.drawable.ic_following_support;
                    AnimatorSet showAnimation = createBounceAnimator(iconView);
                    String finalActiveSvga = activeSvga;
                    showAnimation.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            bindLikeIcon(card, holder, finalActiveSvga, resId);
                        }
                    });
                    showAnimation.start();
                }

                break;
            // Payload 1 and unknown values leave the like icon as an earlier bind set it.
            case 1:
            default:
                break;
        }
    }

    /**
     * Follows the same text and colour rules as the static path but tolerates a null description.
     * The count shows when it is positive, and the like label shows otherwise.
     */
    private void bindLikeIcon(FollowingCard card, CardViewHolder holder, String url, int res) {
        loadIcon(holder, R.id.support_icon, url, res);
        String support = context.getString(R.string.following_like);
        if (card.description != null && card.description.like > 0) {
            support = NumberFormatter.formatWan(card.description.like);
        }
        if (card.description != null && card.description.like > 0 && card.description.isLiked != 0) {
            setSupportTextColor(holder, R.color.theme_color_secondary);
        } else {
            setSupportTextColor(holder, R.color.following_color_operation);
        }
        holder.setText(R.id.card_support_text, support);
    }

    /**
     * Scales both axes together from 1.0 to 0.7 over 200ms. It does not restore the scale, and
     * createBounceAnimator starts from 0.7, which matches where this one ends.
     */
    private AnimatorSet createShrinkAnimator(View targetView) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator hideAnimator1 = ObjectAnimator.ofFloat(targetView, View.SCALE_X, 1.0F, 0.7F);
        ObjectAnimator hideAnimator2 = ObjectAnimator.ofFloat(targetView, View.SCALE_Y, 1.0F, 0.7F);

        set.playTogether(hideAnimator1, hideAnimator2);
        set.setDuration(200);
        return set;
    }

    /**
     * Scales both axes together through 0.7, 1.3 and 1.0 over 200ms, ending at normal size.
     */
    private AnimatorSet createBounceAnimator(View targetView) {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator showAnimator1 = ObjectAnimator.ofFloat(targetView, View.SCALE_X, 0.7F, 1.3F, 1.0F);
        ObjectAnimator showAnimator2 = ObjectAnimator.ofFloat(targetView, View.SCALE_Y, 0.7F, 1.3F, 1.0F);

        set.playTogether(showAnimator1, showAnimator2);
        set.setDuration(200);
        return set;
    }

    /**
     * Empty here. bindText calls it last with card.cardInfo.
     */
    @Override
    public void bindData(CardViewHolder holder, FollowingCard card, Card cardInfo) {

    }

    /**
     * Registers errorResId as the error placeholder on the view before starting the load of url.
     */
    private void loadIcon(CardViewHolder holder, int viewId, String url, int errorResId) {
        ImageView imageView = (ImageView) holder.findView(viewId);
        ImageLoader.getInstance().setErrorPlaceholder(errorResId, imageView);
        ImageLoader.getInstance().loadImage(url, imageView);
    }

    /**
     * The colour id is applied only when the view is a TintTextView. A missing view or any other
     * type is left untouched.
     */
    private void setSupportTextColor(@NonNull CardViewHolder holder, @ColorRes int level) {
        View supportText = holder.findView(R.id.card_support_text);
        if (supportText != null && supportText instanceof TintTextView) {
            ((TintTextView) supportText).setTextColorById(level);
        }
    }

    /**
     * Binds the reposted original in one of two layouts chosen by isOriginDescShown. One is a
     * second header with avatar, name, contribution label and follow button. The other is the
     * embedded block with text, mark and user line. Each layout has its own warning view.
     */
    private void bindRepostOriginal(CardViewHolder holder, FollowingCard<RepostFollowingCard> card,
                                    List<ControlIndex> controllers, TouchableSpan.SpanClickListener spanClickListener,
                                    OriginalUser user, @Nullable final String originText) {
        final RepostFollowingCard data = card.cardInfo;
        // Without an original card the warning text stays null, so no warning shows in either
        // layout.
        final Object origin = data != null ? data.originalCard : null;
        String testContent = null;
        if (origin != null) {
            // 考虑到原卡显示时，才显示出警告信息。
            if (data.extension != null && data.extension.dispute != null && data.extension.dispute.content != null && !TextUtils.isEmpty(data.extension.dispute.content)) {
                testContent = data.extension.dispute.content;
            } else {
                testContent = null;
            }
        }

        if (isOriginDescShown(card)) {
            holder.setVisible(R.id.following_llt_second_header, true);
            holder.setVisible(R.id.original_rl, false);
            if (testContent != null) {
                holder.setVisible(R.id.warn_share, true);
                ((TextView) holder.findView(R.id.warn_share).findViewById(R.id.tv_card_warning)).setText(testContent);
            } else {
                holder.setVisible(R.id.warn_share, false);
            }

            bindOriginFollow(holder, card, user);
            // On this path, user's avatar and name are read directly, so user must be non-null.
            holder.setAllDayImage(R.id.following_iv_origin_face, user.avatar, R.drawable.ic_noface);

            String showName = user.name;
            // An empty name hides both the name and the contribution label. Otherwise the
            // contribution label shows the cooperation text for a cooperative video, and the
            // default contribute string for anything else.
            if (!TextUtils.isEmpty(showName)) {
                holder.setTextOrHide(R.id.following_tv_origin_name, showName);
                holder.findView(R.id.following_tv_origin_name).requestLayout();
                holder.setVisible(R.id.following_tv_contribute, true);
                if (!TextUtils.isEmpty(getCooperationText(card))) {
                    holder.setText(R.id.following_tv_contribute, getCooperationText(card));
                } else {
                    holder.setText(R.id.following_tv_contribute, context.getResources().getString(R.string.following_contribute));
                }
            } else {
                holder.setVisible(R.id.following_tv_origin_name, false);
                holder.setVisible(R.id.following_tv_contribute, false);
            }
        } else {
            holder.setVisible(R.id.following_llt_second_header, false);
            if (testContent != null) {
                holder.setVisible(R.id.warn_repost_noshare, true);
                ((TextView) holder.findView(R.id.warn_repost_noshare).findViewById(R.id.tv_card_warning)).setText(testContent);
            } else {
                holder.setVisible(R.id.warn_repost_noshare, false);
            }
            // A null user counts as an empty name. The block is hidden only when originText and
            // the name are both empty.
            String name = user != null ? user.name : "";
            if (TextUtils.isEmpty(originText) && TextUtils.isEmpty(name)) {
                holder.setVisible(R.id.original_rl, false);
            } else {
                holder.setVisible(R.id.original_rl, true);
                String text = originText == null ? "" : originText;
                if (!text.isEmpty()) {
                    holder.setVisibility2(R.id.original_text_content, View.VISIBLE);
                    final UserClickableTextView textView = (UserClickableTextView) holder.findView(R.id.original_text_content);
                    // The original text is rendered with a null user and the inner-expand flag.
                    // hasTopic is then recomputed from its spans, overwriting any earlier value.
                    textView.setContent((OriginalUser) null, text, card.canExpand, card.showInnerExpand, controllers, card.getOriginEmojiInfo(), spanClickListener);
                    card.hasTopic = FollowingSpanHelper.hasTouchableSpans(textView.getText());
                } else {
                    holder.setVisibility2(R.id.original_text_content, View.GONE);
                }

                holder.setTextOrHide(R.id.original_user_mark, getCooperationText(card));

                // The user line and its follow button are bound even when the original text is
                // empty.
                bindOriginUser(holder, card, user, origin);
            }
        }
    }

    /**
     * Binds the follow button of the second header, the view used when the original description is
     * shown.
     */
    private void bindOriginFollow(CardViewHolder holder, @NonNull FollowingCard<RepostFollowingCard> card,
                                  OriginalUser user) {
        bindOriginFollowButton(holder, card, user, R.id.following_bt_origin_follow);
    }


    /**
     * Drama originals show the user in DRAMA_CARTOON mode and make the follow button INVISIBLE,
     * which keeps its space. Other originals use PEOPLE mode and the normal follow binding.
     */
    private void bindOriginUser(CardViewHolder holder, FollowingCard<RepostFollowingCard> card,
                                OriginalUser user, Object origin) {
        if (origin instanceof NewDramaCard) {
            ((UserClickTextView) holder.findView(R.id.original_text))
                    .setUser(user)
                    .setShowMode(UserClickTextView.ShowMode.DRAMA_CARTOON);
            holder.setVisibility2(R.id.original_follow, View.INVISIBLE);
        } else {
            ((UserClickTextView) holder.findView(R.id.original_text))
                    .setUser(user)
                    .setShowMode(UserClickTextView.ShowMode.PEOPLE);
            bindOriginFollowButton(holder, card, user, R.id.original_follow);
        }
    }

    /**
     * When the original is by the viewer, or the repost's own attribute says followed, the button
     * goes through bindFollowVisibility. Otherwise it shows the follow-button text in the
     * secondary theme colour. A null user counts as not the viewer.
     */
    private void bindOriginFollowButton(final CardViewHolder holder,
                                        @NonNull final FollowingCard<RepostFollowingCard> card,
                                        final OriginalUser user,
                                        final int viewId) {
        final boolean isMe = user != null
                && BiliAccount.getInstance(context).getMid() == user.id;
        final boolean isFollowed = card.cardInfo != null
                && card.cardInfo.parseAttribute.isFollowed;
        if (isMe || isFollowed) {
            bindFollowVisibility(viewId, holder, card);
        } else {
            holder.setVisibility2(viewId, View.VISIBLE);
            holder.setSpannableText(viewId, FollowingTextUtils.getFollowButtonText())
                    .setTextColorRes(viewId, R.color.theme_color_secondary);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout when follows are hidden.
     */
    private void bindFollowVisibility(int viewId,
                                      CardViewHolder holder,
                                      @NonNull FollowingCard<RepostFollowingCard> card) {
        if (card.cardInfo != null
                && card.cardInfo.parseAttribute.isHideFollowed) {
            holder.setVisibility2(viewId, View.INVISIBLE);
        } else {
            bindFollowedState(viewId, holder);
        }
    }

    /**
     * Clears any compound drawables set by an earlier bind, then writes the followed text in gray.
     */
    private void bindFollowedState(int viewId, CardViewHolder holder) {
        holder.setVisibility2(viewId, View.VISIBLE);
        ((TextView) holder.findView(viewId)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.setText(viewId, holder.itemView.getContext().getString(R.string.followed))
                .setTextColorRes(viewId, R.color.following_color_text_gray);
    }


    /**
     * Non-empty only for a VideoCard original marked as a cooperation, and callers treat the empty
     * string as a non-cooperative card. A null context also gives the empty string.
     */
    protected String getCooperationText(FollowingCard<RepostFollowingCard> card) {
        return context != null && card.cardInfo != null && card.cardInfo.originalCard instanceof VideoCard
                && ((VideoCard) card.cardInfo.originalCard).isCooperation() ? context.getResources().getString(R.string.cooperation_with_others) : "";
    }

    /**
     * True only when isShowOriginDesc is set and the original is neither a TextCard nor a
     * NewDramaCard. A null cardInfo gives false, and so does a null original without the flag.
     */
    public boolean isOriginDescShown(FollowingCard<RepostFollowingCard> card) {
        Object origin = card.cardInfo != null ? card.cardInfo.originalCard : null;
        return card.cardInfo != null && card.cardInfo.isShowOriginDesc
                && !(origin instanceof TextCard)
                && !(origin instanceof NewDramaCard);
    }

    /**
     * Repost and normal cards differ only in where openGoods is read and in the background
     * drawable. The block shows when mallInfos is non-empty. Each item click opens that item's
     * jumpLink and reports item_click with its card type and item id.
     */
    private void bindMallCard(CardViewHolder holder, FollowingCard card) {
        if (card.isRepostCard()) {
            RepostFollowingCard repostCard = (RepostFollowingCard) card.cardInfo;
            if (repostCard != null && repostCard.extension != null && repostCard.extension.openGoods != null && repostCard.extension.openGoods.mallInfos != null && repostCard.extension.openGoods.mallInfos.size() > 0) {
                holder.setVisibility2(R.id.following_mall_card, View.VISIBLE);
                final FollowingMallViewV2 view = (FollowingMallViewV2) holder.findView(R.id.following_mall_view);
                view.setBackgroundResource(R.drawable.shape_following_repost_mall_bg);
                view.setMallCard(repostCard.extension.openGoods);
                // The listener reads the mall card back from the view at click time, so it uses
                // whatever the view holds then. index must lie within mallInfos.
                view.setItemClickListener(index -> {
                    if (view.getMallCard() != null && view.getMallCard().mallInfos != null) {
                        CardRouter.openUriBiliOnly(holder.itemView.getContext(), view.getMallCard().mallInfos.get(index).jumpLink, 0);
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent
                                .Builder
                                .eventId("item_click")
                                .followingCard(card)
                                .args(String.valueOf(view.getMallCard().mallInfos.get(index).cardType))
                                .args1(String.valueOf(view.getMallCard().mallInfos.get(index).itemsId))
                                .build());
                    }
                });
            } else {
                // Hidden otherwise, and this visibility is what bindText passes on to the vote
                // view.
                holder.setVisibility2(R.id.following_mall_card, View.GONE);
            }
        } else {
            if (card.extension != null && card.extension.openGoods != null && card.extension.openGoods.mallInfos != null && card.extension.openGoods.mallInfos.size() > 0) {
                holder.setVisibility2(R.id.following_mall_card, View.VISIBLE);
                final FollowingMallViewV2 view = (FollowingMallViewV2) holder.findView(R.id.following_mall_view);
                view.setMallCard(card.extension.openGoods);
                view.setBackgroundResource(R.drawable.shape_following_mall_bg);
                view.setItemClickListener(index -> {
                    if (view.getMallCard() != null && view.getMallCard().mallInfos != null) {
                        CardRouter.openUriBiliOnly(holder.itemView.getContext(), view.getMallCard().mallInfos.get(index).jumpLink, 0);
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent
                                .Builder
                                .eventId("item_click")
                                .followingCard(card)
                                .args(String.valueOf(view.getMallCard().mallInfos.get(index).cardType))
                                .args1(String.valueOf(view.getMallCard().mallInfos.get(index).itemsId))
                                .build());
                    }
                });
            } else {
                holder.setVisibility2(R.id.following_mall_card, View.GONE);
            }
        }
    }
}
