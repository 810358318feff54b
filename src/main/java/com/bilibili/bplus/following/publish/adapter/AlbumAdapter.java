/*
 * Shows a list of photo albums in a RecyclerView, each row with a cover image, a name, an item
 * count and a selection mark. The constructor seeds the list with one entry that stands for every
 * album and starts selected; setAlbums later replaces the whole list, and each bind reads the
 * entity at the row's position. Row taps are passed to an OnAlbumClickListener with the holder's
 * current adapter position. The selection mark is drawn by updateCheckedState, which subclasses
 * can override to change how selection looks.
 */
package com.bilibili.bplus.following.publish.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.AppResources8;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * Backing list the rows are built from. It starts with one entry and is refilled in place by
     * setAlbums, so getAlbums hands out this same live list.
     */
    private List<AlbumEntity> albums = new ArrayList<>();
    private LayoutInflater inflater;
    private OnAlbumClickListener clickListener;
    private int selectedPosition;

    public AlbumAdapter(Context context) {
        // The all-albums entry goes in first, so until setAlbums is called the adapter shows
        // exactly one row.
        albums.add(createAllAlbumEntity(context));
        inflater = LayoutInflater.from(context);
    }

    public void setClickListener(OnAlbumClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        StaticImageView thumbnail;
        TextView nameView;
        TextView sizeView;
        View layoutView;
        ImageView checkedView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnail = (StaticImageView) itemView.findViewById(AppResources8.ViewIds.album_thumbnail);
            nameView = (TextView) itemView.findViewById(AppResources8.ViewIds.album_name);
            sizeView = (TextView) itemView.findViewById(AppResources8.ViewIds.album_size);
            layoutView = itemView.findViewById(AppResources8.ViewIds.album_layout);
            checkedView = (ImageView) itemView.findViewById(AppResources8.ViewIds.album_checked);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AlbumViewHolder(inflater.inflate(AppResources8.LayoutRes2.item_window_album, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
        AlbumEntity entity = albums.get(position);
        // Nothing is bound for a missing entity, so a recycled holder keeps the content of its
        // previous row. An entry without images is bound without a cover.
        if (entity == null) {
            return;
        }
        ImageLoader.getInstance().setPlaceholder(AppResources8.DrawableRes.bili_default_image_tv, holder.thumbnail);
        holder.nameView.setText(entity.mBucketName);
        // The first image of the bucket serves as the cover; a null or empty image list leaves
        // imageMedia null, so only the placeholder set above shows.
        ImageMedia imageMedia = entity.mImageList != null && entity.mImageList.size() > 0
                ? (ImageMedia) entity.mImageList.get(0) : null;
        if (imageMedia != null) {
            // Media whose Uri is empty are loaded from their file path; all others are loaded from
            // the Uri string.
            if (Uri.EMPTY.equals(imageMedia.getImageUri())) {
                ImageLoader.getInstance().loadImage(imageMedia.getPath(), holder.thumbnail);
            } else {
                ImageLoader.getInstance().loadImage(imageMedia.getImageUri().toString(), holder.thumbnail);
            }
        }
        holder.layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is read when the tap happens rather than taken from the bind,
                    // so the listener gets the row's current place even after the list has
                    // shifted.
                    clickListener.onClick(v, viewHolder.getAdapterPosition());
                }
            }
        });

        updateCheckedState(holder, entity);
        // The count is turned into a string first, because TextView.setText with an int would
        // treat it as a resource id.
        holder.sizeView.setText(String.valueOf(entity.mCount));
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space, so rows line up the same whether or not
     * they are selected.
     */
    protected void updateCheckedState(AlbumViewHolder holder, AlbumEntity entity) {
        if (entity.mIsSelected) {
            holder.checkedView.setVisibility(View.VISIBLE);
        } else {
            holder.checkedView.setVisibility(View.INVISIBLE);
        }
    }

    public void setAlbums(List<AlbumEntity> albums) {
        // Clearing also drops the all-albums entry the constructor added, so a caller that wants
        // that row must include it in the new list.
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    public List<AlbumEntity> getAlbums() {
        return albums;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    private AlbumEntity createAllAlbumEntity(Context context) {
        AlbumEntity entity = new AlbumEntity();
        // Nothing here fills the image list of this synthetic entry, so its row shows only the
        // placeholder unless one is set later.
        entity.mBucketId = "";
        entity.mBucketName = context.getString(AppResources8.StringRes2.group_all);
        // Starts selected, so this row shows the check mark when the list first appears.
        entity.mIsSelected = true;
        return entity;
    }


    public interface OnAlbumClickListener {
        void onClick(View v, int position);
    }
}
