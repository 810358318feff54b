/*
 * Builds the card whose title tap asks the owning fragment to remove the location. The fragment is
 * used as listener only if it implements LocationHideListener. On a tap, an event with id
 * addresslist_hide is reported first and then hideLocation() is called. Without a listener, as
 * with the Context constructor, the tap neither reports nor hides.
 */
package app.player;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.bplus.followingcard.R;
import com.bilibili.bplus.followingcard.api.entity.FollowingCard;
import com.bilibili.bplus.followingcard.trace.FollowDynamicEvent;
import com.bilibili.bplus.followingcard.trace.FollowingTraceReporter;
import com.bilibili.bplus.followingcard.widget.recyclerView.CardViewHolder;

import java.util.List;

/**
 * location hide
 */

public class LocationHideDelegate extends BaseCardDelegate<String> {
    private LocationHideListener listener;

    public LocationHideDelegate(FollowingCardFragment fragment) {
        super(fragment);

        if (fragment instanceof LocationHideListener) {
            listener = (LocationHideListener) fragment;
        }
    }

    public LocationHideDelegate(Context context) {
        super(context);
    }

    @Override
    @NonNull
    protected CardViewHolder createViewHolder(@NonNull ViewGroup parent, List<FollowingCard<String>> cards) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_following_card_location_hide, parent, false);
        CardViewHolder holder = new CardViewHolder(context, view);
        holder.setOnClick(R.id.title_tv, v -> {
            // The report sits inside the null check, so the event is logged only when a hide is
            // requested.
            if (listener != null) {
                FollowingTraceReporter.reportDynamicEvent(FollowDynamicEvent.Builder.eventId("addresslist_hide").build());
                listener.hideLocation();
            }
        });

        return holder;
    }

    /**
     * Static layout; nothing to bind.
     */
    @Override
    protected void onBindViewHolder(FollowingCard<String> followingCard, @NonNull CardViewHolder holder, @NonNull List<Object> payload) {

    }
}
