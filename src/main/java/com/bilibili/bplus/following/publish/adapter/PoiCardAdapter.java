/*
 * Drives a card list of locations in which each card's type picks the delegate that draws it; the
 * delegates are registered in onAttachContext. setPoiCards caches fetched location cards without
 * redrawing. The show, clear and empty-state methods then rebuild the inherited mediaList from
 * that cache, from the cards passed in or from the shared static cards, and notify the view. The
 * filtered flag is cleared by showAllPois and set by showPoiListWithHeader, showPoiList and
 * clearCards.
 */
package com.bilibili.bplus.following.publish.adapter;

import app.player.FollowingCardAdapter2;
import app.player.FollowingCardFragment;
import app.player.LoadErrorDelegate;
import app.player.LocationEmptyDelegate;
import app.player.LocationSearchDelegate;
import app.player.NearLocationDelegate;
import app.player.SearchLocationDelegate;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PoiItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiCardAdapter extends FollowingCardAdapter2 {


    private final List<FollowingCard<PoiItemInfo>> poiCards = new ArrayList<>();

    private boolean filtered = false;
    /**
     * Shared static instances whose types match the delegates below: -11012 is drawn by
     * LocationEmptyDelegate, -11013 by NearLocationDelegate and -11016 by LoadErrorDelegate.
     */
    public static final FollowingCard HEADER_CARD = new FollowingCard<>(-11012);
    public static final FollowingCard DIVIDER_CARD = new FollowingCard<>(-11013);
    public static final FollowingCard EMPTY_CARD = new FollowingCard<>(-11016);

    public PoiCardAdapter(FollowingCardFragment fragment, List<FollowingCard> mediaList) {
        super(fragment, mediaList);
    }

    @Override
    public void onAttachContext(FollowingCardFragment fragment) {
        // A type must be registered here before cards of that type are bound. Types -11010 and
        // -11011 have no constant in this class, so such cards come only from lists passed in.
        addDelegate(-11010, new SearchLocationDelegate(fragment));
        addDelegate(-11011, new LocationSearchDelegate(fragment));
        addDelegate(-11012, new LocationEmptyDelegate(fragment));
        addDelegate(-11013, new NearLocationDelegate(fragment));
        addDelegate(-11016, new LoadErrorDelegate(fragment));
    }

    public void setPoiCards(List<FollowingCard<PoiItemInfo>> cards) {
        poiCards.clear();
        // Only fills the cache; nothing is shown until showPoiListWithHeader or showAllPois
        // rebuilds the list.
        poiCards.addAll(cards);
    }


    /**
     * With three cached cards the list becomes header, divider and the three cards, five rows in
     * all; with none it is the header alone.
     */
    public void showPoiListWithHeader() {
        ensureList();
        mediaList.clear();
        mediaList.add(HEADER_CARD);
        if (!poiCards.isEmpty()) {
            mediaList.add(DIVIDER_CARD);
            mediaList.addAll(poiCards);
        }
        notifyDataSetChanged();
        filtered = true;

    }

    public void showPoiList(List<FollowingCard<PoiItemInfo>> cards) {
        ensureList();
        mediaList.clear();
        mediaList.addAll(cards);
        notifyDataSetChanged();
        filtered = true;
    }

    /**
     * Adds after whatever is shown and leaves filtered as it was.
     */
    public void appendPoiList(List<FollowingCard<PoiItemInfo>> cards) {
        ensureList();
        mediaList.addAll(cards);
        notifyDataSetChanged();
    }

    private void ensureList() {
        if (mediaList == null) {
            mediaList = new ArrayList();
        }
    }

    public void clearCards() {
        ensureList();
        mediaList.clear();
        notifyDataSetChanged();
        filtered = true;
    }

    public void showAllPois() {
        ensureList();
        mediaList.clear();
        mediaList.addAll(poiCards);
        notifyDataSetChanged();
        filtered = false;

    }

    /**
     * The list is cleared either way: true leaves the single EMPTY_CARD row and false leaves it
     * empty. filtered is not touched.
     */
    public void updateEmptyState(boolean isEmpty) {
        ensureList();
        mediaList.clear();
        if (isEmpty) {
            mediaList.add(EMPTY_CARD);
        }
        notifyDataSetChanged();
    }

    public boolean isFiltered() {
        return filtered;
    }
}
