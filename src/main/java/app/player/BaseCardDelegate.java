/*
 * Base adapter for lists of FollowingCard<T>. It keeps an optional fragment and binds nothing by
 * default. It also converts a holder's adapter position into a checked index into a card list.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.BaseCardAdapter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

public abstract class BaseCardDelegate<T> extends BaseCardAdapter<FollowingCard<T>> {

    @Nullable
    protected FollowingCardFragment fragment;

    public BaseCardDelegate(FollowingCardFragment fragment) {
        // This constructor dereferences the fragment, so it needs a non-null fragment. The Context
        // constructor leaves fragment null, which is why the field is marked nullable.
        super(fragment.getContext());
        this.fragment = fragment;
    }

    public BaseCardDelegate(Context context) {
        super(context);
    }

    @Override
    protected void onBindViewHolder(FollowingCard<T> followingCard, @NonNull CardViewHolder holder, @NonNull List<Object> payloads) { }


    @SuppressWarnings("WeakerAccess")
    protected int getCardPosition(CardViewHolder holder, List<FollowingCard<T>> payloads) {
        if (holder == null || payloads == null || payloads.isEmpty()) return -1;
        int position = holder.getAdapterPosition(); //position从0开始
        return position < 0 || position >= payloads.size() ? -1 : position;
    }


}
