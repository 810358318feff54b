/*
 * Feeds a RecyclerView with album rows, each showing a cover, bucket name, item count and a check
 * mark taken from the album's mIsSelected flag. The constructor seeds the list with one built
 * entry, and setAlbums later swaps the whole content and triggers a full rebind. A tap on a row's
 * layout view goes to the registered AlbumClickListener with the row's adapter position at tap
 * time. The selected index is a separate value that callers set and read back through
 * getSelectedAlbum.
 */
package app.player;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bilibili.boxing.model.entity.AlbumEntity;
import com.bilibili.boxing.model.entity.impl.ImageMedia;
import com.bilibili.lib.image.ImageLoader;
import com.bilibili.lib.image.drawee.StaticImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Position 0 starts as the synthetic "all" entry. setAlbums replaces the whole list, including
 * that entry.
 */
public class AlbumAdapter extends RecyclerView.Adapter {

    /**
     * The adapter owns this list: setAlbums copies entries into it rather than keeping the
     * caller's list, and getAlbums hands out this same instance.
     */
    private List<AlbumEntity> albums = new ArrayList<>();
    private int columnWidth;
    /**
     * Defaults to 0, so before any setSelectedIndex call getSelectedAlbum returns the entry at
     * position 0.
     */
    private int selectedIndex;
    private LayoutInflater inflater;
    private AlbumClickListener albumClickListener;

    /**
     * The context must resolve the name string for the built entry, and the inflater made from it
     * is reused for every row.
     */
    public AlbumAdapter(Context context) {
        AlbumEntity allAlbum = createAllAlbum(context);
        albums.add(allAlbum);
        inflater = LayoutInflater.from(context);
    }

    public void setAlbumClickListener(AlbumClickListener albumClickListener) {
        this.albumClickListener = albumClickListener;
    }

    /**
     * Receives the tapped view and the row's adapter position read at tap time.
     */
    public interface AlbumClickListener {
        void onClick(View view, int position);
    }

    /**
     * Caches the row's child views once per inflated layout, so binding does not look them up
     * again.
     */
    public static class AlbumViewHolder extends RecyclerView.ViewHolder {

        StaticImageView thumbnail;
        TextView nameView;
        TextView sizeView;
        View layoutView;
        ImageView checkedView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnail = (StaticImageView) itemView.findViewById(AppResources3.IdRes2.album_thumbnail);
            nameView = (TextView) itemView.findViewById(AppResources3.IdRes2.album_name);
            sizeView = (TextView) itemView.findViewById(AppResources3.IdRes2.album_size);
            layoutView = itemView.findViewById(AppResources3.IdRes2.album_layout);
            checkedView = (ImageView) itemView.findViewById(AppResources3.IdRes2.album_checked);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new AlbumViewHolder(inflater.inflate(AppResources3.LayoutRes2.item_window_album, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AlbumViewHolder holder2 = (AlbumViewHolder) holder;
        final AlbumEntity entity = albums.get(position);
        // Rows whose entity is null bind nothing. A recycled holder then keeps the previous album's
        // content. An entry without images is bound without a cover.
        if (entity != null) {
            // The placeholder is set first so a recycled row does not show the previous album's
            // cover while the new image loads. It stays when the album has no usable cover.
            holder2.thumbnail.setImageDrawable(holder2.thumbnail.getResources().getDrawable(AppResources3.DrawableRes2.bili_default_image_tv));
            holder2.nameView.setText(entity.mBucketName);

            // The first entry of entity.mImageList is used as the cover, and the cast assumes it is an
            // ImageMedia.
            ImageMedia media = entity.mImageList != null && entity.mImageList.size() > 0
                    ? (ImageMedia) entity.mImageList.get(0) : null;
            if (media != null) {
                // This compares references against Uri.EMPTY. The file path is loaded only in that
                // case; otherwise the uri's string form is loaded.
                if (media.getImageUri() == Uri.EMPTY) {
                    ImageLoader.getInstance().loadImage(media.getPath(), holder2.thumbnail);
                } else {
                    ImageLoader.getInstance().loadImage(media.getImageUri().toString(), holder2.thumbnail);
                }
            }
            // A new listener is attached on every bind. It reads getAdapterPosition when tapped
            // rather than capturing position, so the reported index follows later inserts or
            // removals.
            holder2.layoutView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (albumClickListener != null) {
                        albumClickListener.onClick(v, holder2.getAdapterPosition());
                    }
                }
            });
            // INVISIBLE rather than GONE keeps the check mark's space, so checked and unchecked
            // rows share the same layout.
            if (entity.mIsSelected) {
                holder2.checkedView.setVisibility(View.VISIBLE);
            } else {
                holder2.checkedView.setVisibility(View.INVISIBLE);
            }
            holder2.sizeView.setText(String.valueOf(entity.mCount));
        }
    }

    /**
     * Entries are copied into the adapter's own list. Passing a list without the "all" entry drops
     * that entry, and notifyDataSetChanged rebinds every row.
     */
    public void setAlbums(List<AlbumEntity> albums) {
        this.albums.clear();
        this.albums.addAll(albums);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes made through it appear only after the adapter is notified.
     */
    public List<AlbumEntity> getAlbums() {
        return albums;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Only keeps the index: the albums' mIsSelected flags and the rows stay as they are. */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Nullable
    public AlbumEntity getSelectedAlbum() {
        // Out-of-range values give null instead of throwing. For example, with 3 albums an index
        // of 3 or -1 returns null, and 2 returns the last album.
        return selectedIndex >= 0 && selectedIndex < albums.size() ? albums.get(selectedIndex) : null;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    public int getItemCount() {
        return albums != null ? albums.size() : 0;
    }

    /**
     * The "all" entry has an empty bucket id and a localised name, and starts checked.
     */
    private AlbumEntity createAllAlbum(Context context) {
        AlbumEntity allAlbum = new AlbumEntity();
        allAlbum.mBucketId = "";
        allAlbum.mBucketName = context.getString(AppResources3.StringRes2.painting_group_all);
        allAlbum.mIsSelected = true;
        return allAlbum;
    }
}
