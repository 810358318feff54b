/*
 * Binds a typed feed card into a shared card layout. A subclass supplies a parser that pulls
 * fields such as intro, image, title, reply count and original user out of the card payload, and a
 * renderer that draws text, footer and extra content into a CardViewHolder. createViewHolder
 * inflates the base layout, adds the renderer's extra layout, sets view visibility by cardType and
 * attaches the click listeners once per holder. onBindViewHolder first copies parser-derived
 * values onto the FollowingCard through bindCardFields, and only then has the renderer draw text
 * and footer. Clicks are forwarded to the owning fragment and reported to the trace reporters.
 */
package app.player;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bilibili.bplus.followingcard.CardActionHelper;
import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.PoiInfo;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.api.entity.icore.ITopicLabelBean;
import com.bilibili.bplus.followingcard.card.baseCard.listener.CardInfoProvider;
import com.bilibili.bplus.followingcard.card.goodsCard.GoodsCardHelper;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingEventInfo;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingDuration;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.widget.EllipsizingTextView;
import com.bilibili.bplus.followingcard.widget.LikeIconLoader;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.bplus.followingcard.widget.vote.VoteView;

import java.util.List;

import tv.danmaku.bili.widget.statefulbutton.StatefulButton;

/**
 * T is the payload type held in FollowingCard.cardInfo. Parse and Render come from the subclass
 * factories, but only the fragment constructor calls them; with the Context constructor both stay
 * null, so onBindViewHolder returns at once and the getters fall back to empty, zero or null
 * values.
 */
public abstract class BasePresenterDelegate<T, Parse extends CardParser<T>, Render extends CardRenderer<T>> extends BaseCardDelegate<T> {

    /**
     * When null, onBindViewHolder does nothing and getExtraLayoutRes returns 0, so no extra layout
     * is inserted.
     */
    @Nullable
    protected Render renderer;
    /**
     * When null, getTitleText, getCoverUrl and getUserId return their null, empty or zero
     * defaults.
     */
    @Nullable
    protected Parse parser;
    /**
     * Set once in the constructor; it chooses view visibility, tracking event ids and whether
     * user-name clicks are ignored.
     */
    protected int cardType = 0;

    protected abstract Render createRenderer();

    protected abstract Parse createParser();

    @LayoutRes
    protected int getLayoutRes() {
        return FollowingCardR.layout.item_following_card_base;
    }

    /**
     * Leaves fragment, parser and renderer unset.
     */
    public BasePresenterDelegate(Context context, int cardType) {
        super(context);
        this.cardType = cardType;
    }

