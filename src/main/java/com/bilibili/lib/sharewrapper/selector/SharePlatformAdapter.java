/*
 * RecyclerView adapter that shows SharePlatform items as icon-and-label cells and reports taps to
 * an OnPlatformSelectedListener. setPlatforms copies the given items into the adapter's own list.
 * Each bound cell gets a click handler that reads the listener at tap time, so the listener may be
 * set or changed after binding.
 */
package com.bilibili.lib.sharewrapper.selector;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bilibili.lib.sharewrapper.SharePlatformResources;

import java.util.ArrayList;
import java.util.List;

class SharePlatformAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    @Nullable
    private ISharePlatformSelector.OnPlatformSelectedListener itemClickListener;

    /**
     * The adapter owns this list and only clears or refills it, never replaces it, so the caller's
     * list is not held.
     */
    private List<SharePlatform> platforms = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SharePlatformViewHolder.create(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SharePlatformViewHolder h = (SharePlatformViewHolder) holder;
        final SharePlatform platform = getItem(position);
        h.bind(platform);
        // Each bind sets a new click handler, which replaces the one left from the holder's
        // previous position and captures this position's platform.
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onPlatformSelected(platform);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return platforms == null ? 0 : platforms.size();
    }

    /**
     * A null argument leaves the adapter empty.
     */
    public void setPlatforms(@Nullable List<SharePlatform> platforms) {
        this.platforms.clear();
        if (platforms != null) {
            this.platforms.addAll(platforms);
        }
    }

    public void setItemClickListener(@Nullable ISharePlatformSelector.OnPlatformSelectedListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private SharePlatform getItem(int position) {
        return platforms.get(position);
    }

    static class SharePlatformViewHolder extends RecyclerView.ViewHolder {
        private SharePlatformView platformView;

        public SharePlatformViewHolder(View itemView) {
            super(itemView);
            // The item layout must contain a SharePlatformView with this id. bind sets that view's
            // top icon and text from the platform's resource ids.
            platformView = (SharePlatformView) itemView.findViewById(SharePlatformResources.id.bili_socialize_share_pltform_name);
        }

        public void bind(SharePlatform platform) {
            platformView.setTopIcon(platform.iconRes);
            platformView.setText(platform.titleRes);
        }

        static SharePlatformViewHolder create(ViewGroup parent) {
            // attachToRoot is false because RecyclerView attaches the view itself; the parent is
            // still passed so that its layout params are resolved.
            return new SharePlatformViewHolder(LayoutInflater.from(parent.getContext()).inflate(SharePlatformResources.layout.bili_socialize_share_platform_item_v2, parent, false));
        }
    }
}
