/*
 * Maps six negative card type ids to their view delegates for a following card list, on top of
 * what the base card adapter sets up. The registrations happen when the adapter is attached to a
 * fragment, not in the constructor.
 */
package com.bilibili.bplus.following.publish.adapter;

import app.player.CommonFooterAdapter;
import app.player.FollowingCardAdapter2;
import app.player.FollowingCardFragment;
import app.player.SearchDynamicTitleDelegate;
import app.player.EndCardDelegate;
import app.player.TitleCardBinder;
import app.player.TopicSearchCard;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.card.topicCard.HotTopicCardPresenter;

import java.util.List;

public class CardListAdapter extends FollowingCardAdapter2 {

    public CardListAdapter(FollowingCardFragment fragment, List<FollowingCard> cards) {
        super(fragment, cards);
    }

    @Override
    public void onAttachContext(FollowingCardFragment fragment) {
        // The base type setup runs first, so the six registrations below are added after it.
        initCardTypes(fragment,7);
        // register a delegate for each card type id
        addDelegate(-10095,new TitleCardBinder(fragment));
        // Unlike the other delegates, the end card delegate gets only the fragment's context, not
        // the fragment itself.
        addDelegate(-10101,new EndCardDelegate(fragment.getContext()));
        addDelegate(-10089,new HotTopicCardPresenter(fragment));
        addDelegate(-11007,new TopicSearchCard(fragment));
        addDelegate(-11008,new SearchDynamicTitleDelegate(fragment));
        addDelegate(-11009,new CommonFooterAdapter(fragment));
    }
}
