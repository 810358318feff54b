/*
 * Immutable request consumed by ListPlayerManager.attachAd. The builder collects the activity,
 * FragmentManager, container, optional view holder and params, and build copies them into final
 * fields. attachAd returns early when the activity, FragmentManager, container or params is null,
 * so those four must be set. startPosition and duration become the two delays of the show
 * sequence.
 */
package app.player;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class InlinePlayerRequest {
    private final @Nullable
    Activity activity;
    private final @Nullable
    FragmentManager fragmentManager;
    /**
     * attachAd uses only its toString value, which it passes to the router as an extra.
     */
    private final @Nullable
    Object params;
    /**
     * Receives the ad player's events, together with the manager's current fragment, only when it
     * implements PlayerEventListener2.
     */
    private final @Nullable
    RecyclerView.ViewHolder viewHolder;
    private final @Nullable
    ViewGroup container;
    /**
     * attachAd uses this as the first delay of the show sequence, and duration as the second.
     */
    private final int startPosition;
    private final int duration;

    /**
     * Copies every builder field, so changing the builder after build does not affect a request
     * already built.
     */
    private InlinePlayerRequest(Builder builder) {
        this.activity = builder.activity;
        this.fragmentManager = builder.fragmentManager;
        this.params = builder.params;
        this.viewHolder = builder.viewHolder;
        this.container = builder.container;
        this.startPosition = builder.startPosition;
        this.duration = builder.duration;
    }

    public @Nullable
    Activity getActivity() {
        return activity;
    }

    public @Nullable
    FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    public @Nullable
    RecyclerView.ViewHolder getViewHolder() {
        return viewHolder;
    }

    public @Nullable
    ViewGroup getContainer() {
        return container;
    }

    public @Nullable
    Object getParams() {
        return params;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getDuration() {
        return duration;
    }

    public static class Builder {
        private Activity activity;
        private FragmentManager fragmentManager;
        private RecyclerView.ViewHolder viewHolder;
        private ViewGroup container;
        private Object params;
        private int startPosition;
        private int duration;

        public Builder setActivity(@Nullable Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setFragmentManager(@NonNull FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
            return this;
        }

        public Builder setViewHolder(@Nullable RecyclerView.ViewHolder viewHolder) {
            this.viewHolder = viewHolder;
            return this;
        }


        public Builder setContainer(@Nullable ViewGroup container) {
            this.container = container;
            return this;
        }

        public Builder setParams(@Nullable String params) {
            this.params = params;
            return this;
        }

        public InlinePlayerRequest build() {
            return new InlinePlayerRequest(this);
        }
    }
}
