/*
 * Renders recommended-user cards with a follow button, nickname, avatar, reason text and fan
 * count. Follow and unfollow go through a FollowStateHelper created in onAttachAdapter, which
 * copies each follow result back into the card's isFollow so a later bind reads the new state;
 * until that call the helper is null and the button handlers skip following. Button and card taps
 * resolve the card through runForPosition, read the uid under SafeExecutor.tryRun, report a trace
 * event and then follow, unfollow or open the user's space. Binding with payload 1 refreshes only
 * the button.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.RcmdCardsBean;
import com.bilibili.bplus.followingcard.helper.SafeExecutor;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.view.GenericDraweeView;

import java.util.List;
import java.util.Locale;

public class RecommendUserDelegate extends BaseCardDelegate<RcmdCardsBean.UsersBean> {
    @Nullable
    private FollowStateHelper followPresenter;

    /**
     * cardType is accepted but not passed on; only the fragment reaches the base class.
     */
    public RecommendUserDelegate(FollowingCardFragment cardContext, int cardType) {
        super(cardContext);
    }

    @Override
    public void onAttachAdapter(AbstractFollowingAdapter adapter) {
        super.onAttachAdapter(adapter);
        // The helper is rebuilt on each attach, with a trace helper tied to the current adapter
        // and follow source 10.
        followPresenter = new FollowStateHelper(fragment.getActivity(), new FollowTraceHelper(getAdapter())) {
            @Override
            public void onFollowChanged(Object o, long accountMid, boolean isFollowed) {
                super.onFollowChanged(o, accountMid, isFollowed);
                // Only a FollowingCard whose cardInfo is a UsersBean gets its isFollow updated;
                // any other object goes through the base callback alone.
                if (o instanceof FollowingCard) {
                    if (((FollowingCard) o).cardInfo instanceof RcmdCardsBean.UsersBean
                            && ((FollowingCard) o).cardInfo != null) {
                        ((RcmdCardsBean.UsersBean) (((FollowingCard) o).cardInfo)).isFollow = isFollowed;
                    }
                }
            }
        }.setFollowSource(10);
    }

    @NonNull
    @Override
    protected CardViewHolder createViewHolder(@NonNull final ViewGroup parent,
                                                     final List<FollowingCard<RcmdCardsBean.UsersBean>> list) {
        final CardViewHolder holder = CardViewHolder.create(context, parent,
                FollowingCardR.FollowingLayout.item_following_card_low_user_item_vertical);
        holder.setOnClick(FollowingCardR.FollowingId.recommend_text, (View.OnClickListener) v ->
                runForPosition(holder, cardPos -> {
                    // Branches on the card's stored isFollow: a followed user is unfollowed, and
                    // anyone else is followed after the login check.
                    if (list.get(cardPos).cardInfo.isFollow) {
                        // Unfollowing proceeds only when the uid chain reads successfully and the
                        // helper exists; it passes the viewer's mid and the target uid.
                        if (SafeExecutor.tryRun(() -> list.get(cardPos).cardInfo.basicProfile.info.uid)
                                && followPresenter != null) {
                            followPresenter.unfollow(list.get(cardPos),
                                    BiliAccount.getInstance(fragment.getContext()).getMid(),
                                    list.get(cardPos).cardInfo.basicProfile.info.uid);
                        }
                    } else {//未关注用户，需要先登录
                        // A logged-out user is sent to login and the tap ends there without
                        // following.
                        if (!BiliAccount.getInstance(fragment.getContext()).isLoggedIn()) {
                            //未登陆，先登录
                            AccountLoginHelper.startLoginFromFragment(fragment, 0);
                            return;
                        }
                        if (SafeExecutor.tryRun(() -> list.get(cardPos).cardInfo.basicProfile.info.uid)) {
                            final long uid = list.get(cardPos).cardInfo.basicProfile.info.uid;
                            // The follow-click event carries the uid as its message and is
                            // reported even when the helper is null.
                            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent
                                    .Builder
                                    .eventId("dt_uprecommend_0_follow_click")
                                    .msg(uid + "")
                                    .build());
                            if (followPresenter != null) {
                                followPresenter.follow(list.get(cardPos),
                                        BiliAccount.getInstance(fragment.getContext()).getMid(), uid);
                            }
                        }
                    }
                }));
        // Taps on the avatar and the row root share one handler that opens the user's space after
        // reporting a space-click event; a uid chain that fails to read makes the tap do nothing.
        holder.setOnClicks(v -> runForPosition(holder, cardPos -> {
                    //处理卡片点击
                    if (!SafeExecutor.tryRun(() -> list.get(cardPos).cardInfo.basicProfile.info.uid)) {
                        return;
                    }
                    final long uid = list.get(cardPos).cardInfo.basicProfile.info.uid;
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent
                            .Builder
                            .eventId("dt_uprecommend_0_space_click")
                            .msg(uid + "")
                            .build());
                    fragment.openUserSpace(uid);
                })
                , new int[]{FollowingCardR.FollowingId.card_user_avatar, FollowingCardR.FollowingId.rl_root});
        return holder;
    }

    @Override
    protected void onBindViewHolder(FollowingCard<RcmdCardsBean.UsersBean> card, @NonNull CardViewHolder holder,
                                    @NonNull List<Object> payloads) {
        if (card != null && card.cardInfo != null) {
            // A first payload of 1 refreshes only the follow button from isFollow, leaving the
            // rest of the row as bound earlier.
            if (payloads.size() > 0 && (int) payloads.get(0) == 1) {
                ButtonStateHelper.setButtonState(holder,
                        FollowingCardR.FollowingId.recommend_text, card.cardInfo.isFollow, true);
            }
            // An empty payload list does the full bind, with each nested field null-checked before
            // use; any other payload binds nothing.
            if (payloads.size() == 0) {//绑定默认数据
                ButtonStateHelper.setButtonState(holder,
                        FollowingCardR.FollowingId.recommend_text, card.cardInfo.isFollow, true);
                if (card.cardInfo.basicProfile != null
                        && card.cardInfo.basicProfile.info != null) {
                    holder.setText(FollowingCardR.FollowingId.txt_nickname,
                            card.cardInfo.basicProfile.info.userName);
                    holder.setImageUrl(FollowingCardR.FollowingId.card_user_avatar,
                            card.cardInfo.basicProfile.info.face,
                            FollowingCardR.FollowingDrawable.ic_noface);
                    // Verification badges are applied to both avatar and nickname only when the
                    // profile card and its verify data exist; the avatar variant also takes the
                    // fragment's auto-play setting.
                    if (card.cardInfo.basicProfile.card != null
                            && card.cardInfo.basicProfile.card.verify != null) {
                        AvatarBadgeBinder.bind((GenericDraweeView) holder.findView(FollowingCardR.FollowingId.card_user_avatar),
                                card.cardInfo.basicProfile.card.verify.type, card.cardInfo.basicProfile.vip,
                                fragment.isAutoPlayEnabled());
                        AvatarBadgeBinder.bind((TintTextView) holder.findView(FollowingCardR.FollowingId.txt_nickname),
                                card.cardInfo.basicProfile.card.verify.type, card.cardInfo.basicProfile.vip);
                    }
                }

                if (card.cardInfo.recommend != null) {
                    holder.setText(FollowingCardR.FollowingId.txt_recommendDesc,
                            card.cardInfo.recommend.rec_reason);
                }

                if (card.cardInfo.feed != null) {
                    // The fan count passes through NumberFormatter.formatWCount and is inserted
                    // into the localized template with Locale.US formatting.
                    holder.setText(FollowingCardR.FollowingId.txt_fans_num, String.format(Locale.US,
                            holder.itemView.getContext().getString(FollowingCardR.string.following_fans_num),
                            NumberFormatter.formatWCount(card.cardInfo.feed.fans_cnt)));
                }

            }
        }
    }
}
