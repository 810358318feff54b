/*
 * Builds the load-failure card: a static layout whose retry button forwards taps to a
 * LocationActionListener. The listener is captured once, in the fragment constructor, and only if
 * the fragment implements that interface. With the Context constructor it stays null, so retry
 * taps are ignored. The card carries no data (Void), so binding does nothing.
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
 * 加载失败的 wrapper
 */

public class LoadErrorDelegate extends BaseCardDelegate<Void> {

    private LocationActionListener listener;

    public LoadErrorDelegate(FollowingCardFragment fragment) {
        super(fragment);
        // A fragment that does not implement the interface still gets a working card; only retry
        // is inert.
        if (fragment instanceof LocationActionListener) {
            listener = (LocationActionListener) fragment;
        }
    }

    public LoadErrorDelegate(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<Void>> cards) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_following_card_load_error, parent, false);
        view.findViewById(R.id.try_again).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetryClicked();
                }
            }
        });

        return new CardViewHolder(context, view);
    }

    /**
     * The layout is static, so there is nothing to bind per card.
     */
    @Override
    protected void onBindViewHolder(FollowingCard<Void> topicHotFollowingCard, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {

    }
}
