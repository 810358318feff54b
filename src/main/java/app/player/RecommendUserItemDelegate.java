/*
 * Binds one recommended user in the horizontal list: nickname, avatar, verify badges, reason and a
 * follow button. The follow button follows or unfollows through a FollowStateHelper. That helper's
 * subclass writes each change back into the UsersBean, so later binds show the new state. Taps on
 * the avatar or the main area open the user's space. A bind with payload 1 redraws only the follow
 * button.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.RcmdCardsBean;
import com.bilibili.bplus.followingcard.helper.SafeExecutor;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.magicasakura.widgets.TintTextView;
import com.facebook.drawee.view.GenericDraweeView;

import java.util.List;

public class RecommendUserItemDelegate extends BaseCardAdapter<RcmdCardsBean.UsersBean> {

    private final FollowingCardFragment host;

    /**
     * Null until onAttachAdapter runs; taps before that do not follow or unfollow.
     */
    @Nullable
    private FollowStateHelper followHelper;

    public RecommendUserItemDelegate(FollowingCardFragment host) {
        super(host.getContext());
        this.host = host;
    }

    @Override
    public void onAttachAdapter(AbstractFollowingAdapter hostAdapter) {
        super.onAttachAdapter(hostAdapter);
        super.onAttachAdapter(hostAdapter);
        // The anonymous subclass keeps the bean's isFollow in step with each follow change;
        // setFollowSource returns the helper that is stored.
        followHelper = new FollowStateHelper(host.getActivity(), new FollowTraceHelper(getAdapter())) {
            @Override
            public void onFollowChanged(Object object, long target, boolean follow) {
                super.onFollowChanged(object, target, follow);
                // Only UsersBean objects are updated; any other object is left as it is.
                if (object instanceof RcmdCardsBean.UsersBean) {
                    ((RcmdCardsBean.UsersBean) object).isFollow = follow;
                }
            }
        }.setFollowSource(11);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<RcmdCardsBean.UsersBean> ugcVideoCards) {
        CardViewHolder holder = CardViewHolder.create(context,
                parent, FollowingCardR.FollowingLayout.item_following_card_low_user_item_horizontal);
        // The button follows when isFollow is false and unfollows when it is true, reading the
        // state from the list captured at creation and the holder's current position.
        holder.setOnClick(FollowingCardR.FollowingId.recommend_text, v -> {
            runForPosition(holder, i -> {
                if (!ugcVideoCards.get(i).isFollow) {
                    // A logged-out user is sent to login instead of following.
                    if (!BiliAccount.getInstance(host.getContext()).isLoggedIn()) {
                        AccountLoginHelper.startLoginFromFragment(host, 0);
                    } else {
                        // The uid is read only when SafeExecutor.tryRun returns true for that same
                        // access chain.
                        boolean isId = SafeExecutor.tryRun(() -> ugcVideoCards.get(i).basicProfile.info.uid);
                        if (isId) {
                            long uid = ugcVideoCards.get(i).basicProfile.info.uid;
                            FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                                    .eventId("dt_uprecommend_follow_click")
                                    .msg(uid + "")
                                    .build());
                            if (followHelper != null) {
                                // The bean itself is the follow object, so onFollowChanged can
                                // update its isFollow; the current account mid and the target uid
                                // go with it.
                                followHelper.follow(ugcVideoCards.get(i), BiliAccount.getInstance(host.getContext()).getMid(), uid);
                            }
                        }
                    }
                } else {
                    // The unfollow path has no login check and reports no trace event.
                    boolean isId = SafeExecutor.tryRun(() -> ugcVideoCards.get(i).basicProfile.info.uid);
                    if (isId) {
                        if (followHelper != null) {
                            followHelper.unfollow(ugcVideoCards.get(i), BiliAccount.getInstance(host.getContext()).getMid(), ugcVideoCards.get(i).basicProfile.info.uid);
                        }
                    }
                }
            });
        });
        // One listener serves both the avatar and the main area: it reports a space click carrying
        // the uid, then opens that user's space.
        View.OnClickListener onClickListener = v -> {
            runForPosition(holder, i -> {
                boolean isId = SafeExecutor.tryRun(() -> ugcVideoCards.get(i).basicProfile.info.uid);
                if (isId) {
                    long uid = ugcVideoCards.get(i).basicProfile.info.uid;
                    FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                            .eventId("dt_uprecommend_space_click")
                            .msg(uid + "")
                            .build());
                    host.openUserSpace(uid);
                }
            });
        };
        holder.setOnClicks(onClickListener, FollowingCardR.FollowingId.card_user_avatar, FollowingCardR.FollowingId.ll_main);
        return holder;
    }

    @Override
    protected void onBindViewHolder(RcmdCardsBean.UsersBean person, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {
        // Payload 1 redraws only the follow button from isFollow; RecommendFooterDelegate sends it
        // after follow results.
        if (payloads.size() > 0 && ((Integer) payloads.get(0)) == 1) {
            ButtonStateHelper.setButtonState(holder, FollowingCardR.FollowingId.recommend_text, person.isFollow, true);
        }

        // An empty payload list means a full bind of every field below.
        if (payloads.size() == 0) {
            if (person.basicProfile != null && person.basicProfile.info != null) {
                holder.setText(FollowingCardR.FollowingId.txt_nickname, person.basicProfile.info.userName);
                holder.setAllDayImage(FollowingCardR.FollowingId.card_user_avatar,
                        person.basicProfile.info.face,
                        FollowingCardR.FollowingDrawable.ic_noface);
                // Badges are bound only when verify info exists.
                if (person.basicProfile.card != null && person.basicProfile.card.verify != null) {
                    AvatarBadgeBinder.bind((GenericDraweeView) holder.findView(FollowingCardR.FollowingId.card_user_avatar),
                            person.basicProfile.card.verify.type, person.basicProfile.vip, host.isAutoPlayEnabled());
                    AvatarBadgeBinder.bind((TintTextView) holder.findView(FollowingCardR.FollowingId.txt_nickname),
                            person.basicProfile.card.verify.type, person.basicProfile.vip);
                }
            }
            if (person.recommend != null) {
                holder.setText(FollowingCardR.FollowingId.txt_recommendDesc, person.recommend.rec_reason);
            }
            // The button is set on every full bind, whether or not profile info exists.
            ButtonStateHelper.setButtonState(holder, FollowingCardR.FollowingId.recommend_text, person.isFollow, true);
        }
    }
}
