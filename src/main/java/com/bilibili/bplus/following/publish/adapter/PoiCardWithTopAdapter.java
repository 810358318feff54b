/*
 * Works like the plain location card adapter but keeps a TOP_CARD row at the head of most rebuilt
 * lists; its type -11034 is drawn by LocationHideDelegate. setPoiCards caches location cards
 * without redrawing. showPoiListWithHeader, showPoiList, showAllPois and updateEmptyState clear
 * the inherited mediaList, insert the top card through ensureTopCard, then add their rows and
 * notify. clearCards and appendPoiList skip ensureTopCard, so clearing leaves no top card and
 * appending adds after whatever rows are already shown. filtered is cleared by showAllPois and set
 * by showPoiListWithHeader, showPoiList and clearCards.
 */
package com.bilibili.bplus.following.publish.adapter;

import app.player.FollowingCardAdapter2;
import app.player.FollowingCardFragment;
import app.player.LoadErrorDelegate;
import app.player.LocationEmptyDelegate;
import app.player.LocationHideDelegate;
import app.player.LocationSearchDelegate;
import app.player.NearLocationDelegate;
import app.player.SearchLocationDelegate;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.api.entity.PoiItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiCardWithTopAdapter extends FollowingCardAdapter2 {


    private final List<FollowingCard<PoiItemInfo>> poiCards = new ArrayList<>();

    private boolean filtered = false;
    public static final FollowingCard HEADER_CARD = new FollowingCard<>(-11012);
    public static final FollowingCard DIVIDER_CARD = new FollowingCard<>(-11013);
    public static final FollowingCard EMPTY_CARD = new FollowingCard<>(-11016);
    public static final FollowingCard TOP_CARD = new FollowingCard<>(-11034);

    public PoiCardWithTopAdapter(FollowingCardFragment fragment, List<FollowingCard> mediaList) {
        super(fragment, mediaList);
    }

    @Override
    public void onAttachContext(FollowingCardFragment fragment) {
        // The top card's type gets its delegate along with the header, divider and error types;
        // without it the TOP_CARD row would have nothing to draw it.
        addDelegate(-11034, new LocationHideDelegate(fragment));
        addDelegate(-11010, new SearchLocationDelegate(fragment));
        addDelegate(-11011, new LocationSearchDelegate(fragment));
        addDelegate(-11012, new LocationEmptyDelegate(fragment));
        addDelegate(-11013, new NearLocationDelegate(fragment));
        addDelegate(-11016, new LoadErrorDelegate(fragment));
    }

    public void setPoiCards(List<FollowingCard<PoiItemInfo>> cards) {
        poiCards.clear();
        poiCards.addAll(cards);
    }


    /**
     * With two cached cards the result is top card, header, divider and the two cards, five rows
     * in all; with none it is the top card and the header.
     */
    public void showPoiListWithHeader() {
        ensureList();
        mediaList.clear();
        ensureTopCard();
        mediaList.add(HEADER_CARD);
        if (!poiCards.isEmpty()) {
            mediaList.add(DIVIDER_CARD);
            mediaList.addAll(poiCards);
        }
        notifyDataSetChanged();
        filtered = true;

    }

    /**
     * The given cards follow the top card, and the cache in poiCards is left unchanged.
     */
    public void showPoiList(List<FollowingCard<PoiItemInfo>> cards) {
        ensureList();
        mediaList.clear();
        ensureTopCard();
        mediaList.addAll(cards);
        notifyDataSetChanged();
        filtered = true;
    }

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
        ensureTopCard();
        mediaList.addAll(poiCards);
        notifyDataSetChanged();
        filtered = false;

    }

    /**
     * false leaves only the top card; true gives the top card and then EMPTY_CARD, two rows.
     */
    public void updateEmptyState(boolean isEmpty) {
        ensureList();
        mediaList.clear();
        ensureTopCard();
        if (isEmpty) {
            mediaList.add(EMPTY_CARD);
        }
        notifyDataSetChanged();
    }

    // Put the top card first unless the list already holds one
    private void ensureTopCard() {
        // Each caller clears mediaList just before, so the top card is expected to be absent here
        // and goes in at index 0.
        int position = findPositionByCardType(-11034);
        if (position == -1) {
            mediaList.add(0, TOP_CARD);
        }
    }

    public boolean isFiltered() {
        return filtered;
    }
}
