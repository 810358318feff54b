package com.bilibili.bplus.followingcard.widget.recyclerView;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

import app.player.FollowingCardFragment;
import app.player.TypedItem;

/**
 * A card-delegate list on any fragment (the media picker's grid), not only on a following card
 * page: the subclass registers its delegates from the fragment when it is made.
 */
public abstract class RecyclerAdapterBase<T extends TypedItem> extends AbstractFollowingAdapter<T> {

    public RecyclerAdapterBase(Fragment fragment) {
        super(new ArrayList<T>());
        registerDelegates(fragment);
    }

    protected abstract void registerDelegates(Fragment fragment);

    @Override
    public final void onAttachContext(FollowingCardFragment fragment) {
    }
}
