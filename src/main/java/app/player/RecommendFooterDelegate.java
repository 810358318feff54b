/*
 * Drives the footer of a recommended-user section, which has a refresh button and a follow-all
 * button. Refresh disables its button, spins the icon and asks RandomUserHelper for a new batch;
 * onRecommendLoaded then rebinds the subsection that ends at the refresh card. Follow all collects
 * the uids in the subsection found from position 0 and sends them to FollowAllHelper with a csrf
 * token taken from the session cookies. onFollowResult marks the users followed and, on success,
 * starts a refresh. Both buttons stay unclickable until a bind carries payload 11 or 12.
 */
package app.player;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.FollowingCardR;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.RcmdCardsBean;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.RotatableImageView;
import com.bilibili.bplus.followingcard.widget.recyclerView.AbstractFollowingAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.DataSection;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;
import com.bilibili.lib.account.BiliAccount;
import com.bilibili.lib.account.model.LoginInfo;

import java.util.ArrayList;
import java.util.List;

public class RecommendFooterDelegate extends BaseCardDelegate<Object>
        implements RandomUserHelper.RandomRecommendCallback, FollowAllHelper.FollowAllCallback {

    /**
     * Created on the first refresh and reused for every later one.
     */
    RandomUserHelper randomHelper;
    /**
     * The card list given to the latest createViewHolder; onRecommendLoaded looks up the refresh
     * root in it.
     */
    private List<FollowingCard<Object>> cards;
    /**
     * The holder's parent, kept so onFollowResult can find the footer's holder.
     */
    private RecyclerView recyclerView;
    /**
     * Null until onAttachAdapter runs; until then a follow-all tap collects the uids but sends
     * nothing.
     */
    @Nullable
    private FollowAllHelper followAllHelper;

    public RecommendFooterDelegate(FollowingCardFragment fragment, int cardType) {
        super(fragment);
    }

    @Override
    public void onAttachAdapter(AbstractFollowingAdapter hostAdapter) {
        super.onAttachAdapter(hostAdapter);
        // Built after super.onAttachAdapter so that getAdapter() returns the host adapter for the
        // trace helper; this delegate receives the follow results.
        followAllHelper = new FollowAllHelper(fragment.getActivity(),
                new FollowTraceHelper(getAdapter()), this);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<Object>> cards) {
        this.cards = cards;
        // The parent must be a RecyclerView for this cast to succeed.
        recyclerView = (RecyclerView) parent;
        CardViewHolder holder = CardViewHolder.create(context,
                parent, FollowingCardR.FollowingLayout.item_following_card_low_user_zero_footer);
        // The refresh button hands the tapped position to refreshRandomUser, using the list passed
        // to this call.
        holder.setOnClicks(v -> runForPosition(holder, pos -> refreshRandomUser(cards, holder, pos)), FollowingCardR.FollowingId.ll_refresh);
        holder.setOnClicks(v -> runForPosition(holder, pos -> {
            // A logged-out user is sent to login and nothing is followed.
            if (!BiliAccount.getInstance(fragment.getContext()).isLoggedIn()) {
                AccountLoginHelper.startLoginFromFragment(fragment, 0);
            } else {
                // Disabled until a bind with payload 12 re-enables it, so repeated taps are
                // ignored in the meantime.
                holder.findView(FollowingCardR.FollowingId.rl_follow_all).setClickable(false);
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                        .eventId("dt_uprecommend_0_followall_click")
                        .build());

                int scrollPosition = 0;

                // The section is looked up from adapter position 0 with FindMode.BEGIN, not from
                // the tapped position.
                DataSection dataSection = getAdapter().
                        findSection(scrollPosition, AbstractFollowingAdapter.FindMode.BEGIN);

                if (dataSection != null) {
                    List<Long> followAllList = new ArrayList<>();
                    // The subsection bounds are inclusive at both ends: start 2 and end 5 read
                    // cards 2, 3, 4 and 5. Cards that are not users or that lack profile info are
                    // skipped.
                    for (int i = dataSection.getSubSection().start; i <= dataSection.getSubSection().end; i++) {
                        FollowingCard data = cards.get(i);
                        if (data.cardInfo instanceof RcmdCardsBean.UsersBean) {
                            RcmdCardsBean.UsersBean user = (RcmdCardsBean.UsersBean) data.cardInfo;
                            if (user.basicProfile != null && user.basicProfile.info != null) {
                                followAllList.add(user.basicProfile.info.uid);
                            }
                        }
                    }
                    if (followAllHelper != null) {
                        String csrf = getCsrfToken(BiliAccount.getInstance(fragment.getContext()).getSessionInfo().cookieInfo);
                        // The footer card at the tapped position goes along as the section head;
                        // onFollowResult later finds its holder by it.
                        followAllHelper.followAll(cards.get(pos), csrf, followAllList);
                    }
                }
            }
        }), FollowingCardR.FollowingId.rl_follow_all);
        return holder;
    }

    // 从 cookie 中取 bili_jct 作为 csrf
    private String getCsrfToken(List<LoginInfo.Cookie> accounts) {
        // The first cookie named bili_jct wins; with no such cookie, or an empty list, the result
        // is null.
        for (LoginInfo.Cookie cookie : accounts) {
            if (cookie.name.equals("bili_jct")) {
                return cookie.value;
            }
        }
        return null;
    }

    /**
     * Both steps here are undone when a bind carries payload 11.
     */
    private void refreshRandomUser(List<FollowingCard<Object>> cards, CardViewHolder holder, int pos) {
        holder.findView(FollowingCardR.FollowingId.ll_refresh).setClickable(false);
        FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder
                .eventId("dt_uprecommend_0_random_click")
                .build());

        RotatableImageView rotatableImageView = holder.findView(FollowingCardR.FollowingId.riv_refresh);
        rotatableImageView.startRotation();

        if (randomHelper == null) {
            randomHelper = new RandomUserHelper(this, new FollowTraceHelper(getAdapter()));
        }
        // The card at pos is the refresh root; onRecommendLoaded receives it back and uses it to
        // locate the section to refill.
        FollowingCard refreshRoot = cards.get(pos);
        randomHelper.requestRandomUser(refreshRoot);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<Object> card, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) {

        // 11：换一批按钮恢复可点击；12：全部关注按钮恢复可点击
        if (payloads.size() > 0 && ((Integer) payloads.get(0)) == 11) {
            holder.findView(FollowingCardR.FollowingId.ll_refresh).setClickable(true);
            holder.findView(FollowingCardR.FollowingId.riv_refresh).clearAnimation();
        }
        if (payloads.size() > 0 && ((Integer) payloads.get(0)) == 12) {
            holder.findView(FollowingCardR.FollowingId.rl_follow_all).setClickable(true);
        }
    }

    @Override
    public void onRecommendLoaded(FollowingCard<Object> refreshRoot, List<FollowingCard> userCards) {
        // If the root is not in the cached list, indexOf yields -1 and that is what findSection
        // receives.
        int pos = cards.indexOf(refreshRoot);
        DataSection dataSection = null;
        if (getAdapter() != null) {
            dataSection = getAdapter().
                    findSection(pos, AbstractFollowingAdapter.FindMode.END);
        }
        if (dataSection != null && dataSection.getSubSection() != null) {
            dataSection.getSubSection().bindData(userCards, getAdapter());
        }
    }

    @Override
    public void onFollowResult(Object sectionHead, List<Long> mids, boolean success) {
        DataSection dataSection = null;
        if (getAdapter() != null) {
            dataSection = getAdapter().
                    findSection(0, AbstractFollowingAdapter.FindMode.BEGIN);
        }
        if (dataSection == null || dataSection.getSubSection() == null) {
            return;
        }

        // subList takes an exclusive end, hence end + 1: start 2 and end 5 give items 2 to 5. The
        // result is a view onto the adapter's list.
        List<FollowingCard> subCards = getAdapter().getDataList().subList(dataSection.getSubSection().start,
                dataSection.getSubSection().end + 1);

        // On success every user in the section is marked followed and notified with payload 1,
        // which RecommendUserItemDelegate handles by redrawing only its follow button.
        if (success) {
            if (subCards != null) {
                for (FollowingCard card : subCards) {
                    if (!(card.cardInfo instanceof RcmdCardsBean.UsersBean)) {
                        continue;
                    }
                    ((RcmdCardsBean.UsersBean) card.cardInfo).isFollow = true;
                    getAdapter().notifyItemChanged(getAdapter().getCards().indexOf(card), 1);
                }
            }

            // The footer's holder is found at the section head's adapter position; if no holder is
            // laid out there, no refresh runs.
            CardViewHolder v = (CardViewHolder) recyclerView
                    .findViewHolderForLayoutPosition(getAdapter().getCards().indexOf(sectionHead));
            if (v != null) {
                // pos is the last index of the adapter's cards, and refreshRandomUser takes the
                // card there as the refresh root.
                int pos = getAdapter().getCards().size() - 1;
                refreshRandomUser(getAdapter().getCards(), v, pos);
            }
        } else {
            // Otherwise only users whose uid appears in mids are marked followed and notified;
            // every mid is checked against every user in the section.
            if (subCards != null) {
                for (Long mid : mids) {
                    for (FollowingCard card : subCards) {
                        if (card.cardInfo instanceof RcmdCardsBean.UsersBean) {
                            RcmdCardsBean.UsersBean user = (RcmdCardsBean.UsersBean) card.cardInfo;
                            if (user.basicProfile != null && user.basicProfile.info != null) {
                                if (user.basicProfile.info.uid == mid) {
                                    ((RcmdCardsBean.UsersBean) card.cardInfo).isFollow = true;
                                    getAdapter().notifyItemChanged(getAdapter().getCards().indexOf(card), 1);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
