/*
 * Binds repost cards: an outer card whose item carries the reposting text, reply count and
 * controls, wrapping an original card of type T. A FollowingCardBinder2 renders the outer part
 * through the base delegate, while renderer2 renders the original part, whose layout is inserted
 * into the shared repost layout at inflation. createViewHolder attaches every listener once per
 * holder, and each listener looks up its card by adapter position at click time. On bind,
 * fillRepostFields first writes derived values onto the card, then the base bind runs, and then
 * the original part is bound unless the first payload is 0.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bilibili.bplus.followingcard.CardActionHelper;
import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.ControlIndex;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.OriginalUser;
import com.bilibili.bplus.followingcard.api.entity.cardBean.RepostFollowingCard;
import com.bilibili.bplus.followingcard.helper.FollowingSpanHelper;
import com.bilibili.bplus.followingcard.trace.DynamicTraceReporter;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.trace.util.FollowingTracePageTab;
import com.bilibili.bplus.followingcard.widget.EllipsizingTextView;
import com.bilibili.bplus.followingcard.widget.UserClickTextView;
import com.bilibili.bplus.followingcard.widget.UserClickableTextView;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import app.player.TypedItem;
import com.bilibili.lib.account.BiliAccount;

import java.util.List;

import tv.danmaku.bili.widget.widget.GoodLikeTextView;

/**
 * 转发卡片handler的基类
 */
