/*
 * Builds the search-bar card at the top of the location list. Only the search_bar view is
 * clickable, and a tap calls onSearchClicked on the fragment when it implements
 * LocationActionListener. With the Context constructor, or a fragment without that interface, the
 * bar does nothing on tap. Binding is empty, so the String payload is unused.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * 搜索框
 */

public class SearchLocationDelegate extends BaseCardDelegate<String> {
    /**
     * Captured once at construction; stays null unless the fragment implements
     * LocationActionListener.
     */
    private LocationActionListener listener;

    public SearchLocationDelegate(FollowingCardFragment fragment) {
        super(fragment);

        if (fragment instanceof LocationActionListener) {
            listener = (LocationActionListener) fragment;
        }

    }

    public SearchLocationDelegate(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<String>> cards) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_following_card_search_location, parent, false);

        // The listener goes on the bar view, not the whole item, so taps outside the bar are not
        // handled.
        view.findViewById(R.id.search_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSearchClicked();
                }
            }
        });
        return new CardViewHolder(context, view);
    }

    /**
     * Static layout; nothing to bind per card.
     */
    @Override
    protected void onBindViewHolder(FollowingCard<String> followingCard, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {

    }
}