    public BasePresenterDelegate(FollowingCardFragment fragment, int cardType) {
        this(fragment.getContext(), cardType);
        this.fragment = fragment;
        // The factories run inside this superclass constructor, after fragment is assigned but
        // before the subclass's own field initializers run, so overrides can read fragment but not
        // subclass fields.
        this.parser = createParser();
        this.renderer = createRenderer();
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, final List<FollowingCard<T>> list) {
        final CardViewHolder holder = inflateHolder(parent);
        // Visibility is fixed here, once per holder, rather than on each bind, so it depends only
        // on this delegate's cardType.
        if (cardType == 2) {
            holder.setVisible(FollowingCardR.id.card_bottom, false).setVisible(FollowingCardR.id.card_divider, false);
        } else if (cardType == 5 || cardType == 30) {
            holder.setVisible(FollowingCardR.id.card_bottom, false)
                    .setVisible(FollowingCardR.id.vs_card_deal, true)
                    .setVisible(FollowingCardR.id.deal_wrapper, true)
                    .setVisible(FollowingCardR.id.card_divider, true)
                    .setVisible(FollowingCardR.id.refused, false);
            if (cardType == 30) {
                holder.setVisible(FollowingCardR.id.refused, true);
            }
        } else if (cardType == 31) {
            // Type 31 only sets the divider height to 2dp and leaves visibility as the layout
            // defines it.
            holder.findView(FollowingCardR.id.card_divider).getLayoutParams().height = ScreenUtils.dpToPx(parent.getContext(), 2.0f);
        } else {
            holder.setVisible(FollowingCardR.id.card_bottom, true).setVisible(FollowingCardR.id.card_divider, true);
        }
        // Listeners capture the holder and the list rather than a position, so each click resolves
        // to the card now at the holder's position; a negative position, for a holder no longer in
        // the list, is ignored.
        holder.setOnClick(FollowingCardR.id.card_user_name, v -> onCardUserClick(list, holder, false));
        holder.setOnClick(FollowingCardR.id.card_user_avatar, v -> onCardUserClick(list, holder, true));
        holder.setOnClick(FollowingCardR.id.pendant, v -> onCardUserClick(list, holder, true));
        holder.setOnClick(FollowingCardR.id.card_more, v -> onMoreClick(list, holder));
        holder.setOnClick(FollowingCardR.id.recommend_text, v -> {
            int position = getCardPosition(holder, list);
            if (position >= 0 && fragment != null) {
                fragment.onCardClicked(list.get(position), null);
            }
        });
        // One listener is shared by the card and vote repost buttons, so both open the same share
        // action.
        View.OnClickListener repostListener = view -> {
            int position = getCardPosition(holder, list);
            if (position >= 0 && fragment != null) {
                fragment.onShareClick(list.get(position));
            }
        };
        holder.setOnClick(FollowingCardR.id.card_repost, repostListener);
        holder.setOnClick(FollowingCardR.id.vote_bottom_repost, repostListener);

        holder.setOnClick(FollowingCardR.id.card_like, v -> {
            int position = getCardPosition(holder, list);
            // isLiking is set before forwarding, so a second tap is ignored until the flag is
            // cleared; taps during the like animation are ignored too.
            if (position >= 0 && !list.get(position).isLiking && !list.get(position).isLikeAnimationWorking) {
                list.get(position).isLiking = true;
                // isLiked() returning 0 gives 1 and reports a like click; any other value reports
                // a cancel.
                int isLike = list.get(position).isLiked() + 1;
                GoodsCardHelper.reportAdEvent(list.get(position), isLike == 1 ? "dynamic_like_click" : "dynamic_like_cancel");
                fragment.onLikeClick(v, list.get(position));
            }
        });

        // Passes isCommentView as true, so a card with comments forbidden shows a toast instead of
        // opening.
        View.OnClickListener commentListener = view -> {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                handleCommentClick(holder.itemView, true, list.get(position));
            }
        };
        holder.setOnClick(FollowingCardR.id.card_comment, commentListener);
        holder.setOnClick(FollowingCardR.id.vote_bottom_comment, commentListener);

        holder.setOnClick(FollowingCardR.id.event_vote_button, v -> {
            int position = getCardPosition(holder, list);
            if (position >= 0 && fragment != null) {
                fragment.onButtonAction((StatefulButton) v, list.get(position), position);
            }
        });
        // Shows the copy popup only when the layout has card_text; returning true consumes the
        // long press, so no item click follows it.
        holder.itemView.setOnLongClickListener(v -> {
            if (holder.findView(FollowingCardR.id.card_text) != null) {
                ((EllipsizingTextView) holder.findView(FollowingCardR.id.card_text)).showCopyPopup();
            }
            return true;
        });