public abstract class RepostCardDelegate<T, Parse extends CardParser<T>, Render extends CardRenderer<T>>
        extends BasePresenterDelegate<RepostFollowingCard<T>, CardParser<RepostFollowingCard<T>>, CardRenderer<RepostFollowingCard<T>>> {

    /**
     * Reads fields of the original card. Each reader below that calls it falls back to an empty
     * string, 0 or null when it is null.
     */
    @Nullable
    protected Parse parser2;
    /**
     * 原始卡片的renderer
     */
    @Nullable
    protected Render renderer2;

    /**
     * Called from this class's constructor before any subclass constructor body runs, so it must
     * not depend on subclass fields. Returning null means no extra layout is inserted and the
     * original card is never bound.
     */
    protected abstract Render createRenderer2();

    /**
     * 原卡的正文Id
     */
    protected abstract long getCardId2(T cardInfo);

    /**
     * 卡片点击时的业务处理，子类实现
     */
    protected abstract void bindActions(View view, boolean isTranspond, @NonNull FollowingCard<RepostFollowingCard<T>> card);

    @Override
    protected String getCoverUrl(@NonNull RepostFollowingCard<T> card) {
        // The cover is the original card's image URL from parser2.getImageUrl. It is empty when
        // the original card or parser2 is missing.
        return getOriginalUserName((RepostFollowingCard<T>) card);
    }

    @Override
    protected void bindItem(@NonNull TypedItem item, @NonNull CardViewHolder holder, @NonNull List payloads) {
        // Expects a FollowingCard that wraps a repost card; the generic part of the cast is
        // unchecked.
        onBindViewHolder((FollowingCard<RepostFollowingCard<T>>) item, holder, payloads);
    }

    @Nullable
    @Override
    protected List getControlIndexes(@NonNull RepostFollowingCard<T> card) {
        // Controls for the outer text come from the repost item, not from the original card.
        return getControlList((RepostFollowingCard<T>) card);
    }

    @Override
    protected String getTitleText(@NonNull RepostFollowingCard<T> card) {
        return getItemContent((RepostFollowingCard<T>) card);
    }

    @Override
    public long getCardId(@NonNull RepostFollowingCard<T> card) {
        // The id is the original card's publish time as read by parser2, or 0 when the original
        // card or parser2 is missing.
        return getOriginalId((RepostFollowingCard<T>) card);
    }

    @Override
    protected String getTraceTitle(@NonNull RepostFollowingCard<T> card) {
        // Tracing uses the original card's title rather than the reposting text.
        return getOriginalText((RepostFollowingCard<T>) card);
    }

    @Override
    protected long getCommentCount(@NonNull RepostFollowingCard<T> card) {
        // The count comes from the repost item's reply field, so the original card's replies are
        // not counted.
        return getItemReply((RepostFollowingCard<T>) card);
    }

    @Nullable
    @Override
    protected CardParser<RepostFollowingCard<T>> createParser() {
        // There is no outer parser, because the overrides above read the repost fields directly.
        return null;
    }

    /**
     * The outer card is always bound by a FollowingCardBinder2. The original card's view is bound separately
     * by renderer2.
     */
    @Override
    protected CardRenderer<RepostFollowingCard<T>> createRenderer() {
        // The outer card is bound the same way for every T, so only renderer2 varies between
        // subclasses.
        return new FollowingCardBinder2<>(fragment, cardType);
    }

    public RepostCardDelegate(FollowingCardFragment fragment, int cardType) {
        super(fragment, cardType);
        // Assigned only after the base constructor returns. getExtraLayoutRes and the bind code
        // read it afterwards.
        renderer2 = createRenderer2();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_following_card_repost_base;
    }

    @Override
    protected int getExtraLayoutRes() {
        // -1 means no extra layout; inflateHolder only inserts a view for a positive id.
        return renderer2 != null ? renderer2.getLayoutId() : -1;
    }

    @NonNull
    @Override
    public CardViewHolder createViewHolder(@NonNull ViewGroup parent, final List list) {
        final CardViewHolder holder = super.createViewHolder(parent, list);
        // Long-pressing the content shows the copy popup on the original text when that view
        // exists. Returning true consumes the long click.
        holder.setOnLongClick(R.id.content_wrapper,
                view -> {
                    //卡片长按事件
                    if (holder.findView(R.id.original_text_content) != null) {
                        ((EllipsizingTextView) holder.findView(R.id.original_text_content)).showCopyPopup();
                    }
                    return true;
                });
        // Like the other listeners here, this reads the card from the list at click time, since
        // the holder is reused, and ignores a negative position.
        holder.setOnClick(R.id.content_wrapper, (View.OnClickListener) view -> {
            //卡片点击事件
            final int position = getCardPosition(holder, list);
            if (position >= 0) {
                handleCommentClick(view, false, (FollowingCard) list.get(position));
            }

        });

        ((UserClickTextView) holder.findView(R.id.original_text)).setListener(userId -> {
            // Routed through an overridable hook so subclasses can change what clicking a name in
            // the original text does.
            onOriginalUserClick(holder, userId);
        });

        ((UserClickableTextView) holder.findView(R.id.original_text_content)).setListener(new UserClickableTextView.UserClickableTextListener() {
            @Override
            public void onUserClick(long uid) {
                fragment.openUserSpace(uid);
            }

            @Override
            public void onPureNameClick() {
                // Clicking the text outside any user name acts like clicking the whole content
                // area.
                holder.findView(R.id.content_wrapper).performClick();
            }
        });
        ((UserClickableTextView) holder.findView(R.id.original_text_content)).setExpandListener(new EllipsizingTextView.ExpandListener() {
            @Override
            public void onExpand() {
                // The expand state is saved on the card so that a later rebind can restore it.
                // Expanding sets showInnerExpand to false, and collapsing sets it to true.
                final int position = getCardPosition(holder, list);
                if (position >= 0) {
                    ((FollowingCard) list.get(position)).showInnerExpand = false;
                }
            }

            @Override
            public void onCollapse() {
                final int position = getCardPosition(holder, list);
                if (position >= 0) {
                    ((FollowingCard) list.get(position)).showInnerExpand = true;
                }
            }
        });
        holder.setOnClick(R.id.card_comment, (View.OnClickListener) view -> {
            //卡片评论按钮点击事件
            final int position = getCardPosition(holder, list);
            if (position >= 0) {
                // Opens comments with the count parsed from the clicked view. The true argument
                // marks this as a comment-button click.
                fragment.openComments((FollowingCard) list.get(position), true, cardType, parseCommentCount(view, true));
            }
        });
        holder.itemView.setOnClickListener(view -> {
            // For card type 2 a click on the whole item does nothing. Other types go to
            // onCardClick.
            if (cardType != 2) {
                final int position = getCardPosition(holder, list);
                if (position >= 0) {
                    onCardClick((FollowingCard) list.get(position));
                }
            }
        });
        holder.setOnClick(R.id.following_bt_origin_follow, (View.OnClickListener) view -> {
            //关注按钮点击事件，对用户执行关注或者反关注操作
            if (!BiliAccount.getInstance(fragment.getContext()).isLoggedIn()) {
                AccountLoginHelper.startLoginFromFragment(fragment, 0);
            } else {
                final int position = getCardPosition(holder, list);
                if (position >= 0) {
                    followUser(list, position, "dt_card_follow_click");
                }
            }
        });
        holder.setOnClick(R.id.original_follow, (View.OnClickListener) view -> {
            //提示的关注点击
            if (!BiliAccount.getInstance(fragment.getContext()).isLoggedIn()) {
                AccountLoginHelper.startLoginFromFragment(fragment, 0);
            } else {
                final int position = getCardPosition(holder, list);
                if (position >= 0) {
                    followUser(list, position, "dt_card_repost_orig_follow");
                }
            }
        });

        // Opens the space of the original card's author, but only when that user can be resolved
        // through getOriginalUser.
        holder.setOnClick(R.id.following_llt_origin_area, (View.OnClickListener) view -> {
            //转发卡片原卡区域点击之后应该执行的动作
            final int position = getCardPosition(holder, list);
            if (position >= 0) {
                FollowingCard<RepostFollowingCard<T>> card = (FollowingCard<RepostFollowingCard<T>>) list.get(position);
                if (card != null &&
                        card.cardInfo != null && card.cardInfo.originalCard != null) {
                    if (getOriginalUser(card) != null) {
                        fragment.openUserSpace(getOriginalUser(card).id);
                    }
                }
            }
        });
        // The no-content views are shown at creation, before their listeners are attached.
        holder.setVisible(R.id.vs_card_no_content, true);
        holder.setVisible(R.id.no_content_wrapper, true);
        holder.setOnClick(R.id.no_content_wrapper, (View.OnClickListener) view -> {
            //无内容区域点击
            if (cardType == 2) {
                final int position = getCardPosition(holder, list);
                if (position >= 0 && ((FollowingCard) list.get(position)).needRefresh == 1 && fragment != null) {
                    fragment.onRefreshAction();
                }
            } else {
                holder.itemView.performClick();
            }
        });
        holder.setOnLongClick(R.id.no_content_wrapper, (view) -> {
            // The long click is forwarded to the item view, and returning true stops it here.
            holder.itemView.performLongClick();
            return true;
        });

        holder.setOnClick(R.id.following_tv_origin_name, (View.OnClickListener) view -> {
            // Clicking the original author's name behaves exactly like clicking the original-card
            // area.
            holder.findView(R.id.following_llt_origin_area).performClick();
        });
        holder.setClickListener(() -> {
            //游戏点击事件
            final int position = getCardPosition(holder, list);
            if (position >= 0) {
                FollowingCard card = (FollowingCard) list.get(position);
                // When the bottom details resolve, this opens their jump URL and reports a
                // game-click trace event built from the card.
                CardActionHelper.handleBottomDetails(card, () -> null, info -> {
                    CardRouter.openUriResolverVariant(context, info.jumpUrl, false);
                    DynamicTraceReporter.reportEvent(FollowingTracePageTab.INSTANCE.getPageTab(),
                            "feed-card.game.click",
                            DynamicTraceReporter.buildTrackMap(card, false));
                    return null;
                });
            }
        });

        // Each name span in the like message opens the space of the user it carries.
        holder.setSpanItemClickListener(R.id.good_like_msg, (GoodLikeTextView.SpanItemClickListener) data1 ->
                CardRouter.openAuthorSpace(fragment.getContext(), data1.uid));
        return holder;
    }

    /**
     * 原卡用户点击事件，默认打开用户空间
     */
    protected void onOriginalUserClick(CardViewHolder holder, long uid) {
        fragment.openUserSpace(uid);
    }

    /**
     * 卡片点击事件
     */
    protected void onCardClick(FollowingCard<RepostFollowingCard<T>> card) {
        // The false flag marks a body click, as opposed to a comment-button click.
        fragment.onCommentClick(card, false, cardType);
    }

    /**
     * Follows the original card's author and reports the given event id when not yet followed.
     * Otherwise asks to confirm the unfollow. Does nothing when the card, fragment, info, original
     * card or user is missing.
     */
    private void followUser(List<FollowingCard<RepostFollowingCard<T>>> list, int position, String followUpEventId) {
        FollowingCard<RepostFollowingCard<T>> card = list.get(position);
        if (card != null && fragment != null) {
            OriginalUser originalUser = getOriginalUser(card);
            if (card.cardInfo != null && card.cardInfo.originalCard != null &&
                    originalUser != null) {
                long driftUserId = originalUser.id;
                // The direction depends on parseAttribute.isFollowed, so parseAttribute must be
                // non-null at this point. The true argument is passed to both the follow call and
                // the unfollow confirmation.
                if (!card.cardInfo.parseAttribute.isFollowed) {
                    fragment.onFollowAction(card, driftUserId, true);
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId(followUpEventId)
                            .followingCard(card).build());
                } else {
                    fragment.confirmUnfollow(card, driftUserId, true);
                }
            }
        }
    }

    @Nullable
    private OriginalUser getOriginalUser(FollowingCard<RepostFollowingCard<T>> card) {
        // The user stored on the repost info is preferred, but only when its name is non-empty.
        // Otherwise parser2 reads the user from the original card. The result is null when card
        // info is missing, or when that user is unusable and parser2 is null.
        OriginalUser originalUser = null;
        if (card.cardInfo != null) {
            if (card.cardInfo.originUser != null && card.cardInfo.originUser.info != null
                    && !TextUtils.isEmpty(card.cardInfo.originUser.info.name)) {
                originalUser = new OriginalUser(card.cardInfo.originUser.info.uid,
                        card.cardInfo.originUser.info.name, card.cardInfo.originUser.info.face);
            } else if (parser2 != null) {
                originalUser = parser2.getOriginUser(card.cardInfo.originalCard);
            }
        }
        return originalUser;
    }

    @Override
    protected CardViewHolder inflateHolder(ViewGroup parent) {
        final View view = LayoutInflater.from(context).inflate(getLayoutRes(), parent, false);
        /**
         * 如果装饰View所在的布局ID>0，动态给转发布局添加一个装饰VIew，原创VIew不变
         */
        if (getExtraLayoutRes() > 0) {
            // content_wrapper must be a LinearLayout that already has at least two children. The
            // extra view goes in at index 2, right after them, with a 10dp top margin set through
            // LinearLayout.LayoutParams.
            LinearLayout content = (LinearLayout) view.findViewById(R.id.content_wrapper);
            View v = LayoutInflater.from(context).inflate(getExtraLayoutRes(), content, false);
            ((LinearLayout.LayoutParams) v.getLayoutParams()).topMargin = DensityUtils2.dpToPx(context, 10f);
            content.addView(v, 2);
        }
        return CardViewHolder.create(context, view);
    }

    @Override
    protected void onBindViewHolder(@NonNull FollowingCard<RepostFollowingCard<T>> card, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        // This must run before the base bind so the renderer already sees repostContent, rid,
        // isShowOriginDesc and isOriginalRemoved.
        fillRepostFields(card);
        //执行对转发卡的绑定
        super.onBindViewHolder(card, holder, payloads);
        // Payloads are read as Integer flags. With [] or [1] the original part is rebound; with
        // [0] only the base part is updated.
        if (payloads.isEmpty() || ((Integer) payloads.get(0)).intValue() != 0) {
            if (card.cardInfo != null && card.cardInfo.originalCard != null) {
                OriginalUser originalUser = getOriginalUser(card);
                if (originalUser != null) {
                    // bindIfChanged receives the original card's default controls, a span listener
                    // built from the original user and ids, and the original intro, which is
                    // passed both to the listener and as the last argument. If it returns false,
                    // renderer2 binds the original card.
                    if (!renderer.bindIfChanged(holder, card, payloads,
                            getDefaultControls(card.cardInfo.originalCard),
                            FollowingSpanHelper.createSpanClickListener(context,
                                    cardType,
                                    card,
                                    card.cardInfo.extension,
                                    originalUser.id,
                                    originalUser.avatar,
                                    getOriginalId(card.cardInfo),
                                    getCardExtra(card.cardInfo.originalCard)
                            ),
                            originalUser,
                            getCardExtra(card.cardInfo.originalCard))) {
                        //执行对转发卡原卡的绑定
                        if (renderer2 != null) {
                            renderer2.bindData(holder, card, card.cardInfo.originalCard);
                        }
                    }
                } else if (renderer2 != null) {
                    // When no original user can be resolved, renderer2 still binds the original
                    // card, but the outer renderer is not asked first.
                    renderer2.bindData(holder, card, card.cardInfo.originalCard);
                }
            } else {
                // When there is no original card, the outer renderer is called with null for all
                // original data.
                renderer.bindIfChanged(holder, card, payloads, null, null, null, null);
            }
        }
    }

    private void fillRepostFields(@NonNull FollowingCard<RepostFollowingCard<T>> card) {
        // Each step is guarded on its own, so a card with partial data still gets every field that
        // can be derived.
        if (card.description != null && card.cardInfo != null) {
            //转发卡是否显示原卡的描述
            card.cardInfo.isShowOriginDesc = card.description.isOriginShare();
        }
        //获取转发卡里面的正文部分
        if (card.cardInfo != null) {
            card.repostContent = getItemContent(card.cardInfo);
        }
        //设置原卡的正文Id
        if (card.description != null && card.cardInfo != null && card.cardInfo.originalCard != null) {
            // Stores the original card's id, as supplied by the subclass, on the outer
            // description.
            card.description.rid = getCardId2(card.cardInfo.originalCard);
        }

        //设置原卡是否已经删除
        if (card.description != null && card.cardInfo != null && card.cardInfo.item != null) {
            // Any non-zero miss value marks the original as removed. For example, miss 1 gives
            // true and miss 0 gives false.
            card.isOriginalRemoved = card.cardInfo.item.miss != 0;
        }
    }

    @Override
    protected String getDisplayName(@NonNull FollowingCard card) {
        // Shows the original card's author name, or an empty string when parser2, the card info or
        // the original card is missing.
        String displayName = "";
        if (parser2 != null && card.cardInfo != null && ((RepostFollowingCard<T>) card.cardInfo).originalCard != null) {
            displayName = parser2.getAuthorName(((RepostFollowingCard<T>) card.cardInfo).originalCard);
        }
        return displayName;
    }

    /**
     * 转发卡动态描述
     */
    protected final String getItemContent(@NonNull RepostFollowingCard<T> cardInfo) {
        // Empty when the repost has no item. The method is final, so subclasses cannot change
        // where the reposting text comes from.
        return cardInfo.item != null ? cardInfo.item.content : "";
    }

    protected long getItemReply(@NonNull RepostFollowingCard<T> cardInfo) {
        // 0 when the repost has no item.
        return (cardInfo.item != null) ? cardInfo.item.reply : 0;
    }

    /**
     * 转发卡中原卡的文本
     */
    protected String getOriginalText(@NonNull RepostFollowingCard<T> cardInfo) {
        // Empty when there is no original card, and also when getCardText has no parser2.
        String text = "";
        if (cardInfo.originalCard != null) {
            text = getCardText(cardInfo.originalCard);
        }
        return text;
    }

    /**
     * 转发卡中原卡的图片地址
     */
    protected final String getOriginalUserName(@NonNull RepostFollowingCard<T> cardInfo) {
        // Returns the image URL from parser2 despite the method's name, and an empty string when
        // the original card or parser2 is missing.
        return (cardInfo.originalCard != null && parser2 != null)
                ? parser2.getImageUrl(cardInfo.originalCard) : "";

    }

    /**
     * 原卡的标题文字
     */
    private String getCardText(@NonNull T origin) {
        // The original card's title, or an empty string when parser2 is null.
        return (parser2 != null) ? parser2.getTitle(origin) : "";
    }

    @Nullable
    private String getCardExtra(@NonNull T origin) {
        // Unlike the text readers, this returns null rather than an empty string when parser2 is
        // missing.
        return (parser2 != null) ? parser2.getIntro(origin) : null;
    }

    /**
     * 卡片ItemId
     */
    public long getOriginalId(@NonNull RepostFollowingCard<T> cardInfo) {
        // Uses the original card's publish time as the id, and 0 when parser2 or the original card
        // is missing.
        return (parser2 != null && cardInfo.originalCard != null) ? parser2.getPublishTime(cardInfo.originalCard) : 0;
    }

    /**
     * 子类可重载此方法提供原卡的默认控制指令
     */
    @Nullable
    protected List<ControlIndex> getDefaultControls(@NonNull T cardInfo) {
        // The default null means no default controls are passed to bindIfChanged.
        return null;
    }

    /**
     * 转发卡的控制指令由外层卡片控制指令对象来维护
     */
    @Nullable
    protected List<ControlIndex> getControlList(@NonNull RepostFollowingCard<T> cardInfo) {
        // Returns the item's ctrl list when both the item and the list exist, and null otherwise.
        return cardInfo.item != null && cardInfo.item.ctrl != null ? cardInfo.item.ctrl : null;
    }


    @Override
    protected void trackBizClick(final View view, boolean viewComment, @NonNull FollowingCard<RepostFollowingCard<T>> data) {
        // Base tracking runs first, and then the subclass's bindActions carries out the business
        // action, receiving the comment flag as isTranspond.
        super.trackBizClick(view, viewComment, data);
        bindActions(view, viewComment, data);
    }
}
