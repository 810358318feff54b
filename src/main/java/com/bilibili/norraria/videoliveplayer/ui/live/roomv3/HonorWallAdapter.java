/*
 * Shows a list of honor-wall entries in a RecyclerView, one row per entry with a picture, level,
 * activity text and achieve time. Tapping a row opens the entry's jump URL inside the app.
 * inflateHolder builds each row and a holder that caches its four child views, and bindHolder
 * fills the row from the entry at its position in the current list. The list starts empty and
 * setHonors swaps it as a whole, keeping the caller's list and rebinding every row.
 */
package com.bilibili.norraria.videoliveplayer.ui.live.roomv3;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.player.ImageLoaderFacade;
import app.player.LiveRoomRoutes;
import app.player.ResourceIds6;

import com.bilibili.norraria.videoliveplayer.net.beans.NorraRiaUpHonorWallInfo;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class HonorWallAdapter extends RecyclerView.Adapter<HonorWallAdapter.HonorViewHolder> {
    private Context context;
    /**
     * getItemCount and getHonor read this list; the constructor sets it to an empty list, so the
     * adapter reports zero rows before setHonors is called.
     */
    private List<NorraRiaUpHonorWallInfo> honors;

    @Override
    public void onBindViewHolder(HonorViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    @Override
    public HonorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    /**
     * Looks up the image and the three text views once per inflated row, so each later bind only
     * sets content.
     */
    static class HonorViewHolder extends RecyclerView.ViewHolder {
        StaticImageView honorImage;
        TextView titleView;
        TextView descView;
        TextView timeView;

        public HonorViewHolder(View itemView) {
            super(itemView);
            honorImage = (StaticImageView) itemView.findViewById(ResourceIds6.Id.honor_img);
            titleView = (TextView) itemView.findViewById(ResourceIds6.Id.title);
            descView = (TextView) itemView.findViewById(ResourceIds6.Id.desc);
            timeView = (TextView) itemView.findViewById(ResourceIds6.Id.achieve_time);
        }
    }

    public HonorWallAdapter(Context context) {
        this.context = context;
        this.honors = new ArrayList<>();
    }

    public HonorViewHolder inflateHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the item root's layout params apply.
        return new HonorViewHolder(LayoutInflater.from(parent.getContext()).inflate(ResourceIds6.Layout.bili_live_honor_wall_item, parent, false));
    }

    public void bindHolder(HonorViewHolder holder, int position) {
        final NorraRiaUpHonorWallInfo honor = getHonor(position);
        // Rows whose entry or mGloryInfo is null have their views and click listener cleared.
        if (honor != null && honor.mGloryInfo != null) {
            ImageLoaderFacade.display(this.context, holder.honorImage, Uri.parse(honor.mGloryInfo.mPicUrl));
            holder.titleView.setText(honor.mGloryInfo.mLevel);
            holder.descView.setText(honor.mGloryInfo.mActivity);
            holder.timeView.setText(TextUtils.isEmpty(honor.mGloryInfo.mActiveTime) ? "" : honor.mGloryInfo.mActiveTime);
            // A fresh listener on each bind captures this entry, so a recycled row opens the link
            // of what it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LiveRoomRoutes.openUriInApp(HonorWallAdapter.this.context, honor.mGloryInfo.mJumpUrl);
                }
            });
        } else {
            // Holders are reused, so every view and the listener must be reset here, or a blank
            // row would keep the previous entry's content and link.
            holder.honorImage.setImageDrawable(null);
            holder.titleView.setText("");
            holder.descView.setText("");
            holder.timeView.setText("");
            holder.itemView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        return this.honors.size();
    }

    private NorraRiaUpHonorWallInfo getHonor(int position) {
        return this.honors.get(position);
    }

    public void setHonors(List<NorraRiaUpHonorWallInfo> honors) {
        this.honors = honors;
        notifyDataSetChanged();
    }
}
