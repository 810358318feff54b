/*
 * Keeps an ordered list of feed cards, a parameter map and an optional map from dynamic id to
 * hidden cards, and splices hidden cards into the list on request. Until setCallback supplies that
 * map, expandCard returns null. Bulk addAll clears each card's shown-hidden flag, and expandCard
 * sets it on the card it expands and on the cards it inserts. buildFilterPairs turns two parameter
 * entries into request pairs.
 */
package com.bilibili.bplus.followingcard.api.entity;

import android.text.TextUtils;
import android.util.Pair;

import app.player.LongSparseArray2;

import com.bilibili.bplus.followingcard.helper.sys.HashMapSafe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class FollowingCardStore {

    public static FollowingCardStore sInstance = null;
    // Cards added in bulk start with their hidden cards not yet shown
    private List<FollowingCard> cards = new ArrayList<FollowingCard>() {
        @Override
        public boolean addAll(Collection<? extends FollowingCard> collection) {
            for (FollowingCard card : collection) {
                card.lightHasShowHide = false;
            }
            return super.addAll(collection);
        }
    };
    HashMapSafe<String, Object> params = new HashMapSafe<>();

    public List<FollowingCard> getCards() {
        return cards;
    }

    @Nullable
    private LongSparseArray2<List<FollowingCard>> callback;

    public void setCallback(LongSparseArray2<List<FollowingCard>> callback) {
        this.callback = callback;
    }

    public HashMapSafe<String, Object> getParams() {
        return params;
    }

    /**
     * Inserts the cards hidden behind the given card right after it; does so only once per card.
     */
    public List<FollowingCard> expandCard(FollowingCard card) {
        if (callback == null || card == null || card.lightHasShowHide || card.description == null) {
            return null;
        }
        long did = card.description.dynamicId;
        // The flag is set before the lookup, so a card with no entry in the callback is still
        // marked and never looked up again.
        card.lightHasShowHide = true;
        List<FollowingCard> ctrlCards = callback.get(did);
        if (ctrlCards == null) {
            return null;
        }
        for (FollowingCard ctrl : ctrlCards) {
            ctrl.lightHasShowHide = true;
        }
        // If the card is not in the list, nothing is inserted, but the hidden cards are still
        // flagged and returned.
        int index = cards.indexOf(card);
        if (index != -1) {
            cards.addAll(index + 1, ctrlCards);
        }
        return ctrlCards;
    }

    public List<Pair<String, String>> buildFilterPairs
            (String typeKey,String topicKey) {
        // This local list shadows the params field; empty or missing values add no pair, so only
        // sortType "2" gives just ("sort_type", "2").
        List<Pair<String, String>> params = new ArrayList<>();
        final HashMapSafe<String, Object> map = getParams();
        String sortType = map.getString(typeKey, "");
        String titleTopic = map.getString(topicKey, "");
        if (!TextUtils.isEmpty(sortType)) {
            params.add(new Pair<>("sort_type", sortType));
        }
        if (!TextUtils.isEmpty(titleTopic)) {
            params.add(new Pair<>("title_topic", titleTopic));
        }
        return params;
    }
}