        holder.itemView.setOnClickListener(view -> onCardItemClick(list, holder));
        // The decoration URL opens only when the profile has a decorateCard, but the
        // background-click event is reported for any valid position.
        holder.setOnClick(FollowingCardR.id.image_decorate, v -> {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                if (position < list.size()) {
                    FollowingCard<T> card = list.get(position);
                    if (card != null && card.description != null) {
                        if (card.description.profile != null && card.description.profile.decorateCard != null) {
                            CardRouter.openUriFromCard(context, card.description.profile.decorateCard.decorationUrl, false);
                            DynamicTraceReporter.reportEvent2(
                                    FollowingTracePageTab.INSTANCE.getPageTab(),
                                    "card-decoration.0.click",
                                    DynamicTraceReporter.decorationTrackMap(card.description.profile.decorateCard)
                            );
                        }
                    }
                }
                if (cardType == 2) {
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_detail_cardbackground_click").pageTab().status().build());
                } else {
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_cardbackground_click").pageTab().status().build());
                }
            }
        });

        // Keeps card.showExpand in step with the text view, false after expand and true after
        // collapse, so a rebind of a reused holder restores the state.
        if (holder.findView(FollowingCardR.id.card_text) != null) {
            ((EllipsizingTextView) holder.findView(FollowingCardR.id.card_text)).setExpandListener(new EllipsizingTextView.ExpandListener() {

                @Override
                public void onExpand() {
                    int position = getCardPosition(holder, list);
                    if (position >= 0) {
                        FollowingCard card = list.get(position);
                        card.showExpand = false;
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_unfold_click")
                                .followingCard(card).build());
                    }
                }

                @Override
                public void onCollapse() {
                    int position = getCardPosition(holder, list);
                    if (position >= 0) {
                        FollowingCard card = list.get(position);
                        card.showExpand = true;
                    }
                }
            });
        }


        // A repost card takes its POI from the reposted card's extension, any other card from its
        // own extension; with no POI the click does nothing and nothing is reported.
        holder.setOnClick(FollowingCardR.id.location, v -> {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                FollowingCard<T> card = list.get(position);
                PoiInfo poiInfo = null;
                if (!card.isRepostCard()) {
                    if (card.extension != null) {
                        poiInfo = card.extension.poiInfo;
                    }
                } else {
                    if (card.cardInfo != null && ((RepostFollowingCard)card.cardInfo).extension != null) {
                        poiInfo = ((RepostFollowingCard)card.cardInfo).extension.poiInfo;
                    }
                }
                if (poiInfo != null) {
                    CardRouter.openPoiDetails(context, poiInfo);
                    if (cardType == 2) {
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_detail_lbs_click").followingCard(card).build());
                    } else {
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_lbs_click").followingCard(card).build());
                    }
                }
            }
        });
        // The topic bean is read from the view tag keyed by FollowingCardR.id.click; without an
        // ITopicLabelBean or with an empty link nothing happens, and the topic opens even when no
        // valid position allows the report.
        holder.setOnClick(FollowingCardR.id.topic_label, v -> {
            Object bean = v.getTag(FollowingCardR.id.click);
            if (bean instanceof ITopicLabelBean) {
                String topicLink = ((ITopicLabelBean) bean).getTopicLink();
                if (topicLink != null && !topicLink.isEmpty()) {
                    int position = getCardPosition(holder, list);
                    if (position >= 0) {
                        FollowingCard<T> card = list.get(position);
                        if (null != card) {
                            DynamicTraceReporter.reportClick(card, "feed-card.topic-card.click");
                        }
                    }
                    CardRouter.openTopicByName(v.getContext(), topicLink, ((ITopicLabelBean) bean).getTopicName(), "topic-card");
                }
            }
        });
        // Opens the bottom detail's jumpUrl and reports a game click; the lambdas return null to
        // satisfy the callback's return type.
        holder.setClickListener(() -> {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                FollowingCard<T> card = list.get(position);
                CardActionHelper.handleBottomDetails(card, () -> null, details -> {
                    CardRouter.openUriResolverVariant(context, details.jumpUrl, false);
                    DynamicTraceReporter.reportEvent(
                            FollowingTracePageTab.INSTANCE.getPageTab(),
                            "feed-card.game.click",
                            DynamicTraceReporter.buildTrackMap(card, false)
                    );
                    return null;
                });
            }
        });
        // Clicking a user span in the like message opens that user's space by bean.uid.
        holder.setSpanItemClickListener(FollowingCardR.id.good_like_msg, (bean) ->
                        CardRouter.openAuthorSpace((Context) fragment.getContext(), bean.uid)
        );
        return holder;
    }

    /**
     * Every cardType except 2 routes an item click through handleCommentClick with isCommentView
     * false; type 7 also does this and then sends two search events.
     */
    protected void onCardItemClick(List<FollowingCard<T>> list, CardViewHolder holder) {
        if (cardType != 2) {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                handleCommentClick(holder.itemView, false, list.get(position));
            }
        }
        if (cardType == 7) {
            int position = getCardPosition(holder, list);
            if (position >= 0) {
                FollowingCard card = list.get(position);
                if (fragment != null && fragment instanceof CardInfoProvider) {
                    if (list.get(position) != null && list.get(position).description != null && list.get(position).description.type != -11007) {
                        // With the provider enabled, position 3 is reported as 2, and with it
                        // disabled as 3; cards whose description type is -11007 skip this event.
                        int pos = ((CardInfoProvider)fragment).isEnabled()?position - 1 : position;
                        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("search_result_card_click")
                                .followingCard(card).pageTab("").msg("").args(pos + "").build());
                    }
                    // With the provider enabled, position 0 is reported as 1 and position 3 stays
                    // 3; with it disabled the position is used as is.
                    int pos = ((CardInfoProvider)fragment).isEnabled() && (position == 0)  ? 1 : position;
                    FollowingTraceReporter.reportEvent(FollowingEventInfo.FollowingEventInfoBuilder.ofEvent("dynamic_vertical")
                            .setPage(((CardInfoProvider)fragment).hideLocation())
                            .setOrigName(((CardInfoProvider)fragment).getJumpUrl())
                            .setOrigType("动态")
                            .setDynamicType(card.getDynamicId() + "")
                            .setMark(pos + "").build());
                }
            }
        }
    }

    /**
     * Hides the guide view before the menu opens, and passes the follow state from the fragment's
     * more-settings together with cardType.
     */
    protected void onMoreClick(List<FollowingCard<T>> list, CardViewHolder holder) {
        int position = getCardPosition(holder, list);
        if (position >= 0) {
            holder.setVisible(FollowingCardR.id.guide_view, false);
            if (fragment != null) {
                fragment.showMoreOperations(list.get(position), true, fragment.getCardListener().getMoreSetting().getHasFollow(), cardType);
            }
        }
    }

    /**
     * Types 1 and 33 ignore name and avatar clicks; avatarClicked is true for avatar and pendant
     * and false for the name.
     */
    protected void onCardUserClick(List<FollowingCard<T>> list, CardViewHolder holder, boolean avatarClicked) {
        if (cardType == 1 || cardType == 33) {
            return;
        }
        int position = getCardPosition(holder, list);
        if (position >= 0) {
            fragment.onHeadClick(list.get(position), avatarClicked);
        }
    }

    /**
     * The renderer's layout goes in at child index 3 of the root with a 10dp top margin, so the
     * root needs at least three children already or addView throws; inflating against rootView
     * gives LinearLayout.LayoutParams, which makes the cast work.
     */
    protected CardViewHolder inflateHolder(ViewGroup parent) {
        View convertView = LayoutInflater.from(context).inflate(getLayoutRes(), parent, false);
        if (getExtraLayoutRes() > 0) {
            LinearLayout rootView = (LinearLayout) convertView.findViewById(FollowingCardR.id.following_card_root);
            View view = LayoutInflater.from(context).inflate(getExtraLayoutRes(), rootView, false);
            ((LinearLayout.LayoutParams) view.getLayoutParams()).topMargin = ScreenUtils.dpToPx(context, 10.0f);
            rootView.addView(view, 3);
        }
        return CardViewHolder.create(context, convertView);
    }

    @CallSuper
    @Override
    protected void onBindViewHolder(FollowingCard<T> card, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        // Without a card or renderer nothing is bound, not even the footer.
        if (card == null || renderer == null) {
            return;
        }
        // Preloads the custom like icon so it is ready when the like animation plays.
        if (card.extension != null && card.extension.likeIcon != null && !TextUtils.isEmpty(card.extension.likeIcon.action_url)) {
            LikeIconLoader.preload(context, card.extension.likeIcon.action_url);
        }

        // A full bind first clears recycled state through unbind, and bindCardFields must run
        // before bindText because bindText reads card.showText, which it sets. A partial bind
        // skips text and only unbinds when the first payload is 9.
        if (payloads.isEmpty()) {
            renderer.unbind(holder, card);
            renderer.bindPayloads(holder, card, payloads);
            bindCardFields(card);
            if (card.cardInfo != null) {
                //绑定文本
                renderer.bindText(holder, card,
                        card.showText,
                        getControlIndexes(card.cardInfo),
                        FollowingSpanHelper.createSpanClickListener(context, cardType, card, card.extension, getUserId(card.cardInfo), getAvatarUrl(card), getCardId(card.cardInfo), getTitleText(card.cardInfo)), fragment
                );
            }
        } else {
            if ((Integer) payloads.get(0) == 9) {
                renderer.unbind(holder, card);
            }
        }
        // Runs for full and partial binds alike, so footer and context-bound parts are refreshed
        // on every payload.
        renderer.unbindWithPayloads(holder, card, payloads);
        //绑定底部布局
        renderer.bindFooter(holder, card, payloads, getAvatarUrl(card), getUserName(card), getCardTag(card));
        renderer.bindWithContext(holder, card, fragment);

        // Payload 10 also refreshes the vote view's expanded state from card.getShowVote().
        if (payloads.size() > 0 && ((Integer) payloads.get(0)) == 10) {
            ((VoteView) holder.findView(FollowingCardR.id.vote_view)).bindVoteExtend(card.getShowVote());
        }

        // These listeners capture the card directly, so they are set on every bind, and the
        // promotion event is reported on each bind of types 5 and 30.
        if ((cardType == 5 || cardType == 30) && card != null && this.fragment != null) {
            holder.setOnClick(FollowingCardR.id.to_deal_repost, v -> fragment.onCardDetailAction(card));
            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("promotion_share_click").build());
            if (cardType == 30) {
                holder.setOnClick(FollowingCardR.id.refused, v -> fragment.onCardMenuAction(card));
            }
        }
    }

    /**
     * Copies parser-derived values onto the card so the renderer and click handlers read them from
     * the card. A negative comment count leaves description.comment unchanged, and the AND with
     * cardType means canExpand can only be kept or turned off here.
     */
    protected void bindCardFields(FollowingCard<T> card) {
        if (card == null) {
            return;
        }
        if (card.cardInfo != null) {
            if (getCommentCount(card.cardInfo) >= 0 && card.description != null) {
                card.description.comment = getCommentCount(card.cardInfo);
            }
            if (card.description != null) {
                card.description.traceTitle = getTraceTitle(card.cardInfo);
            }
            card.userName = getDisplayName(card);
            card.jumpUrl = getJumpUrl(card.cardInfo);
            card.cover = getCoverUrl(card.cardInfo);
            card.canExpand = card.canExpand & (cardType != 2);//详情页不显示展开
            card.showText = getTitleText(card.cardInfo);
        }
    }

    /**
     * Same path as an item click with isCommentView false, so the forbid-comment check is skipped.
     */
    public void onCardClick(View view, @NonNull FollowingCard<T> card) {
        handleCommentClick(view, false, card);
    }

    /**
     * The two toast cases return before any tracking, fragment call or sub-page timing; otherwise
     * the order is business tracking, fragment unfold, comment tracking, then
     * FollowingDuration.onSubPage.
     */
    protected void handleCommentClick(View v, boolean isCommentView, @NonNull FollowingCard<T> card) {
        if ((card.description != null) && (isCommentView) && (card.description.isForbidComment())) {
            ToastUtils.show(context, FollowingCardR.string.tip_card_forbid_comment, 0);
            return;
        }
        // A fake card of type 16 only shows the encoding tip.
        if (card.isFake && card.getType() == 16) {
            ToastUtils.show(context, FollowingCardR.string.tip_following_clip_encode, 0);
            return;
        }
        trackBizClick(v, isCommentView, card);
        if (fragment != null) {
            fragment.onUnfoldChanged(isCommentView, card);
        }
        if (isCommentView) {
            // A card whose extra track values include module_id reports through the newer
            // reporter; any other card reports the older comment event.
            if ((null != card.getExtraTrackValues()) && card.getExtraTrackValues().containsKey("module_id")) {
                DynamicTraceReporter.reportClick(card, "feed-card.comment.click");
            } else {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_comment_click").followingCard(card).build());
            }
        }
        FollowingDuration.INSTANCE.onSubPage();
    }

    /**
     * Reports one event to each reporter; view and isCommentView are unused here, for overrides.
     */
    protected void trackBizClick(View view, boolean isCommentView, @NonNull FollowingCard<T> card) {
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("dt_card_biz_click").followingCard(card).build());
        DynamicTraceReporter.reportLikeShow(card, "feed-card-biz.0.click");
    }

    /**
     * Parses the text of card_comment_text as a long; text that is not a plain number is logged
     * and gives 0, and a non-comment view gives 0 without reading any text.
     */
    protected long parseCommentCount(View view, boolean isCommentView) {
        if (isCommentView) {
            try {
                return Long.parseLong(((TextView) view.findViewById(FollowingCardR.id.card_comment_text)).getText().toString());
            } catch (NumberFormatException e) {
                ErrorLogger2.log(e);
            }
        }
        return 0;
    }

    /**
     * A value of 0 tells inflateHolder to add no extra layout.
     */
    protected int getExtraLayoutRes() {
        return renderer != null ? renderer.getLayoutId() : 0;
    }


    /**
     * Defaults to empty; bindCardFields stores the result on card.jumpUrl.
     */
    protected String getJumpUrl(@NonNull T cardInfo) {
        return "";
    }

    /**
     * Null means bindText gets no control indexes for the card text.
     */
    @Nullable
    protected List<ControlIndex> getControlIndexes(@NonNull T cardInfo) {
        return null;
    }

    /**
     * Returns an empty string when the description, profile or info is missing; face itself is
     * returned as stored.
     */
    @Nullable
    protected String getAvatarUrl(@NonNull FollowingCard<T> card) {
        return card.getDescription() != null && card.getDescription().profile != null && card.getDescription().profile.info != null ?
                card.getDescription().profile.info.face : "";
    }

    /**
     * Returns an empty string when any link in the chain or the name itself is null, so callers
     * get no null from this default.
     */
    @Nullable
    protected String getUserName(@NonNull FollowingCard<T> card) {
        return card.getDescription() != null && card.getDescription().profile != null
                && card.getDescription().profile.info != null && card.getDescription().profile.info.userName != null ?
                card.getDescription().profile.info.userName : "";
    }

    /**
     * Hook for the name written to card.userName; by default the same as getUserName.
     */
    protected String getDisplayName(@NonNull FollowingCard<T> card) {
        return getUserName(card);
    }

    /**
     * The intro becomes card.showText in bindCardFields, and it is also passed to the span click
     * listener.
     */
    @Nullable
    protected String getTitleText(@NonNull T item) {
        return parser != null ? parser.getIntro(item) : null;
    }

    /**
     * Gives 0 without a parser or when the parser finds no original user.
     */
    protected long getUserId(@NonNull T cardInfo) {
        if (parser != null) {
            OriginalUser users = parser.getOriginUser(cardInfo);
            if (users != null) {
                return users.id;
            }
        }
        return 0;
    }

    /**
     * Supplies the parser's publish time, or 0 without a parser, as the id passed to the span
     * click listener.
     */
    public long getCardId(@NonNull T cardInfo) {
        return parser != null ? parser.getPublishTime(cardInfo) : 0;
    }


    @Nullable
    protected String getCoverUrl(@NonNull T cardInfo) {
        return parser != null ? parser.getImageUrl(cardInfo) : null;
    }

    /**
     * Stored on description.traceTitle for tracking; empty without a parser.
     */
    protected String getTraceTitle(@NonNull T cardInfo) {
        return parser != null ? parser.getTitle(cardInfo) : "";
    }

    /**
     * Gives 0 without a parser, and bindCardFields copies any value of 0 or more onto the
     * description.
     */
    protected long getCommentCount(@NonNull T cardInfo) {
        return parser != null ? parser.getReplyCount(cardInfo) : 0;
    }

    /**
     * Tag handed to the renderer's footer; empty by default.
     */
    @NonNull
    protected String getCardTag(@NonNull FollowingCard<T> card) {
        return "";
    }
}
